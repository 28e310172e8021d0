/*
 * Sends the user's feedback text and an optional contact with BaseRequest. A success result shows
 * a toast and closes the screen. A failed result or an error shows a failure toast and leaves the
 * text in place for another try. The request runs on the io scheduler and its result is handled on
 * the main thread. Its subscription is held in the composite that onDestroy clears, so a late
 * reply does not touch a destroyed screen.
 */
package com.pt.leo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.ui.base.BaseSwipeBackActivity;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback screen: the feedback text and an optional contact, sent to /user/addFeedback. Empty
 * feedback is refused with a hint.
 */
public class FeedbackActivity extends BaseSwipeBackActivity {
    private static final String TAG = "FeedbackActivity";

    private EditText mContent;
    private EditText mContact;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.title)).setText(R.string.feedback_title);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        mContent = findViewById(R.id.feedback_content);
        mContact = findViewById(R.id.feedback_contact);
        findViewById(R.id.feedback_send).setOnClickListener(v -> send());
    }

    private void send() {
        // Trimming makes a text of spaces only count as empty, so it is refused before any request
        // is made.
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.show(this, R.string.feedback_empty, Toast.LENGTH_SHORT);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_FEEDBACK_CONTENT, content);
        // The contact is always sent; when left blank it goes as an empty string after trimming.
        params.put(ApiUrl.PARAM_FEEDBACK_CONTACT, mContact.getText().toString().trim());
        // Every tap on send starts its own request and adds its subscription to the composite.
        mCompositeDisposable.add(new BaseRequest()
                .requestSimpleResult("POST", ApiUrl.UserUrl.URL_FEEDBACK, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only a result that checkSuccessAuto accepts closes the screen; any other
                    // result gets the same failure toast as a thrown error.
                    if (ResponseHelper.checkSuccessAuto(result)) {
                        ToastHelper.show(this, R.string.feedback_success, Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        ToastHelper.show(this, R.string.feedback_failed, Toast.LENGTH_SHORT);
                    }
                }, e -> {
                    MyLog.e(e, TAG + " send");
                    ToastHelper.show(this, R.string.feedback_failed, Toast.LENGTH_SHORT);
                }));
    }

    @Override
    protected void onDestroy() {
        // Disposing here keeps the callbacks above, which show toasts and call finish() on this
        // activity, from running after it is destroyed.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
