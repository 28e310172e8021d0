/*
 * Pairs a UserListRepository of FeedItemCommentItem, made in createLoader and kept in mRepository,
 * with a loader that wraps each item in a FeedItemCommentItemModel. It also listens to
 * GlobalFeedItemRepository's comment LiveData, copies a changed comment's like state onto the
 * matching loaded items, and then asks the repository to redraw. The CompositeDisposable is handed
 * to the item binder and cleared in onDestroy.
 */
package com.pt.leo.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.FeedItemCommentItem;
import com.pt.leo.repository.GlobalFeedItemRepository;
import com.pt.leo.repository.UserListRepository;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.FeedItemCommentItemModel;
import com.pt.leo.ui.itemview.UserInfoCommentListItemViewBinder;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.ui.loader.LoaderLayout;
import com.pt.leo.ui.loader.RecyclerListLoaderFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments tab of a profile: the user's comments from /user/userComment, each with the
 * content it was made on. Args: "user_id". A comment liked on another screen (its detail) shows
 * its new like here.
 */
public class UserCommentListFragment extends RecyclerListLoaderFragment {
    /**
     * Lives as long as the fragment, not its view; the binder receives it and onDestroy clears it.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private UserListRepository<FeedItemCommentItem> mRepository;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalFeedItemRepository.getCommentLiveData().observe(getViewLifecycleOwner(), this::onCommentChanged);
    }

    private void onCommentChanged(Comment comment) {
        // mRepository is null until createLoader runs, and the data is null before the first page;
        // either case skips the update.
        List<FeedItemCommentItem> items = mRepository != null ? mRepository.getDataLiveData().getValue() : null;
        if (comment == null || items == null) {
            return;
        }
        for (FeedItemCommentItem item : items) {
            // The identity check skips an item holding the very object that was posted, since it
            // already has these values; other items match by id, so every loaded copy of the
            // comment is updated.
            if (item.comment != comment && TextUtils.equals(item.comment.id, comment.id)) {
                item.comment.isLike = comment.isLike;
                item.comment.likeCount = comment.likeCount;
                // Called once for each matching item, inside the loop.
                mRepository.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onInitLoaderLayout(@NonNull LoaderLayout loaderLayout) {
        super.onInitLoaderLayout(loaderLayout);
        loaderLayout.setEmptyViewData(R.drawable.ic_empty_comment, 0, getString(R.string.user_list_empty), null);
    }

    @Override
    protected boolean supportAutoPlay() {
        return false;
    }

    @Override
    protected ItemModelPagingAdapter createMultiTypeAdapter() {
        ItemModelPagingAdapter adapter = new ItemModelPagingAdapter();
        // The binder gets this fragment's disposable, so whatever it adds there is cleared in
        // onDestroy.
        adapter.registerRenderer(new UserInfoCommentListItemViewBinder(mCompositeDisposable));
        return adapter;
    }

    @Override
    protected ItemModelLoader createLoader() {
        // user_id must be in the arguments; createArgs builds such a Bundle.
        mRepository = new UserListRepository<>(ApiUrl.UserUrl.USERINFO_COMMENT, getArguments().getString("user_id"),
                FeedItemCommentItem.class);
        return new ItemModelLoader<FeedItemCommentItem>(mRepository) {
            @Override
            protected List<BaseItemModel> transformFunction(List<FeedItemCommentItem> input) {
                List<BaseItemModel> models = new ArrayList<>(input.size());
                for (FeedItemCommentItem item : input) {
                    models.add(new FeedItemCommentItemModel(item));
                }
                return models;
            }
        };
    }

    @Override
    public void onDestroy() {
        // clear disposes what is pending and leaves the container usable.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * Builds the arguments that createLoader reads.
     */
    static Bundle createArgs(String userId) {
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        return args;
    }
}
