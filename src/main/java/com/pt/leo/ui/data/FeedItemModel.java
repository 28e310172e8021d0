/*
 * Wraps a FeedItem as a list item model and picks the concrete subclass from the media payload the
 * item carries. The static factory checks for article info, then picture info, then video info,
 * and picks a topic-guide variant when the item has one. If none of the three is present, it falls
 * back to an empty article model. Two models are the same item when their feed item ids match,
 * while content equality goes through an overridable check on the FeedItem itself.
 */
package com.pt.leo.ui.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.Article;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.util.MyLog;

public abstract class FeedItemModel implements BaseItemModel {
    private static final String TAG = "FeedItemViewModel";

    public static FeedItemModel createFeedItemViewModel(@NonNull FeedItem feedItem) {
        // Order matters: an item that carries both article and picture info becomes an article
        // model.
        if (feedItem.articleInfo != null) {
            if (feedItem.hasTopicGuide()) {
                return new FeedArticleTopicGuideItemModel(feedItem);
            }
            return new FeedArticleItemModel(feedItem);
        } else if (feedItem.pictureInfo != null) {
            if (feedItem.hasTopicGuide()) {
                return new FeedPictureTopicGuideItemModel(feedItem);
            }
            return new FeedPictureItemModel(feedItem);
        } else if (feedItem.videoInfo != null) {
            if (feedItem.hasTopicGuide()) {
                return new FeedVideoTopicGuideItemModel(feedItem);
            }
            return new FeedVideoItemModel(feedItem);
        }
        // With no payload at all, the passed item is mutated to carry an empty Article, so an
        // article model can still bind it.
        MyLog.w(TAG + " feeditem error: " + feedItem.id);
        feedItem.articleInfo = new Article();
        return new FeedArticleItemModel(feedItem);
    }

    public final FeedItem feedItem;

    public FeedItemModel(@NonNull FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    @Override
    public boolean areItemsTheSame(@NonNull BaseItemModel other) {
        if (!(other instanceof FeedItemModel)) {
            return false;
        }
        FeedItemModel o = (FeedItemModel) other;
        // TextUtils.equals treats two null ids as equal.
        return TextUtils.equals(this.feedItem.id, o.feedItem.id);
    }

    @Override
    public final boolean areContentsTheSame(@NonNull BaseItemModel other) {
        if (!(other instanceof FeedItemModel)) {
            return false;
        }
        return areContentsTheSame(((FeedItemModel) other).feedItem);
    }

    /**
     * The same FeedItem object means unchanged contents; a reloaded item (a new object) is bound
     * again, so refreshed counts and comments show.
     */
    public boolean areContentsTheSame(@NonNull FeedItem that) {
        return that == feedItem;
    }
}
