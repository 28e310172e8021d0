/*
 * Builds a post from a text field, picked media and a picked topic, all held in fields until send.
 * The publish type from the intent sets the title, whether the pick button shows and what it
 * picks, and how many media are kept: one video or up to nine pictures. Results from the system
 * content picker and from TopicPickerActivity come back through onActivityResult, which updates
 * the fields and redraws with showMedias. On send the state is copied into a PublishPostInfo and
 * handed to PublishPostManager, and the activity closes with RESULT_OK.
 */
package com.pt.leo.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.model.PublishPostInfo;
import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.PublishPostManager;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.data.LocalMediaInfo;
import com.pt.leo.util.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a post of the type in "param_pub_type" (1 video, 2 picture, 3 text): a text, the picked
 * pictures (up to nine) or one picked video, and a topic from the topic picker. Send queues it at
 * PublishPostManager and returns RESULT_OK; a post with neither text nor media is refused.
 */
public class PublishPostActivity extends BaseActivity {
    private static final String TAG = "PublishPostActivity";
    public static final String PARAM_PUB_TYPE = "param_pub_type";
    private static final int PUB_TYPE_VIDEO = 1;
    private static final int PUB_TYPE_PICTURE = 2;
    private static final int PUB_TYPE_TEXT = 3;
    /**
     * The two request codes tell the picker results apart in onActivityResult.
     */
    private static final int REQUEST_PICK_MEDIA = 1;
    private static final int REQUEST_PICK_TOPIC = 2;
    private static final int MAX_PICTURES = 9;

    private int mPubType;
    /**
     * Picked media in order: at most one entry for a video post and at most MAX_PICTURES
     * otherwise.
     */
    private final List<LocalMediaInfo> mMedias = new ArrayList<>();
    /**
     * Null means the post has no topic.
     */
    private Topic mTopic;

    private EditText mEditText;
    private LinearLayout mPictureContainer;
    private View mVideoLayout;
    private ImageView mVideoCover;
    private TextView mVideoInfo;
    private TextView mTopicView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);
        // A missing extra gives a text post.
        mPubType = getIntent().getIntExtra(PARAM_PUB_TYPE, PUB_TYPE_TEXT);
        mEditText = findViewById(R.id.publish_post_edit);
        mPictureContainer = findViewById(R.id.publish_post_pictures);
        mVideoLayout = findViewById(R.id.publish_post_video_layout);
        mVideoCover = findViewById(R.id.publish_post_video_cover);
        mVideoInfo = findViewById(R.id.publish_post_video_info);
        mTopicView = findViewById(R.id.publish_post_topic);
        TextView title = findViewById(R.id.publish_post_title);
        TextView pick = findViewById(R.id.publish_post_pick);

        int typeName = mPubType == PUB_TYPE_VIDEO ? R.string.publish_type_video
                : mPubType == PUB_TYPE_PICTURE ? R.string.publish_type_picture : R.string.publish_type_text;
        title.setText(getString(R.string.publish_post_title, getString(typeName)));
        // A text post has no pick button, so its media list stays empty.
        pick.setVisibility(mPubType == PUB_TYPE_TEXT ? View.GONE : View.VISIBLE);
        // Any type other than video gets the picture label, even the text type, whose button is
        // hidden.
        pick.setText(mPubType == PUB_TYPE_VIDEO ? R.string.publish_post_pick_video : R.string.publish_post_pick_picture);
        pick.setOnClickListener(v -> pickMedia());
        mTopicView.setOnClickListener(v ->
                startActivityForResult(new Intent(this, TopicPickerActivity.class), REQUEST_PICK_TOPIC));
        findViewById(R.id.publish_post_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.publish_post_send).setOnClickListener(v -> publish());
    }

    private void pickMedia() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mPubType == PUB_TYPE_VIDEO ? "video/*" : "image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mPubType == PUB_TYPE_PICTURE);
        startActivityForResult(intent, REQUEST_PICK_MEDIA);
    }

    /**
     * A picked topic (null for "no topic") replaces the topic; picked pictures join the pictures,
     * a picked video replaces the video.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_TOPIC) {
            // A null extra, the picker's "no topic", clears the topic and puts the prompt back on
            // the label.
            mTopic = data.getParcelableExtra("topic_picker_result");
            mTopicView.setText(mTopic != null ? getString(R.string.publish_post_topic, mTopic.topicName)
                    : getString(R.string.publish_post_pick_topic));
            return;
        }
        // A new video replaces the old one, so the list is emptied before adding.
        if (mPubType == PUB_TYPE_VIDEO) {
            mMedias.clear();
        }
        for (LocalMediaInfo media : LocalMediaInfo.fromPickResult(this, data)) {
            // Stops at the limit. With 7 pictures kept and 4 more picked, only 2 are added and the
            // rest are dropped. On a video post the limit is 1, so only the first item of a pick
            // is kept.
            if (mMedias.size() == (mPubType == PUB_TYPE_VIDEO ? 1 : MAX_PICTURES)) {
                break;
            }
            mMedias.add(media);
        }
        showMedias();
    }

    /**
     * The video's cover, size and duration (when they can be read), or one thumbnail per picture;
     * tapping a picture removes it.
     */
    private void showMedias() {
        if (mPubType == PUB_TYPE_VIDEO) {
            mVideoLayout.setVisibility(mMedias.isEmpty() ? View.GONE : View.VISIBLE);
            if (!mMedias.isEmpty()) {
                LocalMediaInfo video = mMedias.get(0);
                mVideoCover.setImageBitmap(coverOf(video.uri));
                // The duration is cut to whole seconds and then split into minutes and seconds:
                // 125400 gives 125, shown as 2 and 5.
                long seconds = video.duration / 1000;
                mVideoInfo.setText(getString(R.string.publish_post_video_info, video.width, video.height,
                        seconds / 60, seconds % 60));
                // A zero or negative duration hides the info line.
                mVideoInfo.setVisibility(video.duration > 0 ? View.VISIBLE : View.GONE);
            }
            return;
        }
        // The thumbnails are rebuilt from scratch on every call, so the row always matches mMedias
        // in order.
        mPictureContainer.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.publish_post_picture_size);
        for (LocalMediaInfo media : mMedias) {
            SimpleDraweeView thumb = new SimpleDraweeView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // The gap between thumbnails is an eighth of their size.
            lp.setMarginEnd(size / 8);
            thumb.setBackgroundResource(R.color.comment_media_placeholder);
            thumb.setImageURI(Uri.parse(media.uri));
            thumb.setContentDescription(getString(R.string.delete));
            thumb.setOnClickListener(v -> {
                // Removes this item by identity, then redraws, which rebuilds every thumbnail and
                // its listener.
                mMedias.remove(media);
                showMedias();
            });
            mPictureContainer.addView(thumb, lp);
        }
        mPictureContainer.setVisibility(mMedias.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The video's first frame, or null where it cannot be read. */
    private Bitmap coverOf(String uri) {
        try {
            return LocalMediaInfo.firstFrame(this, uri);
        } catch (RuntimeException | IOException e) {
            MyLog.e(e, TAG + " no cover for " + uri);
            return null;
        }
    }

    private void publish() {
        String text = mEditText.getText().toString().trim();
        // Text of spaces only counts as empty, so such a post needs at least one media item.
        if (text.isEmpty() && mMedias.isEmpty()) {
            ToastHelper.show(this, R.string.publish_post_empty, Toast.LENGTH_SHORT);
            return;
        }
        PublishPostInfo post = new PublishPostInfo();
        // With no media the post is an article whatever the type; otherwise the type picks video
        // or picture.
        post.contentType = mMedias.isEmpty() ? ApiUrl.CONTENT_TYPE_ARTICLE
                : mPubType == PUB_TYPE_VIDEO ? ApiUrl.CONTENT_TYPE_VIDEO : ApiUrl.CONTENT_TYPE_PICTURE;
        post.desc = text;
        post.topic = mTopic;
        // A copy, so later changes to this screen's list do not reach the queued post.
        post.medias = new ArrayList<>(mMedias);
        PublishPostManager.getInstance().publish(post);
        setResult(RESULT_OK);
        finish();
    }
}
