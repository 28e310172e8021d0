/*
 * Adds login state and follow recommendations to the main feed list. createLoader keeps the
 * FeedListRepository it builds, and the loader's transform shows followed posts only when logged
 * in, adding recommended users and topics when the rows come out empty. loadForUser either starts
 * a load or shows the login prompt. It runs on the first load, when the user logs in or out, and
 * when a follow changed while the tab was hidden. When recommendations arrive, the repository is
 * told to send out its data again, so the transform runs again with them.
 */
package com.pt.leo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.pt.leo.R;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.api.model.Topic;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.activity.LoginActivity;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.FollowRecommendUserItemModel;
import com.pt.leo.ui.data.TopicItemModel;
import com.pt.leo.ui.itemview.FollowRecommendTopicViewHolder;
import com.pt.leo.ui.itemview.FollowRecommendUserItemBinder;
import com.pt.leo.ui.loader.FeedListLoader;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;

import java.util.Collections;
import java.util.List;

import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * The follow tab: the posts of the followed users and topics. Logged out it asks for login above
 * the users and topics recommended to follow, which also show while the followed list is empty.
 */
public class FollowFeedListFragment extends MainFeedListFragment {
    private FollowFeedListViewModel mFollowViewModel;
    private FeedListRepository mRepository;
    private View mLoginLayout;
    /**
     * Login state at the last loadForUser; a user update reloads only when this differs.
     */
    private boolean mLoggedIn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFollowViewModel = ViewModelProviders.of(this).get(FollowFeedListViewModel.class);
    }

    @Override
    protected int getRootLayoutRes() {
        return R.layout.fragment_follow_feed_list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginLayout = view.findViewById(R.id.feed_follow_login_layout);
        view.findViewById(R.id.feed_follow_login_btn).setOnClickListener(
                v -> startActivity(new Intent(mContext, LoginActivity.class)));
        UserSelfRepository.getInstance().getUser().observe(getViewLifecycleOwner(), user -> {
            // mRepository stays null until createLoader has run, so user updates before that are
            // ignored.
            if (mRepository != null && mLoggedIn != UserSelfRepository.getInstance().isLoggedIn()) {
                loadForUser(true);
            }
        });
        mFollowViewModel.getRecommendUsers().observe(getViewLifecycleOwner(), users -> showRecommends());
        mFollowViewModel.getRecommendTopics().observe(getViewLifecycleOwner(), topics -> showRecommends());
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The flag is reset before the reload, so one change leads to one reload.
        if (mRepository != null && mFollowViewModel.isFollowStateChanged()) {
            mFollowViewModel.setFollowStateChanged(false);
            loadForUser(true);
        }
    }

    @Override
    protected void startLoadContentData() {
        showContent();
        // A first load, not a reload.
        loadForUser(false);
    }

    /** Loads the followed posts when logged in; otherwise shows the login prompt and the recommendations. */
    private void loadForUser(boolean reload) {
        mLoggedIn = UserSelfRepository.getInstance().isLoggedIn();
        mLoginLayout.setVisibility(mLoggedIn ? View.GONE : View.VISIBLE);
        if (mLoggedIn) {
            mLoaderLayout.startLoad(reload);
        } else {
            // Logged out: any running request is cancelled and the current data is sent out again,
            // so the transform turns it into recommendations only.
            mRepository.cancel();
            mRepository.notifyDataSetChanged();
        }
        // Pull to refresh works only while logged in.
        mLoaderLayout.setEnableRefresh(mLoggedIn);
    }

    private void showRecommends() {
        // Only sends out again once the repository holds data, so recommendations that arrive
        // before the first load do not run the transform early.
        if (mRepository != null && mRepository.getDataLiveData().getValue() != null) {
            mRepository.notifyDataSetChanged();
        }
    }

    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        ItemModelPagingAdapter adapter = super.createMultiTypeAdapter();
        // Renderers for the recommended users and topics that the transform adds.
        adapter.registerRenderer(new FollowRecommendUserItemBinder(mFollowViewModel));
        // Registered for TopicItemModel, so plain topic rows are drawn as recommendation cards.
        adapter.registerRenderer(new ViewRenderer<TopicItemModel, FollowRecommendTopicViewHolder>(TopicItemModel.class) {
            @Override
            public void bindView(@NonNull TopicItemModel model, @NonNull FollowRecommendTopicViewHolder holder) {
                holder.bind(model.mTopic, mFollowViewModel);
            }

            @NonNull
            @Override
            public FollowRecommendTopicViewHolder createViewHolder(ViewGroup parent) {
                return new FollowRecommendTopicViewHolder(inflate(R.layout.card_recommend_topic_item, parent, false));
            }
        });
        return adapter;
    }

    @Override
    protected ItemModelLoader createLoader() {
        // A new repository per fragment, unlike the shared one in FeedListFragment, kept so
        // loadForUser and showRecommends can reach it.
        mRepository = new FeedListRepository("GET", mUrl, null);
        return new FeedListLoader(mRepository) {
            @Override
            protected List<BaseItemModel> transformFunction(List<FeedItem> input) {
                // Logged out, the transform gets an empty list, so only recommendations can
                // appear.
                List<BaseItemModel> rows = super.transformFunction(UserSelfRepository.getInstance().isLoggedIn() ? input : Collections.emptyList());
                // Recommendations are skipped when the load failed, so a failure does not show as
                // an empty follow list.
                if (rows.isEmpty() && !mRepository.isLoadFailed()) {
                    addRecommends(rows);
                }
                return rows;
            }

            @Override
            public boolean hasLoadedAllItems() {
                // logged out there is nothing to page
                return !UserSelfRepository.getInstance().isLoggedIn() || super.hasLoadedAllItems();
            }
        };
    }

    private void addRecommends(List<BaseItemModel> rows) {
        // Runs on every empty transform; the rows use whatever values the view model holds now,
        // and values that arrive later reach the observers in onViewCreated, which run this again.
        mFollowViewModel.requestRecommends();
        List<ProfileInfo> users = mFollowViewModel.getRecommendUsers().getValue();
        if (users != null) {
            for (ProfileInfo user : users) {
                rows.add(new FollowRecommendUserItemModel(user));
            }
        }
        List<Topic> topics = mFollowViewModel.getRecommendTopics().getValue();
        if (topics != null) {
            for (Topic topic : topics) {
                // A plain TopicItemModel, so the topic renderer registered above draws it.
                rows.add(new TopicItemModel(topic));
            }
        }
    }
}
