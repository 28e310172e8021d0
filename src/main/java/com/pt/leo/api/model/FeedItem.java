/*
 * Models one post as parsed from the server, with articleInfo, pictureInfo or videoInfo filled in
 * for its content type. Identity is the id alone, so list diffs and sets treat two parses of one
 * post as equal even if counters differ. It parcels as JSON through JsonParcelable and supplies
 * the list mapper for feed pages.
 */
package com.pt.leo.api.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pt.leo.api.BaseRequest;

import java.util.List;

import io.reactivex.functions.Function;
import okhttp3.ResponseBody;

/**
 * One feed entry: a video, picture or article post, with its author, counters and share card.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedItem extends DataItem {
    public String id;
    /** 0 video, 1 picture, 2 article. */
    public int contentType;
    /** Where the item was opened from; the server echoes the list's entrance type. */
    public int entranceType;
    public long createTime;
    public Author author;
    public Article articleInfo;
    public PictureInfo pictureInfo;
    public Video videoInfo;
    public Share share;
    /** The topic the card invites to, or null. */
    public Topic topicGuide;
    public boolean isLike;
    public long likeCount;
    public boolean isDislike;
    public long dislikeCount;
    public boolean isFavorite;
    public long shareCount;
    public long commentCount;
    /** The item's god comment, sent with the god-comment feed (/comment/getGodCommentFeedTab). */
    public Comment godComment;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PictureInfo {
        public String desc;
        public List<Image> pictures;

        public Image getImage(int index) {
            // Returns null when pictures is missing or index is at or past its end, e.g. index 3
            // of three pictures gives null.
            return pictures != null && index < pictures.size() ? pictures.get(index) : null;
        }
    }

    public int getType() {
        return contentType;
    }

    public boolean hasTopicGuide() {
        return topicGuide != null;
    }

    /**
     * Shortcut for listMapper(FeedItem.class), which parses a body as
     * BaseResult<DataList<FeedItem>>.
     */
    public static Function<ResponseBody, BaseResult<DataList<FeedItem>>> createListResponseBodyMapper() {
        return BaseRequest.listMapper(FeedItem.class);
    }

    @Override
    public boolean equals(Object o) {
        // Two items with null ids also compare equal, as TextUtils.equals treats two nulls as
        // equal.
        return this == o || (o instanceof FeedItem && TextUtils.equals(id, ((FeedItem) o).id));
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    public static final Creator<FeedItem> CREATOR = creator(FeedItem.class);
}
