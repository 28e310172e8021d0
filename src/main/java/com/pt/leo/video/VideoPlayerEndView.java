/*
 * LinearLayout whose replay and share buttons are looked up by id each time they are needed.
 * setViewsClickListener sends all of them to one listener, and show and hide toggle the panel. Ids
 * missing from the inflated layout are skipped, so the class works with layouts that lack some
 * buttons.
 */
package com.pt.leo.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pt.leo.R;

/**
 * End-of-video panel: replay, and a share row when the layout has one.
 */
public class VideoPlayerEndView extends LinearLayout {
    private static final int[] CLICKABLE_IDS = {
            R.id.reply_view, R.id.share_wechat, R.id.share_moments, R.id.share_qq, R.id.share_qzone};

    public VideoPlayerEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewsClickListener(View.OnClickListener listener) {
        for (int id : CLICKABLE_IDS) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * showMoreShareView only affects end_share_layout; the panel itself is always made visible.
     */
    public void show(boolean showMoreShareView) {
        View shareLayout = findViewById(R.id.end_share_layout);
        if (shareLayout != null) {
            shareLayout.setVisibility(showMoreShareView ? VISIBLE : GONE);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
