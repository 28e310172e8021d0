/*
 * Builds the sheet anew on every show() call: one row per string in detail_report_reasons,
 * inflated into report_reasons, inside a title-less dialog pinned to the bottom of the screen.
 * Tapping a row closes the dialog and sends the report on an IO thread, and the result is toasted
 * on the main thread. The content id and status are fixed at construction, so one helper reports
 * one item with one status.
 */
package com.pt.leo.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pt.leo.R;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Report sheet: lists the report reasons; the chosen one (reasonType = its 1-based position) is
 * sent to /report/reportContent with newStatus = status (1 reports, 0 withdraws a report).
 */
public class ReportViewHelper {
    private final Activity mActivity;
    private final String mContentId;
    private final int mStatus;

    public ReportViewHelper(Activity activity, String contentId, int status) {
        mActivity = activity;
        mContentId = contentId;
        mStatus = status;
    }

    public void show() {
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(mActivity).inflate(R.layout.detail_report_dialog, null);
        LinearLayout reasonsView = root.findViewById(R.id.report_reasons);
        String[] reasons = mActivity.getResources().getStringArray(R.array.detail_report_reasons);
        for (int i = 0; i < reasons.length; i++) {
            TextView reasonView = (TextView) LayoutInflater.from(mActivity)
                    .inflate(R.layout.detail_report_reason_item, reasonsView, false);
            reasonView.setText(reasons[i]);
            // Copied into a local so each click lambda captures its own value; e.g. the third
            // reason in the array sends reasonType 3.
            int reasonType = i + 1;
            reasonView.setOnClickListener(v -> {
                // The dialog closes before the request starts, so a slow or failing request never
                // keeps the sheet open.
                dialog.dismiss();
                report(reasonType);
            });
            reasonsView.addView(reasonView);
        }
        root.findViewById(R.id.report_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        // Sized after show() so the sheet spans the full screen width and wraps its content
        // height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void report(int reasonType) {
        // A reply the server marks as failed shows the failed toast. A thrown error, such as a
        // network failure, is logged and shows the network-error toast instead.
        new FeedDetailRequest().reportContent(mContentId, reasonType, mStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> ToastHelper.show(mActivity, ResponseHelper.checkSuccessAuto(result)
                                ? R.string.detail_report_success : R.string.detail_report_failed, Toast.LENGTH_SHORT),
                        throwable -> {
                            MyLog.e(throwable, "report failed");
                            ToastHelper.show(mActivity, R.string.empty_network_error, Toast.LENGTH_SHORT);
                        });
    }
}
