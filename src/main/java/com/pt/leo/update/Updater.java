/*
 * Caches the newest release the server reports in a separate preferences file and decides when to
 * offer it. checkCache2askUserUpdate asks the server only when SP_UPDATE_DURATION has passed since
 * SP_UPDATE_TIME, and stores a release only when its version code beats this build. updateSP
 * resets the shown flag, so each newly stored release may be offered once. showUpdateDialog reads
 * the same cache, and checkReady guards both against missing or non-numeric data. All state lives
 * in the preferences; the shared instance holds only the request objects.
 */
package com.pt.leo.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.pt.leo.App;
import com.pt.leo.R;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.UpdateData;
import com.pt.leo.api.model.UpdateRequest;
import com.pt.leo.repository.UpdateRepository;
import com.pt.leo.util.DeviceUtil;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.PrefConstantsUtils;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.disposables.Disposable;

/**
 * Keeps the latest known release (in the SP_UPDATE prefs) and asks the user to update to it.
 */
public class Updater {
    private static final String TAG = "Updater";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final Updater sInstance = new Updater();

    private final UpdateRepository mUpdateRepository = new UpdateRepository();
    private final UpdateRequest mUpdateRequest = new UpdateRequest();

    public static Updater getInstance() {
        return sInstance;
    }

    private static SharedPreferences sp() {
        return App.getContext().getSharedPreferences(PrefConstantsUtils.SP_UPDATE, Context.MODE_PRIVATE);
    }

    /** Caches a newer release; the dialog may ask about it again. */
    public void updateSP(String version, String content, String apkLink) {
        // Only this method writes SP_UPDATE_TIME, so the server check in checkCache2askUserUpdate
        // repeats on each call until a newer release has been stored.
        sp().edit()
                .putString(PrefConstantsUtils.SP_UPDATE_VERSION, version)
                .putString(PrefConstantsUtils.SP_UPDATE_CONTENT, content)
                .putString(PrefConstantsUtils.SP_UPDATE_APK_LINK, apkLink)
                .putLong(PrefConstantsUtils.SP_UPDATE_TIME, System.currentTimeMillis())
                .putBoolean(PrefConstantsUtils.SP_UPDATE_APK_HAS_SHOW_DIALOG, false)
                .apply();
    }

    public UpdateData getCachedUpdateData() {
        SharedPreferences sp = sp();
        // Values never stored come back null, which checkReady treats as not ready.
        return new UpdateData(sp.getString(PrefConstantsUtils.SP_UPDATE_VERSION, null),
                sp.getString(PrefConstantsUtils.SP_UPDATE_CONTENT, null),
                sp.getString(PrefConstantsUtils.SP_UPDATE_APK_LINK, null));
    }

    /** True when the cached release is newer than this build and has a download link. */
    public boolean checkReady() {
        UpdateData data = getCachedUpdateData();
        if (TextUtils.isEmpty(data.version) || TextUtils.isEmpty(data.apkLink)) {
            return false;
        }
        try {
            // The version string must be a plain integer version code: "57" against an installed
            // 56 is ready, while "1.2" fails to parse and counts as not ready.
            return Integer.parseInt(data.version) > DeviceUtil.getApkInfo(App.getContext()).versionCode;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Whether to ask the user to update now. Blocks: when no check succeeded in the last
     * SP_UPDATE_DURATION it asks the server first, so call it off the main thread.
     */
    public boolean checkCache2askUserUpdate() {
        long lastCheck = sp().getLong(PrefConstantsUtils.SP_UPDATE_TIME, 0L);
        // With nothing stored, lastCheck is 0, so the first call always asks the server.
        if (System.currentTimeMillis() - lastCheck > PrefConstantsUtils.SP_UPDATE_DURATION) {
            try {
                BaseResult<UpdateData> result = mUpdateRequest.requestUpdateApkInfo().blockingGet();
                if (ResponseHelper.checkSuccessAuto(result)) {
                    UpdateData data = result.data;
                    // A non-numeric version throws NumberFormatException, a RuntimeException,
                    // which lands in the catch below just like a failed request.
                    if (Integer.parseInt(data.version) > DeviceUtil.getApkInfo(App.getContext()).versionCode) {
                        updateSP(data.version, data.content, data.apkLink);
                    }
                }
            } catch (RuntimeException e) {
                MyLog.e(e, TAG + " update check failed");
            }
        }
        // The server step only ever fills the cache, so the answer comes from the cache even when
        // the request fails.
        return checkReady() && !sp().getBoolean(PrefConstantsUtils.SP_UPDATE_APK_HAS_SHOW_DIALOG, false);
    }

    /** Asks the server; the LiveData gets true after a successful answer. */
    public Disposable checkUpdate(MutableLiveData<Boolean> liveData) {
        return mUpdateRepository.checkUpdate(liveData);
    }

    /** Shows the cached release; "update now" opens its download link. */
    public void showUpdateDialog(Activity activity) {
        // A finishing activity or an unready cache returns before the shown flag is set, so the
        // release can still be offered later.
        if (activity.isFinishing() || !checkReady()) {
            return;
        }
        UpdateData data = getCachedUpdateData();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.core_update_dialog);
        ((TextView) dialog.findViewById(R.id.update_title))
                .setText(activity.getString(R.string.update_dialog_title, data.version));
        ((TextView) dialog.findViewById(R.id.update_content)).setText(data.content);
        dialog.findViewById(R.id.update_later).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.update_now).setOnClickListener(v -> {
            dialog.dismiss();
            try {
                // ACTION_VIEW hands the link to whichever app handles it; when none does, the
                // failure is logged and the dialog is already dismissed.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.apkLink)));
            } catch (android.content.ActivityNotFoundException e) {
                MyLog.e(e, TAG + " no app opens " + data.apkLink);
            }
        });
        dialog.show();
        // Set as soon as the dialog shows, whichever button is later pressed, so
        // checkCache2askUserUpdate stops asking until updateSP stores another release.
        sp().edit().putBoolean(PrefConstantsUtils.SP_UPDATE_APK_HAS_SHOW_DIALOG, true).apply();
    }
}
