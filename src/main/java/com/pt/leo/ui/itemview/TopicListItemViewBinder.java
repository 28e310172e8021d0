/*
 * Renders TopicItemModel rows and lets each row follow or unfollow its topic. bindView draws the
 * topic and records it in the holder as mTopic. A follow click goes to onFollowBtnClick, which
 * starts the button spinner and asks TopicRepository for the change, observing the result with the
 * lifecycle owner given to the constructor. The result redraws the row only if the holder still
 * shows the same topic, but a failure toast appears either way.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.TopicRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.data.TopicItemModel;
import com.pt.leo.ui.widget.LoadingButton;
import com.pt.leo.util.NumberTextUtil;

import io.reactivex.disposables.CompositeDisposable;

import me.leo.recyclerviewadaper.ViewHolder;
import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * A topic row: icon, name, description and follower count; a tap opens the topic page. With
 * showFollowBtn the row also has a follow button (following needs login).
 */
public class TopicListItemViewBinder extends ViewRenderer<TopicItemModel, TopicListItemViewBinder.TopicViewHolder> {
    /**
     * Decides only whether the button is visible; its listener is set in every bind either way.
     */
    private final boolean mShowFollowBtn;
    private final LifecycleOwner mLifecycleOwner;
    /**
     * One container, passed to every follow request this renderer starts, across all rows.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public TopicListItemViewBinder(boolean showFollowBtn, LifecycleOwner lifecycleOwner) {
        super(TopicItemModel.class);
        mShowFollowBtn = showFollowBtn;
        mLifecycleOwner = lifecycleOwner;
    }

    @NonNull
    @Override
    public TopicViewHolder createViewHolder(ViewGroup parent) {
        return new TopicViewHolder(inflate(R.layout.item_topic_list, parent, false));
    }

    @Override
    public void bindView(@NonNull TopicItemModel model, @NonNull TopicViewHolder holder) {
        Topic topic = model.mTopic;
        Context context = holder.itemView.getContext();
        // Records which topic the holder shows, for the staleness check in onFollowBtnClick.
        holder.mTopic = topic;
        holder.mIcon.setImageURI(topic.icon);
        holder.mName.setText(topic.topicName);
        holder.mDesc.setText(topic.topicDesc);
        holder.mFansCount.setText(context.getString(R.string.topic_followed_count, NumberTextUtil.formatNumberText(topic.fansNum)));
        holder.itemView.setOnClickListener(v -> NavigationHelper.startTopicDetail(context, topic.id, topic.topicName));
        holder.mFollowBtn.setVisibility(mShowFollowBtn ? View.VISIBLE : View.GONE);
        // A recycled holder may still spin from an earlier request, so binding resets it.
        holder.mFollowBtn.stopLoading();
        holder.mFollowBtn.setOnClickListener(v -> onFollowBtnClick(holder, topic));
        holder.mFollowBtn.setFollowed(topic.followed);
    }

    /**
     * Reverses topic.followed. Following requires a login via checkLogin; unfollowing does not.
     */
    private void onFollowBtnClick(TopicViewHolder holder, Topic topic) {
        boolean follow = !topic.followed;
        Context context = holder.itemView.getContext();
        // Example: a followed topic gives follow false, so the login check is skipped and the
        // unfollow request goes out.
        if (follow && !NavigationHelper.checkLogin(context)) {
            return;
        }
        holder.mFollowBtn.startLoading();
        TopicRepository.getInstance().updateTopicFollowStatus(mCompositeDisposable, topic, follow).observe(mLifecycleOwner, success -> {
            // The holder may show another topic by now.
            if (holder.mTopic == topic) {
                holder.mFollowBtn.stopLoading();
                holder.mFollowBtn.setFollowed(topic.followed);
                holder.mFansCount.setText(context.getString(R.string.topic_followed_count, NumberTextUtil.formatNumberText(topic.fansNum)));
            }
            // Outside the staleness check, so a failure is reported even after the holder was
            // rebound to another topic; this toast uses LENGTH_LONG.
            if (!success) {
                ToastHelper.show(context, follow ? R.string.topic_follow_failed : R.string.topic_followed_failed, Toast.LENGTH_LONG);
            }
        });
    }

    static class TopicViewHolder extends ViewHolder {
        final SimpleDraweeView mIcon;
        final TextView mName;
        final TextView mDesc;
        final TextView mFansCount;
        final LoadingButton mFollowBtn;
        /**
         * The topic of the latest bind, read by pending follow results.
         */
        Topic mTopic;

        TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.topic_icon);
            mName = itemView.findViewById(R.id.topic_name);
            mDesc = itemView.findViewById(R.id.topic_desc);
            mFansCount = itemView.findViewById(R.id.topic_fans_count);
            mFollowBtn = itemView.findViewById(R.id.topic_follow_btn);
        }
    }
}
