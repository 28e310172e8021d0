/*
 * Option bar inflated from comment_pop_option and shown in a focusable PopupWindow that also
 * closes on an outside touch. show and showSingle differ only in whether delete and its divider
 * are visible. Both measure the view first so the popup can be centred on the anchor. Taps go to
 * the PopClickEvent from setOnPopClickEvent, which must be set before the menu is shown.
 */
package com.pt.leo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.pt.leo.R;

/**
 * The long-press menu of a comment: "delete" and "copy" (show), or "copy" alone (showSingle),
 * popped up over the middle of the pressed view.
 */
public class PopOptionLayout extends FrameLayout {
    private final PopupWindow mPopupWindow;
    private final View mDeleteView;
    private final View mDividerView;
    private PopClickEvent mPopClickEvent;
    private String mCopyContent;

    public interface PopClickEvent {
        /** "delete" was tapped. */
        void onPreClick();

        /** "copy" was tapped. */
        void onNextClick();
    }

    public PopOptionLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.comment_pop_option, this, true);
        mDeleteView = findViewById(R.id.pop_option_delete);
        mDividerView = findViewById(R.id.pop_option_divider);
        mDeleteView.setOnClickListener(v -> mPopClickEvent.onPreClick());
        findViewById(R.id.pop_option_copy).setOnClickListener(v -> mPopClickEvent.onNextClick());
        // The last argument makes the popup focusable; together with setOutsideTouchable, a tap
        // elsewhere closes it.
        mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        // Transparent, so only the layout's own background is drawn around the options.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnPopClickEvent(PopClickEvent popClickEvent) {
        mPopClickEvent = popClickEvent;
    }

    /** The text "copy" puts on the clipboard, for callers that copy through the menu. */
    public void setmCopyContent(String copyContent) {
        mCopyContent = copyContent;
    }

    public String getmCopyContent() {
        return mCopyContent;
    }

    public void show(View anchor) {
        showOptions(anchor, View.VISIBLE);
    }

    public void showSingle(View anchor) {
        showOptions(anchor, View.GONE);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    private void showOptions(View anchor, int deleteVisibility) {
        mDeleteView.setVisibility(deleteVisibility);
        mDividerView.setVisibility(deleteVisibility);
        // UNSPECIFIED lets the view report its natural size before it is attached, which the
        // offsets below need. Delete visibility is set first so the measured width matches the
        // options shown.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // showAsDropDown puts the popup's top-left at the anchor's bottom-left. The x offset
        // centres it horizontally, and the y offset moves it up by half of both heights. E.g. an
        // anchor of 300x100 and a menu of 200x80 give x = 50 and y = -90, so the menu spans from
        // 10px below the anchor's top to 10px above its bottom.
        mPopupWindow.showAsDropDown(anchor, (anchor.getWidth() - getMeasuredWidth()) / 2,
                -(anchor.getHeight() + getMeasuredHeight()) / 2);
    }
}
