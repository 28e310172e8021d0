/*
 * Makes the renderers for the six kinds of feed card and registers them on a paging adapter. Each
 * renderer pairs one model class with one card layout. The topic guide kinds reuse the plain
 * layouts, since the holder shows or hides the guide from the item itself. All six build a
 * FeedItemViewHolder with the same owner, view model and entranceType, and bind it with the
 * model's FeedItem.
 */
package com.pt.leo.ui.itemview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.pt.leo.R;
import com.pt.leo.ui.data.FeedArticleItemModel;
import com.pt.leo.ui.data.FeedArticleTopicGuideItemModel;
import com.pt.leo.ui.data.FeedItemModel;
import com.pt.leo.ui.data.FeedPictureItemModel;
import com.pt.leo.ui.data.FeedPictureTopicGuideItemModel;
import com.pt.leo.ui.data.FeedVideoItemModel;
import com.pt.leo.ui.data.FeedVideoTopicGuideItemModel;
import com.pt.leo.ui.fragment.FeedListViewModel;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;

import me.leo.recyclerviewadaper.ViewRenderer;

/**
 * Renders the feed cards: one renderer per card kind (article, picture, video, each with or
 * without the topic guide). owner and viewModel (both may be null) let the cards know whether
 * their list is shown; entranceType goes with a card to its detail.
 */
public class FeedItemMainBinder extends ViewRenderer<FeedItemModel, FeedItemViewHolder> {
    /**
     * One of the three card layouts, set by the factory and inflated for every holder this
     * renderer makes.
     */
    private final int mLayoutId;
    private final LifecycleOwner mLifecycleOwner;
    private final FeedListViewModel mViewModel;
    /**
     * Handed to each holder, which writes it onto the item when the card is tapped.
     */
    private final int mEntranceType;

    /**
     * The raw Class lets all six model classes share one constructor; passing it to the generic
     * superclass is what raises the unchecked warning.
     */
    @SuppressWarnings("unchecked")
    private FeedItemMainBinder(Class modelClass, Context context, @LayoutRes int layoutId, LifecycleOwner owner,
                               FeedListViewModel viewModel, int entranceType) {
        super(modelClass, context);
        mLayoutId = layoutId;
        mLifecycleOwner = owner;
        mViewModel = viewModel;
        mEntranceType = entranceType;
    }

    /**
     * The factories differ only in model class and layout; the other four arguments pass straight
     * through to every holder.
     */
    public static FeedItemMainBinder createArticleViewBinder(Context context, LifecycleOwner owner, FeedListViewModel viewModel, int entranceType) {
        return new FeedItemMainBinder(FeedArticleItemModel.class, context, R.layout.feed_item_card_article, owner, viewModel, entranceType);
    }

    public static FeedItemMainBinder createPictureViewBinder(Context context, LifecycleOwner owner, FeedListViewModel viewModel, int entranceType) {
        return new FeedItemMainBinder(FeedPictureItemModel.class, context, R.layout.feed_item_card_picture, owner, viewModel, entranceType);
    }

    public static FeedItemMainBinder createVideoViewBinder(Context context, LifecycleOwner owner, FeedListViewModel viewModel, int entranceType) {
        return new FeedItemMainBinder(FeedVideoItemModel.class, context, R.layout.feed_item_card_video, owner, viewModel, entranceType);
    }

    /**
     * Uses the same layout as the plain article card. Only the model class differs, so both kinds
     * get a renderer while one holder type draws them.
     */
    public static FeedItemMainBinder createArticleTopicGuideViewBinder(Context context, LifecycleOwner owner, FeedListViewModel viewModel, int entranceType) {
        return new FeedItemMainBinder(FeedArticleTopicGuideItemModel.class, context, R.layout.feed_item_card_article, owner, viewModel, entranceType);
    }

    public static FeedItemMainBinder createPictureTopicGuideViewBinder(Context context, LifecycleOwner owner, FeedListViewModel viewModel, int entranceType) {
        return new FeedItemMainBinder(FeedPictureTopicGuideItemModel.class, context, R.layout.feed_item_card_picture, owner, viewModel, entranceType);
    }

    public static FeedItemMainBinder createVideoTopicGuideViewBinder(Context context, LifecycleOwner owner, FeedListViewModel viewModel, int entranceType) {
        return new FeedItemMainBinder(FeedVideoTopicGuideItemModel.class, context, R.layout.feed_item_card_video, owner, viewModel, entranceType);
    }

    /** Registers the six card renderers. */
    public static void registerFeedRenderers(ItemModelPagingAdapter adapter, Context context, LifecycleOwner owner,
                                             FeedListViewModel viewModel, int entranceType) {
        // All six share the same owner, view model and entranceType, so one call sets up every
        // kind of feed card for a list.
        adapter.registerRenderer(createArticleViewBinder(context, owner, viewModel, entranceType));
        adapter.registerRenderer(createPictureViewBinder(context, owner, viewModel, entranceType));
        adapter.registerRenderer(createVideoViewBinder(context, owner, viewModel, entranceType));
        adapter.registerRenderer(createArticleTopicGuideViewBinder(context, owner, viewModel, entranceType));
        adapter.registerRenderer(createPictureTopicGuideViewBinder(context, owner, viewModel, entranceType));
        adapter.registerRenderer(createVideoTopicGuideViewBinder(context, owner, viewModel, entranceType));
    }

    @NonNull
    @Override
    public FeedItemViewHolder createViewHolder(ViewGroup parent) {
        // Makes a new holder on every call, and each one starts watching the view model's
        // visibility with this renderer's owner.
        return new FeedItemViewHolder(inflate(mLayoutId, parent, false), mEntranceType, mLifecycleOwner, mViewModel);
    }

    @Override
    public void bindView(@NonNull FeedItemModel model, @NonNull FeedItemViewHolder holder) {
        // Only the FeedItem is passed on; the holder decides what to show from which of its parts
        // are set.
        holder.bind(model.feedItem);
    }
}
