/*
 * Box inflated from detail_confirmation_layout and placed in a new title-less dialog by show().
 * Each call fills in the message and button texts and sets both click handlers.
 */
package com.pt.leo.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pt.leo.R;

/**
 * A confirm/cancel box: a message and two buttons, shown in a dialog. Only confirm runs the
 * listener; both buttons close it.
 */
public class ConfirmationLayout extends FrameLayout {

    public ConfirmationLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.detail_confirmation_layout, this, true);
    }

    public void show(ConfirmListener listener, String confirmText, String cancelText, String message) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((TextView) findViewById(R.id.confirmation_message)).setText(message);
        TextView confirm = findViewById(R.id.confirmation_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> {
            // Dismiss runs before the listener, so the box is already closing when onConfirm
            // starts, and onConfirm may open another dialog.
            dialog.dismiss();
            listener.onConfirm();
        });
        TextView cancel = findViewById(R.id.confirmation_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(this);
        // A transparent window background shows the layout's own background instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
