/*
 * Checks the server for a newer APK and, when its version is above the installed versionCode,
 * saves the update details in preferences and passes them to Updater. checkUpdate runs the request
 * on a new thread and returns the Disposable so the caller can cancel it. bootPageLiveData, when
 * given, is posted true after every successful response, whether or not an update was found.
 */
package com.pt.leo.repository;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.pt.leo.App;
import com.pt.leo.api.model.UpdateData;
import com.pt.leo.api.model.UpdateRequest;
import com.pt.leo.update.Updater;
import com.pt.leo.util.DeviceUtil;
import com.pt.leo.util.PrefUtils;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UpdateRepository {

    public static final String TAG = "UpdateRepository";

    private UpdateRequest mUpdateRequest = new UpdateRequest();

    public Disposable checkUpdate(MutableLiveData<Boolean> bootPageLiveData) {

        return mUpdateRequest.requestUpdateApkInfo().toObservable().subscribeOn(Schedulers.newThread()).subscribe(result -> {
            if (ResponseHelper.checkSuccessAuto(result)) {
                UpdateData updateData = result.data;
                Log.d(TAG, "show check apk version msg : " + updateData.toString());
                // A non-numeric version makes parseInt throw inside onNext; RxJava sends that to
                // the error handler below, which only logs, so bootPageLiveData is not posted.
                int version = Integer.parseInt(updateData.version);
                Log.d(TAG, "show " + DeviceUtil.getApkInfo(App.getContext()).versionCode);
                // Strictly greater: a server version of 42 against an installed 41 stores the
                // update, while 41 against 41 stores nothing.
                if (version > DeviceUtil.getApkInfo(App.getContext()).versionCode) {
                    Log.d(TAG, "show cache data for update apk : " + updateData.toString());
                    PrefUtils.putString("update_apk_link", updateData.apkLink);
                    PrefUtils.putString("update_content", updateData.content);
                    PrefUtils.putString("update_version", updateData.version);
                    PrefUtils.putLong("update_time", System.currentTimeMillis());
                    // Reset to false each time a newer version is stored.
                    PrefUtils.putBoolean("update_has_show_dialog", false);
                    Updater.getInstance().updateSP(updateData.version, updateData.content, updateData.apkLink);
                }
                if (bootPageLiveData != null) {
                    bootPageLiveData.postValue(true);
                }
            } else {
                // A failed response is only logged, and bootPageLiveData is not posted.
                Log.e(TAG, "error response code  " + result.code);
            }
        }, throwable -> {
            Log.e(TAG, "error test  " + throwable.getMessage());
        });
    }
}
