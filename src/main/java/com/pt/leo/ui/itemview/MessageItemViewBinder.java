/*
 * Renders notification messages in a list. Binding fills the sender, title and time, shows an
 * icon, image or text by event type, then builds a preview of the attached feed item or comment,
 * or a deleted notice. Tapping the row opens the linked content, a comment reply page or the
 * sender's profile, or shows a toast when the message or its target is deleted. Avatar and name
 * taps open the sender's profile through the separate view binding.
 */
package com.pt.leo.ui.itemview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.App;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.Author;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.DataItem;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.api.model.Message;
import com.pt.leo.api.model.Video;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.data.MessageItemModel;
import com.pt.leo.ui.view.MessagePreviewView;

import me.leo.recyclerviewadaper.ViewRenderer;

public class MessageItemViewBinder extends ViewRenderer<MessageItemModel, MessageItemViewBinder.MessageItemViewHolder> {

    public MessageItemViewBinder() {
        super(MessageItemModel.class);
    }

    @NonNull
    @Override
    public MessageItemViewHolder createViewHolder(ViewGroup parent) {
        View view = inflate(R.layout.item_message, parent, false);
        return new MessageItemViewHolder(view);
    }

    @Override
    public void bindView(@NonNull MessageItemModel model, @NonNull MessageItemViewHolder holder) {
        // Only the message object reaches the holder.
        holder.bindMessageItem(model.message);
    }

    static class MessageItemViewHolder extends LifecycleViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView mAvatar;

        @BindView(R.id.user_name)
        TextView mUserName;
        @BindView(R.id.icon)
        ImageView mLikeIcon;
        @BindView(R.id.message_tile)
        TextView mMessageTitle;
        @BindView(R.id.message_content)
        TextView mMessageContent;
        @BindView(R.id.message_image)
        SimpleDraweeView mMessageImage;
        @BindView(R.id.video_cover_img)
        ImageView mVideoCoverImg;
        @BindView(R.id.create_time)
        TextView mCreateTime;
        @BindView(R.id.preview)
        MessagePreviewView mPreviewView;
        Message mMessageItem;

        public MessageItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Set once in the constructor and reads mMessageItem at click time, so it always acts
            // on the message bound last.
            itemView.setOnClickListener(v -> {
                if (mMessageItem == null) {
                    return;
                }
                if (mMessageItem.status == 2) {//msg deleted
                    ToastHelper.show(App.getContext(), App.getContext().getResources().getString(R.string.comment_deleted), Toast.LENGTH_SHORT);
                    return;
                }
                DataItem dataItem = mMessageItem.attachData;

                // With nothing attached, the row tap acts like a tap on the sender.
                if (dataItem == null) {
                    startUserInfoActivity(v);
                } else if (dataItem.status == 2 || dataItem.status == 4) {
                    ToastHelper.show(App.getContext(), App.getContext().getResources().getString(R.string.article_deleted), Toast.LENGTH_SHORT);
                } else {
                    // A feed item opens at the comment when the message content is a comment; for
                    // event type 1 it opens normally; any other feed item case does nothing.
                    if (dataItem instanceof FeedItem) {
                        if (mMessageItem.messageContent instanceof Comment) {
                            NavigationHelper.startContentDetailActivityFromMsg(v.getContext(), ((FeedItem) dataItem),mMessageItem.messageContent.id);
                        } else if (mMessageItem.eventType == 1) {//special hanlder for like
                            NavigationHelper.startContentDetailActivity(v.getContext(), ((FeedItem) dataItem));
                        }
                    } else if (dataItem instanceof Comment && (mMessageItem.messageContent instanceof Comment)) {
                        // The number 13 is passed as given; the view's context must be a
                        // BaseActivity or the cast throws.
                        if (mMessageItem.firstComment != null) {
                            NavigationHelper.showCommentReplyFragment((BaseActivity) v.getContext(), 13, mMessageItem.messageContent.id, mMessageItem.firstComment);
                        } else {
                            // Without a first comment, the attached comment's content id and type
                            // open its parent content instead.
                            Comment attachComment = (Comment) (dataItem);
                            NavigationHelper.startContentDetailActivity(v.getContext(), attachComment.contentId, attachComment.contentType);
                        }
                    }
                }
            });
        }

        @OnClick({R.id.avatar, R.id.user_name})
        public void startUserInfoActivity(View v) {
            // Does nothing when the message has no sender; mMessageItem is expected to be bound
            // before a tap.
            Author author = mMessageItem.fromUser;
            if (author != null) {
                NavigationHelper.startUserInfoActivity(v.getContext(), author.userId);
            }
        }

        public void bindMessageItem(Message messageItem) {
            mMessageItem = messageItem;
            Author author = mMessageItem.fromUser;
            // The else branch blanks both views so a recycled row does not keep the previous
            // sender.
            if (author != null) {
                mAvatar.setImageURI(author.authorAvatarUrl);
                mUserName.setText(author.authorName);
            } else {
                mAvatar.setImageURI("");
                mUserName.setText("");
            }

            mMessageTitle.setText(messageItem.messageTitle);

            String time = messageItem.getCreateTimeString();
            // Null or empty time hides the label instead of showing blank space.
            if (TextUtils.isEmpty(time)) {
                mCreateTime.setVisibility(View.GONE);
            } else {
                mCreateTime.setText(time);
                mCreateTime.setVisibility(View.VISIBLE);
            }


            // isVideo starts true; each non-video branch below sets it false, so only video
            // sources keep the play style.
            String previewImageUrl = null, previewContent = null;
            boolean isVideo = true;

            // Hides the four optional views first because the holder is reused and only some
            // branches turn them back on.
            clearVisibleState();
            if (messageItem.eventType == 1) {//like
                mLikeIcon.setVisibility(View.VISIBLE);
            } else if (messageItem.eventType == 2) {
                // Event type 2 with non-comment content shows none of the optional views.
                if (mMessageItem.messageContent instanceof Comment) {
                    Comment comment = messageItem.messageContent;
                    // A video cover wins over a picture; the cover overlay icon is shown only with
                    // a video.
                    if (comment.videoCommentInfo != null && comment.videoCommentInfo.getVideo(0) != null) {
                        Video video = comment.videoCommentInfo.getVideo(0);
                        if (video != null) {
                            mMessageImage.setImageURI(video.coverUrl);
                            mMessageImage.setVisibility(View.VISIBLE);
                            mVideoCoverImg.setVisibility(View.VISIBLE);
                        }
                    } else if (comment.pictureCommentInfo != null && comment.pictureCommentInfo.getImage(0) != null) {
                        Image image = comment.pictureCommentInfo.getImage(0);
                        mMessageImage.setImageURI(image.url);
                        mMessageImage.setVisibility(View.VISIBLE);
                    }
                    // Text is shown alongside any image chosen above.
                    if (comment.textCommentInfo != null) {
                        mMessageContent.setText(comment.textCommentInfo.content);
                        mMessageContent.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Any other event type shows the detail text, with null turned into blank.
                mMessageContent.setText(TextUtils.isEmpty(messageItem.messageDetail) ? "" : messageItem.messageDetail);
                mMessageContent.setVisibility(View.VISIBLE);
            }

            // Every path from here sets the preview visibility itself, since clearVisibleState
            // does not reset it.
            if (mMessageItem.status == 2) {//message deleted
                mPreviewView.bind(App.getContext().getResources().getString(R.string.comment_deleted), null, false);
                mPreviewView.setVisibility(View.VISIBLE);
            } else if (mMessageItem.attachData != null) {//message valid
                if (mMessageItem.attachData instanceof FeedItem) {
                    FeedItem feedItem = ((FeedItem) mMessageItem.attachData);
                    // Returns early with the deleted notice, skipping the shared preview step at
                    // the end.
                    if (feedItem.status == 2 || feedItem.status == 4) {
                        mPreviewView.bind(App.getContext().getResources().getString(R.string.article_deleted), null, false);
                        mPreviewView.setVisibility(View.VISIBLE);
                        return;
                    } else if (feedItem.articleInfo != null) {
                        previewContent = feedItem.articleInfo.content;
                        isVideo = false;
                    } else if (feedItem.pictureInfo != null) {
                        previewContent = feedItem.pictureInfo.desc;
                        Image image = feedItem.pictureInfo.getImage(0);
                        if (image != null) {
                            previewImageUrl = image.url;
                        } else {
                            previewImageUrl = "";
                        }
                        isVideo = false;
                    } else if (feedItem.videoInfo != null) {
                        previewContent = feedItem.videoInfo.desc;
                        previewImageUrl = feedItem.videoInfo.coverUrl;
                    } else {
                        previewContent = null;
                        isVideo = false;
                    }
                } else if (mMessageItem.attachData instanceof Comment) {
                    Comment comment = ((Comment) mMessageItem.attachData);
                    if (comment.status == 2 || comment.status == 4) {
                        mPreviewView.bind(App.getContext().getResources().getString(R.string.comment_deleted), null, false);
                        mPreviewView.setVisibility(View.VISIBLE);
                        return;
                    } else if (comment.videoCommentInfo != null && comment.videoCommentInfo.getVideo(0) != null) {
                        Video video = comment.videoCommentInfo.getVideo(0);
                        if (video != null) {
                            previewImageUrl = video.coverUrl;
                        } else {
                            isVideo = false;
                        }
                    } else if (comment.textCommentInfo != null && !TextUtils.isEmpty(comment.textCommentInfo.content)) {
                        previewContent = comment.textCommentInfo.content;
                        isVideo = false;
                    } else if (comment.pictureCommentInfo != null && comment.pictureCommentInfo.getImage(0) != null) {
                        Image image = comment.pictureCommentInfo.pictures.get(0);
                        if (image != null) previewImageUrl = image.url;
                        isVideo = false;
                    } else {
                        isVideo = false;
                    }
                } else {
                    isVideo = false;
                }
                // Shown if either text or image is present. Example: a video post with empty desc
                // and cover URL present gives bind(desc, url, true); with both empty, the preview
                // is hidden.
                if (!TextUtils.isEmpty(previewContent) || !TextUtils.isEmpty(previewImageUrl)) {
                    mPreviewView.bind(previewContent, previewImageUrl, isVideo);
                    mPreviewView.setVisibility(View.VISIBLE);
                } else {
                    mPreviewView.setVisibility(View.GONE);
                }
            } else {
                mPreviewView.setVisibility(View.GONE);
            }
        }

        /**
         * Resets only the views that the event-type branches turn on.
         */
        private void clearVisibleState() {
            mLikeIcon.setVisibility(View.GONE);
            mVideoCoverImg.setVisibility(View.GONE);
            mMessageContent.setVisibility(View.GONE);
            mMessageImage.setVisibility(View.GONE);
        }

    }
}
