/*
 * Compound horizontal view inflated from message_preview_view. bind sets the text and cover in one
 * call and sets each part's visibility from its own argument, so the same view can be rebound for
 * another message without showing the last message's text, cover or badge.
 */
package com.pt.leo.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.R;

/**
 * Preview of the post or comment a message is about: a cover (with a play badge for video) and
 * a text, each shown only when given.
 */
public class MessagePreviewView extends LinearLayout {
    private View mCover;
    private SimpleDraweeView mImage;
    private View mPlay;
    private TextView mText;

    public MessagePreviewView(Context context) {
        this(context, null);
    }

    public MessagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.message_preview_view, this, true);
        mCover = findViewById(R.id.message_preview_cover);
        mImage = findViewById(R.id.message_preview_image);
        mPlay = findViewById(R.id.message_preview_play);
        mText = findViewById(R.id.message_preview_text);
    }

    /**
     * @param imageUrl null shows no cover; an empty URL shows the placeholder cover
     * @param isVideo true when the cover belongs to a video, which adds the play badge
     */
    public void bind(String content, String imageUrl, boolean isVideo) {
        mText.setText(content);
        // Null and empty content both hide the text, so a message with only a cover shows the
        // cover alone.
        mText.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        if (imageUrl == null) {
            mCover.setVisibility(GONE);
        } else {
            mImage.setImageURI(imageUrl);
            // The play badge is only updated in this branch; while the cover is hidden its state
            // is not seen.
            mPlay.setVisibility(isVideo ? VISIBLE : GONE);
            mCover.setVisibility(VISIBLE);
        }
    }
}
