// Stand-in for chaychan's BottomBarLayout library (com.chaychan.library.BottomBarItem), which no
// registry serves: one bottom tab with an icon, a title and an unread dot.
package com.chaychan.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class BottomBarItem extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mTextView;
    private final View mNotifyPoint;
    private int mNormalIconResourceId;
    private int mSelectedIconResourceId;
    private int mTitleNormalColor;
    private int mTitleSelectedColor;

    private BottomBarItem(Builder builder, int normalIcon, int selectedIcon, String title) {
        super(builder.context);
        Context context = builder.context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mNormalIconResourceId = normalIcon;
        mSelectedIconResourceId = selectedIcon;
        mTitleNormalColor = ContextCompat.getColor(context, builder.titleNormalColor);
        mTitleSelectedColor = ContextCompat.getColor(context, builder.titleSelectedColor);

        FrameLayout iconFrame = new FrameLayout(context);
        mImageView = new ImageView(context);
        iconFrame.addView(mImageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mNotifyPoint = new View(context);
        mNotifyPoint.setBackground(builder.notifyPointBg);
        mNotifyPoint.setVisibility(GONE);
        int dot = UIUtils.dip2Px(context, 8);
        iconFrame.addView(mNotifyPoint, new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
        addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(context);
        mTextView.setText(title);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize);
        mTextView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refreshTab(false);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    /** Takes effect at the next selection change. */
    public void setNormalIconResourceId(int normalIconResourceId) {
        mNormalIconResourceId = normalIconResourceId;
    }

    /** Takes effect at the next selection change. */
    public void setSelectedIconResourceId(int selectedIconResourceId) {
        mSelectedIconResourceId = selectedIconResourceId;
    }

    void refreshTab(boolean selected) {
        setSelected(selected);
        mImageView.setImageResource(selected ? mSelectedIconResourceId : mNormalIconResourceId);
        mTextView.setTextColor(selected ? mTitleSelectedColor : mTitleNormalColor);
    }

    void setNotifyVisible(boolean visible) {
        mNotifyPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    public static final class Builder {
        private final Context context;
        private int titleTextSize = 12;
        private int titleNormalColor = android.R.color.darker_gray;
        private int titleSelectedColor = android.R.color.black;
        private Drawable notifyPointBg;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title size in sp. */
        public Builder titleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        /** Title colour (a colour resource) while not selected. */
        public Builder titleNormalColor(int titleNormalColor) {
            this.titleNormalColor = titleNormalColor;
            return this;
        }

        /** Title colour (a colour resource) while selected. */
        public Builder titleSelectedColor(int titleSelectedColor) {
            this.titleSelectedColor = titleSelectedColor;
            return this;
        }

        /** Background of the unread dot at the icon's top right. */
        public Builder notifyPointBg(Drawable notifyPointBg) {
            this.notifyPointBg = notifyPointBg;
            return this;
        }

        public BottomBarItem create(int normalIcon, int selectedIcon, String title) {
            return new BottomBarItem(this, normalIcon, selectedIcon, title);
        }
    }
}
