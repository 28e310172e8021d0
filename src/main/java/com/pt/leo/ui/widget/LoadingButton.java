/*
 * FrameLayout holding a centred TextView and a hidden ProgressBar, both built in code. setButton
 * restyles the text and background, and setFollowed is the follow preset of it. startLoading and
 * stopLoading swap the text for the spinner and back. Calls must pair: startLoading disables the
 * view and only stopLoading enables it again.
 */
package com.pt.leo.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.pt.leo.R;
import com.pt.leo.util.ViewUtil;

/**
 * A text button that can show a spinner instead of its text while its action runs (clicks are
 * ignored meanwhile). It starts as the "follow" button.
 */
public class LoadingButton extends FrameLayout {
    private final TextView mTextView;
    private final ProgressBar mProgressBar;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 12dp of side padding, and the spinner is 1.5 times that; e.g. at 2x density the padding
        // is 24px and the spinner 36px square.
        int padding = ViewUtil.dpToPx(context, 12);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setPadding(padding, 0, padding, 0);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        int size = padding * 3 / 2;
        addView(mProgressBar, new LayoutParams(size, size, Gravity.CENTER));
        // Starts in the not-followed look, so the button has text and a background before any
        // binding.
        setFollowed(false);
    }

    /** The look of the follow button: "follow" on the theme colour, or "followed" on grey. */
    public void setFollowed(boolean followed) {
        setButton(getResources().getString(followed ? R.string.topic_followed : R.string.topic_follow),
                followed ? R.style.TextAppearance_T3_1_3 : R.style.TextAppearance_T3_1_2,
                getResources().getDrawable(followed ? R.drawable.bg_button_followed : R.drawable.bg_button));
    }

    public void setButton(String text, @StyleRes int textAppearance, Drawable background) {
        mTextView.setText(text);
        mTextView.setTextAppearance(getContext(), textAppearance);
        setBackground(background);
    }

    public void startLoading() {
        // INVISIBLE rather than GONE keeps the text's width, so the button does not shrink around
        // the smaller spinner.
        mTextView.setVisibility(INVISIBLE);
        // The spinner takes the current text colour, so it matches whatever appearance setButton
        // last applied.
        mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(mTextView.getCurrentTextColor()));
        mProgressBar.setVisibility(VISIBLE);
        setEnabled(false);
    }

    public void stopLoading() {
        mTextView.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        setEnabled(true);
    }
}
