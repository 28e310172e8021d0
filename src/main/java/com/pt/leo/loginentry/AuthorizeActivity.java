/*
 * Runs one third-party sign-in and then closes itself. onCreate picks the platform from the
 * login_type extra and asks the share SDK for the user's profile, which arrives through the
 * UMAuthListener callbacks. onComplete passes uid, name and iconurl to the login call. Every
 * outcome shows a toast where needed and finishes the activity. The pending login is held in a
 * CompositeDisposable that onDestroy clears.
 */
package com.pt.leo.loginentry;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.util.MyLog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;

/**
 * QQ (login_type 2) or Weibo (login_type 3) sign-in: asks the share SDK for the user's identity,
 * then logs in with it through /user/thirdPartyLogin and closes.
 */
public class AuthorizeActivity extends Activity implements UMAuthListener {
    private static final String TAG = "AuthorizeActivity";

    private int mLoginType;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 2, so any value except 3 signs in with QQ.
        mLoginType = getIntent().getIntExtra("login_type", 2);
        SHARE_MEDIA platform = mLoginType == 3 ? SHARE_MEDIA.SINA : SHARE_MEDIA.QQ;
        UMShareAPI.get(this).getPlatformInfo(this, platform, this);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        // Observed on the main thread because the handlers show toasts and finish the activity.
        // Login errors reuse onError, so they log, toast and close just like SDK errors.
        mCompositeDisposable.add(UserSelfRepository.getInstance()
                .thirdPartyLogin(data.get("uid"), data.get("name"), data.get("iconurl"), mLoginType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // A false result shows the failure toast; the activity closes either way.
                    if (!success) {
                        ToastHelper.show(this, R.string.authorize_failed, Toast.LENGTH_SHORT);
                    }
                    finish();
                }, e -> onError(platform, action, e)));
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        MyLog.e(t, TAG + " authorize " + platform);
        ToastHelper.show(this, R.string.authorize_failed, Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        ToastHelper.show(this, R.string.authorize_cancel, Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a login still running if the activity goes away first, so its callback never
        // touches a destroyed activity.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
