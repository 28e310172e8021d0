/*
 * Centred vertical column built in code, an ImageView above a TextView, with the text's top margin
 * taken from empty_view_text_margin. show both fills and reveals the view, while hide only makes
 * it GONE, so the host toggles this one view rather than swapping views.
 */
package com.pt.leo.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.pt.leo.R;

/**
 * The placeholder of an empty or failed list: an optional picture above a line of text.
 */
public class EmptyView extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mTextView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setTextAppearance(context, R.style.TextAppearance_T3_5);
        mTextView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = getResources().getDimensionPixelSize(R.dimen.empty_view_text_margin);
        addView(mTextView, textParams);
    }

    /**
     * Shows the placeholder. error picks the network-error text when text is empty; imageRes 0
     * shows no picture.
     */
    public void show(boolean error, String text, @DrawableRes int imageRes) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text falls back to a built-in string. For example, show(true, null, 0)
            // shows the network-error text with no picture, and show(false, "", 0) shows the
            // empty-content text.
            text = getResources().getString(error ? R.string.empty_network_error : R.string.empty_content);
        }
        mTextView.setText(text);
        // With 0 the previous picture stays set on the ImageView, but the next line hides it.
        if (imageRes != 0) {
            mImageView.setImageResource(imageRes);
        }
        mImageView.setVisibility(imageRes != 0 ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
