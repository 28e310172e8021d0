/*
 * Wraps a Toast whose view is a custom inflated layout, with the given text placed in its text
 * view. makeText is the only way to build one; show and setGravity pass straight through to the
 * wrapped Toast.
 */
package me.leo.ui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.leo.ui.R;

public class TipToast {

    private Toast mToast;

    public static TipToast makeText(Context context, CharSequence text, int duration) {
        return new TipToast(context, text, duration);
    }

    private TipToast(Context context, CharSequence text, int duration) {
        // With a null parent, the inflated root view does not take layout parameters from a parent
        // container.
        View view = LayoutInflater.from(context).inflate(R.layout.commonui_tip_toast, null);
        TextView textView = view.findViewById(R.id.toast_text);
        textView.setText(text);
        mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setView(view);
    }

    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        if (mToast != null) {
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }

}
