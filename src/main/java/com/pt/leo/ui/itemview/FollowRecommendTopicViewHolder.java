/*
 * Binds a recommended-topic card in the follow feed by handing the topic, a per-holder disposable
 * set, the lifecycle owner found by the base class and the shared list view model to a TopicBind
 * created once per holder with this card's view type.
 */
package com.pt.leo.ui.itemview;

import android.view.View;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Topic;
import com.pt.leo.ui.fragment.FollowFeedListViewModel;

import io.reactivex.disposables.CompositeDisposable;

public class FollowRecommendTopicViewHolder extends LifecycleViewHolder {

    private TopicBind mTopicBind;

    public static final String VIEW_TYPE = "recommend_topic";

    private Topic mTopic;

    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public FollowRecommendTopicViewHolder(@NonNull View itemView) {
        super(itemView);
        mTopicBind = new TopicBind(itemView, VIEW_TYPE);
    }

    public void bind(Topic topic, FollowFeedListViewModel viewModel){
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
        // made before the subscriptions for this bind are handed over.
        if (mCompositeDisposable.isDisposed()){
            mCompositeDisposable =new CompositeDisposable();
        }
        mTopic = topic;
        mTopicBind.bind(mTopic, mCompositeDisposable, mLifecycleOwner, viewModel);
    }

}
