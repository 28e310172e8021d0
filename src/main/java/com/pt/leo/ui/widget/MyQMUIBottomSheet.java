/*
 * A bottom-anchored dialog plus a builder that inflates its grid. Items are queued per line with
 * addItem, and build() inflates detail_bottom_sheet_grid, fills both lines, shows the divider if
 * asked and wires the bottom button to dismiss. Every item click goes to the one listener with the
 * dialog and the item view, whose tag identifies the item. show() places the window at the bottom
 * at full width.
 */
package com.pt.leo.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.leo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet dialog in the style of QMUI's QMUIBottomSheet: a grid of icon items in two lines
 * and a bottom button that closes the sheet.
 */
public class MyQMUIBottomSheet extends Dialog {

    public MyQMUIBottomSheet(Activity activity) {
        super(activity);
        // This must come before any content is set; the builder sets content only after this
        // constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        // The window is adjusted after super.show(), so gravity and size are applied each time the
        // sheet is shown.
        super.show();
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class BottomGridSheetBuilder {
        /**
         * Line values for addItem; any value other than FIRST_LINE puts the item in the second
         * line.
         */
        public static final int FIRST_LINE = 0;
        public static final int SECOND_LINE = 1;

        private final Activity mActivity;
        /**
         * Each entry is {image resource id, text, tag}, read back by position in fillLine.
         */
        private final List<Object[]> mFirstLine = new ArrayList<>();
        private final List<Object[]> mSecondLine = new ArrayList<>();
        /**
         * Resource ids that are resolved only when build() runs, so these setters must be called
         * before build().
         */
        private int mItemTextColorRes = R.color.detail_sheet_text;
        private int mSheetsBgRes = R.drawable.detail_sheet_bg;
        private CharSequence mButtonText;
        private boolean mFirstLineDivided;
        private OnSheetItemClickListener mListener;
        /**
         * Replaced on each build(), so it belongs only to the most recently built sheet.
         */
        private TextView mBottomButton;

        public BottomGridSheetBuilder(Activity activity) {
            mActivity = activity;
        }

        public BottomGridSheetBuilder setItemTextColor(int colorRes) {
            mItemTextColorRes = colorRes;
            return this;
        }

        public BottomGridSheetBuilder setItemSheetsBg(int drawableRes) {
            mSheetsBgRes = drawableRes;
            return this;
        }

        /**
         * The tag is set on the item view, so the click listener reads it back with getTag().
         */
        public BottomGridSheetBuilder addItem(int imageRes, CharSequence text, Object tag, int line) {
            (line == FIRST_LINE ? mFirstLine : mSecondLine).add(new Object[]{imageRes, text, tag});
            return this;
        }

        public BottomGridSheetBuilder setButtonText(CharSequence buttonText) {
            mButtonText = buttonText;
            return this;
        }

        /**
         * Draws a divider under the first line.
         */
        public BottomGridSheetBuilder setFirstLineDivided(boolean divided) {
            mFirstLineDivided = divided;
            return this;
        }

        public BottomGridSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The bottom button of the last built sheet, or null before build().
         */
        public TextView getBottomButton() {
            return mBottomButton;
        }

        public MyQMUIBottomSheet build() {
            MyQMUIBottomSheet dialog = new MyQMUIBottomSheet(mActivity);
            View root = LayoutInflater.from(mActivity).inflate(R.layout.detail_bottom_sheet_grid, null);
            root.findViewById(R.id.sheet_grid).setBackgroundResource(mSheetsBgRes);
            // Every item gets the same width: the screen width divided by the longer line, but by
            // no less than 4, so short lines do not stretch. E.g. on a 1080px screen, lines of 3
            // and 5 items give 216px each, and lines of 2 and 3 give 270px.
            int width = mActivity.getResources().getDisplayMetrics().widthPixels
                    / Math.max(4, Math.max(mFirstLine.size(), mSecondLine.size()));
            fillLine(dialog, root.findViewById(R.id.sheet_first_line), mFirstLine, width);
            fillLine(dialog, root.findViewById(R.id.sheet_second_line), mSecondLine, width);
            root.findViewById(R.id.sheet_line_divider).setVisibility(
                    mFirstLineDivided && !mFirstLine.isEmpty() ? View.VISIBLE : View.GONE);
            mBottomButton = root.findViewById(R.id.sheet_bottom_button);
            mBottomButton.setText(mButtonText);
            // Only dismisses the sheet; the item listener is not called for this button.
            mBottomButton.setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(root);
            return dialog;
        }

        private void fillLine(MyQMUIBottomSheet dialog, LinearLayout line, List<Object[]> items, int width) {
            // An empty line is hidden, so a sheet with only second-line items shows a single line.
            line.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            for (Object[] item : items) {
                View itemView = LayoutInflater.from(mActivity).inflate(R.layout.detail_bottom_sheet_grid_item, line, false);
                ((ImageView) itemView.findViewById(R.id.sheet_item_icon)).setImageResource((int) item[0]);
                TextView textView = itemView.findViewById(R.id.sheet_item_text);
                textView.setText((CharSequence) item[1]);
                textView.setTextColor(mActivity.getResources().getColor(mItemTextColorRes));
                itemView.setTag(item[2]);
                itemView.setOnClickListener(v -> {
                    // The builder's listener is read at click time, so it may be set or changed
                    // after build().
                    if (mListener != null) {
                        // The sheet is not dismissed here; the listener decides whether to close
                        // it.
                        mListener.onClick(dialog, v);
                    }
                });
                line.addView(itemView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        public interface OnSheetItemClickListener {
            void onClick(MyQMUIBottomSheet dialog, View itemView);
        }
    }
}
