/*
 * Settings screen that binds its views, wires each setting row to a switch or click listener, and
 * shows the app version and cache size. While a user is signed in, it also shows a logout button.
 * Switch changes are written to PrefUtils and reread on every resume. Cache clearing, logout and
 * update checks start Rx or LiveData work, and every Disposable goes into one CompositeDisposable
 * that is cleared in onDestroy. Logout is confirmed in a QMUI dialog and runs behind a loading
 * tip; the screen finishes only when logout succeeds. Rapid repeated taps on the version text try
 * to switch the API host.
 */
package com.pt.leo.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding3.view.RxView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.api.ApiConstants;
import com.pt.leo.repository.MessageRepository;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.base.BaseSwipeBackActivity;
import com.pt.leo.ui.common.DataCleanManager;
import com.pt.leo.ui.view.SettingItemView;
import com.pt.leo.update.Updater;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.PrefUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import me.leo.ui.widget.dialog.TipToast;

/**
 * The activity is itself the switch and click listener for its rows; both callbacks tell rows
 * apart by view reference or view id.
 */
public class SettingsActivity extends BaseSwipeBackActivity implements
        CompoundButton.OnCheckedChangeListener , View.OnClickListener {
    private static final String TAG = "SettingsActivity";
    @BindView(R.id.back)
    ImageView backButton;
    @BindView(R.id.auto_play_wifi)
    SettingItemView autoPlayInWifi;
    @BindView(R.id.auto_play_4g)
    SettingItemView autoPlayIn4G;
    @BindView(R.id.clear_cache)
    SettingItemView clearCache;
    @BindView(R.id.convention)
    SettingItemView convention;
    @BindView(R.id.privation)
    SettingItemView privation;
    @BindView(R.id.logout)
    TextView logout;
    @BindView(R.id.current_version)
    TextView currentVersion;
    @BindView(R.id.check_update)
    SettingItemView checkUpdate;

    /**
     * The logout confirmation currently on screen, or null; it is kept so that a new request or
     * onDestroy can dismiss it first.
     */
    private QMUIDialog mQMUIDialog;
    /**
     * Loading tip shown while logout runs; onLogout dismisses it, so it must be set before the
     * logout result arrives.
     */
    private QMUITipDialog mQMUITipDialog;

    /**
     * Holds every subscription this screen starts; clearDisposable in onDestroy disposes them all
     * at once.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must come before the listener setup below, which dereferences the bound fields.
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.user_center_settings);
        SettingsActivity activity = this;
        backButton.setOnClickListener(v -> activity.finish());
        autoPlayInWifi.bindTitleSwitch(getString(R.string.auto_play_wifi), this);
        autoPlayIn4G.bindTitleSwitch(getString(R.string.auto_play_4g), this);
        clearCache.bindTitleClick(getString(R.string.clear_cache), this);
        clearCache.setOnClickListener(this);
        // The cache-size LiveData is observed with this activity as owner, so updates reach the
        // row only while the screen is started and stop after destroy.
        UserSelfRepository.getInstance().getCacheSize().observe(this, clearCache::setSubTitle);

        checkUpdate.bindTitleClick(getString(R.string.check_self_update), this);
        privation.bindTitleClick(getString(R.string.privation), this);
        convention.bindTitleClick(getString(R.string.convention), this);
        logout.setOnClickListener(this);
        // Logout is hidden whenever the repository's user is null and shown again when a user
        // appears.
        UserSelfRepository.getInstance().getUser()
                .observe(this, user -> activity.logout.setVisibility(user != null ? View.VISIBLE : View.GONE));

        // getVersionName() is evaluated here on the main thread before the chain exists; the
        // schedulers only move the single emission, and setText runs back on the main thread.
        this.addDisposable(Observable.just(getVersionName())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(version -> activity.currentVersion.setText(activity.getResources().getString(
                R.string.app_version_name, version))));

        // share() lets the direct branch and the skip(1) branch below reuse one click stream, so
        // each tap yields one timestamp seen by both.
        Observable<Long> clickTimes = RxView
                .clicks(currentVersion)
                .map(v -> System.currentTimeMillis())
                .share();

        // Each stamp is paired with the next one and subtracted; only gaps below 500 ms pass, and
        // buffer(5) turns every five passing gaps into one host-switch attempt.
        this.addDisposable(clickTimes
                .zipWith(clickTimes.skip(1), (previous, next) -> next - previous)
                .filter(gap -> gap < 500)
                .buffer(5)
                .observeOn(Schedulers.io())
                .map(gaps -> {
                    // Example: taps at 0, 200, 400, 600, 800 and 1000 ms give five 200 ms gaps and
                    // one attempt. A slow gap is only dropped, so it does not reset a partial
                    // count. switchHostConfig runs on an io thread, and an IOException counts as a
                    // failed switch.
                    try {
                        // On a successful switch the session is logged out fire-and-forget; that
                        // Disposable is not kept.
                        if (ApiConstants.switchHostConfig()) {
                            // 退出登录
                            UserSelfRepository.getInstance().logout().subscribe();
                            return true;
                        }
                    } catch (IOException e) {
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(switched -> {
                    // Runs on the main thread; the long toast says whether the switch succeeded,
                    // and on success it asks for a restart.
                    ToastHelper.show(activity, switched ? "切换环境成功: 重启应用" : "切换环境失败", Toast.LENGTH_LONG);
                }));

        // The automatic check only updates the red point on the update row and never opens a
        // dialog.
        checkApkUpdate(false);

        // A clear-cache confirmation restored after recreation has lost its listener: show it anew.
        DialogFragment restored = (DialogFragment) getSupportFragmentManager().findFragmentByTag("ClearConfirmDialog");
        // onClick(clearCache) builds a ConfirmDialog with a fresh listener under the same tag.
        if (restored != null) {
            restored.dismiss();
            onClick(clearCache);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a cache-size update on every resume; each Disposable joins the composite, so
        // repeated resumes add more until onDestroy.
        this.addDisposable(DataCleanManager.updateCacheDirSize()
                .subscribe());
        // Switch states are reread from PrefUtils on every resume rather than kept in the
        // activity.
        autoPlayInWifi.setSwitch(PrefUtils.autoPlayInWifi());
        autoPlayIn4G.setSwitch(PrefUtils.autoPlayIn4G());
        AnalyticsAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPageStop(TAG);
    }

    /**
     * Returns the formatted current_version string, or an empty string when the package lookup
     * fails; onCreate then wraps either result in app_version_name.
     */
    private String getVersionName() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            return getString(R.string.current_version, pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches are matched by reference against each row's switch view; any other button is
        // ignored.
        if (buttonView == autoPlayInWifi.getSettingSwitch()) {
            PrefUtils.setAutoPlayVideoInWifi(isChecked);
        } else if (buttonView == autoPlayIn4G.getSettingSwitch()) {
            PrefUtils.setAutoPlayVideoIn4G(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows registered through bindTitleClick and the logout text all arrive here and are
        // routed by view id; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.clear_cache:
                ConfirmDialog dialog = new ConfirmDialog();
                SettingsActivity activity = this;
                // The listener runs only for the positive button: the cache is cleared
                // asynchronously, and the success toast is shown on the main thread.
                dialog.init(R.string.clear_cache_message, R.string.confirm, R.string.cancel, (dialog1, which) -> {
                    activity.mCompositeDisposable.add(DataCleanManager.clearCache()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> ToastHelper.show(activity, R.string.clear_cache_success, Toast.LENGTH_LONG)));
                });
                // onCreate looks up this tag to replace a dialog that was restored without its
                // listener.
                dialog.show(getSupportFragmentManager(), "ClearConfirmDialog");
                break;
            case R.id.check_update:
                // A manual check shows the update dialog if the Updater is ready, otherwise a
                // short "already newest" toast.
                checkApkUpdate(true);
                break;
            case R.id.logout:
                showLogoutConfirmDialog();
                break;
            case R.id.convention:
                NavigationHelper.startConventionActivity(this);
                break;
            case R.id.privation:
                NavigationHelper.startPrivationActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * Only one confirmation exists at a time, because any previous one is dismissed before a new
     * one is built. Cancel just closes it; confirm closes it, shows a loading tip and starts
     * logout.
     */
    private void showLogoutConfirmDialog() {
        if (mQMUIDialog != null) {
            mQMUIDialog.dismiss();
            mQMUIDialog = null;
        }

        SettingsActivity activity = this;
        mQMUIDialog = new QMUIDialog.MessageDialogBuilder(this)
                .setMessage(R.string.logout_message)
                .addAction(R.string.cancel, (dialog, index) -> {
                    dialog.dismiss();
                    activity.mQMUIDialog = null;
                }).addAction(R.string.confirm, (dialog, index) -> {
                    dialog.dismiss();
                    activity.mQMUIDialog = null;

                    // A leftover tip from an earlier attempt is dismissed before it is replaced.
                    if (mQMUITipDialog != null)
                        mQMUITipDialog.dismiss();

                    mQMUITipDialog = new QMUITipDialog.Builder(activity)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord(this.getResources().getString(R.string.logout_progress))
                            .create();

                    mQMUITipDialog.show();

                    // A false result or an error keeps the screen open and shows a failure toast;
                    // only true finishes the activity, after onLogout(true).
                    this.mCompositeDisposable.add(UserSelfRepository.getInstance().logout()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(success -> {
                                if (success) {
                                    activity.onLogout(true);
                                    activity.finish();
                                } else {
                                    activity.onLogout(false);
                                }
                            }, e -> {
                                activity.onLogout(false);
                                MyLog.e(e, "SettingsActivity logout failed");
                            }));
                }).create();
        mQMUIDialog.show();
    }

    /**
     * Dismisses the loading tip set in showLogoutConfirmDialog and shows a success or failure
     * toast; on success the unread-message state is reset to false with a count of 0.
     */
    private void onLogout(boolean success) {
        mQMUITipDialog.dismiss();
        int msgId = success ? R.string.logout_success : R.string.logout_failed;
        TipToast.makeText(this, this.getResources().getString(msgId), Toast.LENGTH_LONG).show();

        if (success) {
            MessageRepository.getInstance().updateMessageUnRead(false, 0);
        }
    }


    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the window goes away, and subscriptions are disposed before
        // super.onDestroy so pending Rx callbacks do not run afterwards.
        if (mQMUIDialog != null) {
            mQMUIDialog.dismiss();
            mQMUIDialog = null;
        }
        if (mQMUITipDialog != null) {
            mQMUITipDialog.dismiss();
            mQMUITipDialog = null;
        }

        clearDisposable();
        super.onDestroy();
    }

    private void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    private void clearDisposable() {
        // clear() disposes every held Disposable but leaves the container usable, unlike
        // dispose().
        mCompositeDisposable.clear();
    }

    /**
     * With manual true, a user tap is answered at once; with false, a background check starts and
     * its answer arrives through a LiveData.
     */
    private void checkApkUpdate(boolean manual) {
        if (manual) {
            if (Updater.getInstance().checkReady()) {
                Updater.getInstance().showUpdateDialog(this);
            } else {
                ToastHelper.show(this, getResources().getString(R.string.update_dialog_already_newest), Toast.LENGTH_SHORT);
            }
        } else {
            // A new LiveData is made for each check, observed with this activity as owner, and
            // handed to Updater.checkUpdate to receive the answer.
            MutableLiveData<Boolean> updateLiveData = new MutableLiveData<>();
            updateLiveData.observe(this, needUpdate -> {
                // A false answer leaves the red point as it was; a true answer shows it only if
                // checkReady also holds.
                if (needUpdate) {
                    if (Updater.getInstance().checkReady()) {
                        checkUpdate.setRightRedPointVisible(true);
                    } else {
                        checkUpdate.setRightRedPointVisible(false);
                    }
                }
            });
            Updater.getInstance().checkUpdate(updateLiveData);
        }
    }

    /**
     * Yes/no dialog whose texts and listener must be set through init before show. The texts are
     * kept in the arguments, so a recreated dialog still has them; its listener is then gone, and
     * SettingsActivity shows a new dialog in its place. The negative button only closes it.
     */
    public static class ConfirmDialog extends DialogFragment {
        /**
         * Held only in memory, not in the arguments, so it is null in a dialog restored by the
         * fragment manager; it is also cleared on dismiss.
         */
        DialogInterface.OnClickListener listener;

        /**
         * Stores the three string resource ids in the order message, positive, negative.
         */
        public void init(
                int message,
                int positiveText,
                int negativeText,
                DialogInterface.OnClickListener listener) {
            Bundle args = new Bundle();
            args.putIntArray("texts", new int[]{message, positiveText, negativeText});
            setArguments(args);
            this.listener = listener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // requireArguments throws IllegalStateException if init was never called.
            int[] texts = requireArguments().getIntArray("texts");
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(texts[0])
                    .setPositiveButton(texts[1], listener)
                    .setNegativeButton(texts[2], (dialog, which) -> {
                    });
            return builder.create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // Dropping the listener releases the lambda that captured the activity once the dialog
            // closes.
            listener = null;
        }
    }
}
