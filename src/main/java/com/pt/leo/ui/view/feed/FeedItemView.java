/*
 * Composite feed card that inflates a main layout into itself, then a header layout into its
 * header container, and optionally a data layout into a container chosen by id. Each of these
 * layouts can be swapped through XML attributes. The constructor caches the topic guide, header,
 * text, data, footer and comment views, and the getters return them unchanged. Any part whose id
 * is missing from the main layout is null.
 */
package com.pt.leo.ui.view.feed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pt.leo.R;

public class FeedItemView extends FrameLayout {

    private View mTopicView;
    private ViewGroup mHeaderView;
    private View mTextContentView;
    private ViewGroup mDataView;
    private View mFooterView;
    private View mFeedItemCommentView;

    public FeedItemView(@NonNull Context context) {
        this(context, null);
    }

    public FeedItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int mainLayout = R.layout.feed_item_main_holder_layout;
        int headerLayout = R.layout.feed_item_header_part;
        // Zero means no data container; both the id and the layout must be set in XML for one to
        // be inflated.
        int dataContainerId = 0;
        int dataContainerLayout = 0;
        // Views created in code pass null attrs, so they use the default main and header layouts
        // with no data container.
        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FeedItemView, 0, 0);
            try {
                mainLayout = array.getResourceId(R.styleable.FeedItemView_feedMainLayout, R.layout.feed_item_main_holder_layout);
                dataContainerId = array.getResourceId(R.styleable.FeedItemView_feedDataContainerId, 0);
                dataContainerLayout = array.getResourceId(R.styleable.FeedItemView_feedDataContainerLayout, 0);
                headerLayout = array.getResourceId(R.styleable.FeedItemView_feedHeaderLayout, R.layout.feed_item_header_part);
            } finally {
                // The TypedArray is recycled in finally so it is returned even if reading an
                // attribute throws.
                array.recycle();
            }
        }
        LayoutInflater.from(context).inflate(mainLayout, this);
        mTopicView = findViewById(R.id.feed_cell_topic_guide);
        mHeaderView = findViewById(R.id.feed_cell_header_container);
        // The header is inflated after the main layout because its container only exists once the
        // main layout has been added.
        LayoutInflater.from(context).inflate(headerLayout,mHeaderView);
        mTextContentView = findViewById(R.id.feed_cell_text_content);
        mFooterView = findViewById(R.id.feed_cell_footer_view);
        mFeedItemCommentView = findViewById(R.id.feed_item_bottom_comment);
        // If either value is left at 0, mDataView stays null and getDataView returns null.
        if (dataContainerId > 0 && dataContainerLayout > 0) {
            mDataView = findViewById(dataContainerId);
            LayoutInflater.from(context).inflate(dataContainerLayout, mDataView);
        }
        // Lets child views draw beyond this frame's bounds and into its padding.
        setClipChildren(false);
        setClipToPadding(false);
    }


    public View getTopicGuideView() {
        return mTopicView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getTextContentView()
    {
        return mTextContentView;
    }

    public View getDataView() {
        return mDataView;
    }

    public View getFooterView() {
        return mFooterView;
    }

    public View getCommentView() {return mFeedItemCommentView;}
}
