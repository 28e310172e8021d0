/*
 * Fills a topic card whose views belong to an item view rather than to a renderer. The constructor
 * looks up the views once, and bind is called again each time the card shows a topic. bind draws
 * the topic and wires two clicks: one opens the topic, the other flips its follow state through
 * TopicRepository. The card redraws when the returned LiveData reports, but only if mTopic still
 * names the same topic. mTopic is the state shared between bind and those late callbacks.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.TopicRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.fragment.FollowFeedListViewModel;
import com.pt.leo.ui.widget.LoadingButton;
import com.pt.leo.util.NumberTextUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Binds a topic card (a recommended topic, or a feed card's topic guide): icon, name, followers
 * and a follow button. Tapping the card opens the topic; viewType is the analytics label.
 */
public class TopicBind {
    private final View mItemView;
    private final String mViewType;
    private final SimpleDraweeView mIconView;
    private final TextView mNameView;
    private final TextView mFansView;
    private final LoadingButton mFollowBtn;
    /**
     * The topic last passed to bind. Pending follow results compare against it to drop updates for
     * a card that has since been rebound.
     */
    private Topic mTopic;

    public TopicBind(View itemView, String viewType) {
        mItemView = itemView;
        mViewType = viewType;
        mIconView = itemView.findViewById(R.id.feed_topic_icon);
        mNameView = itemView.findViewById(R.id.feed_topic_name);
        mFansView = itemView.findViewById(R.id.feed_topic_fans);
        mFollowBtn = itemView.findViewById(R.id.feed_topic_follow_btn);
    }

    /** A successful follow tells viewModel (may be null) that the follow state changed. */
    public void bind(Topic topic, CompositeDisposable disposable, LifecycleOwner owner, FollowFeedListViewModel viewModel) {
        mTopic = topic;
        Context context = mItemView.getContext();
        mIconView.setImageURI(topic.icon);
        mNameView.setText(context.getString(R.string.feed_topic_name, topic.topicName));
        mFansView.setText(context.getString(R.string.topic_followed_count, NumberTextUtil.formatNumberText(topic.fansNum)));
        // Clears a spinner left over from a request started for the previous topic shown on this
        // view.
        mFollowBtn.stopLoading();
        mFollowBtn.setFollowed(topic.followed);
        mItemView.setOnClickListener(v -> {
            AnalyticsAgent.onEvent(context, "topic_click", mViewType);
            NavigationHelper.startTopicDetail(context, topic.id, topic.topicName);
        });
        mFollowBtn.setOnClickListener(v -> {
            // A false checkLogin stops both follow and unfollow.
            if (!NavigationHelper.checkLogin(context)) {
                return;
            }
            // The wanted state is the opposite of the current one; for example, an unfollowed
            // topic is asked to be followed.
            boolean follow = !topic.followed;
            mFollowBtn.startLoading();
            TopicRepository.getInstance().updateTopicFollowStatus(disposable, topic, follow).observe(owner, success -> {
                // The card now shows another topic, so the whole result, toast included, is
                // skipped.
                if (mTopic != topic) {
                    return;
                }
                mFollowBtn.stopLoading();
                // Redrawn from topic.followed and topic.fansNum as they stand after the request,
                // not from follow.
                mFollowBtn.setFollowed(topic.followed);
                mFansView.setText(context.getString(R.string.topic_followed_count, NumberTextUtil.formatNumberText(topic.fansNum)));
                if (!success) {
                    ToastHelper.show(context, follow ? R.string.topic_follow_failed : R.string.topic_followed_failed, Toast.LENGTH_SHORT);
                } else if (viewModel != null) {
                    // Only successful changes are reported, and only when a view model was given.
                    viewModel.setFollowStateChanged(true);
                }
            });
        });
    }
}
