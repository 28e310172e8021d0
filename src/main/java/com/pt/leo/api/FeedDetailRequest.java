/*
 * Builds the param maps for every call a detail page makes on one content item and its comments,
 * then hands them to BaseRequest's GET or POST helpers. Toggle calls choose between two paths by a
 * boolean and send the same params to both. Calls typed with FeedItem get the item parsed from the
 * reply; the rest return the untyped envelope. Each returns a cold Single, so nothing is sent
 * until it is subscribed.
 */
package com.pt.leo.api;

import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.util.JsonHelper;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests of a detail page: the item, its deletion, likes, favourite, share count and report,
 * and its comments.
 */
public class FeedDetailRequest extends BaseRequest {
    /**
     * Returns a new mutable map on every call, so callers may add their own params without
     * affecting other requests.
     */
    private static Map<String, String> contentParams(String contentId) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_CONTENT_ID, contentId);
        return params;
    }

    /**
     * path is the item's detail path (getVideoInfo, getPictureInfo or getArticleInfo).
     */
    public Single<BaseResult<FeedItem>> requestFeedItem(String path, String contentId) {
        // The caller supplies the path because each content type has its own detail endpoint,
        // while the id param is the same for all of them.
        return requestSimpleResult("GET", path, contentParams(contentId), FeedItem.class);
    }

    public Single<BaseResult> deleteContent(String contentId, int type) {
        Map<String, String> params = contentParams(contentId);
        // type is sent as decimal text next to the content id, e.g. 1 as "1".
        params.put(ApiUrl.PARAM_TYPE, String.valueOf(type));
        return requestSimpleResult("POST", ApiUrl.ContentUrl.URL_DELETE_CONTENT, params);
    }

    public Single<BaseResult<FeedItem>> updateLike(String contentId, boolean isLike) {
        // true posts to the like path and false to the removal path, with identical params; the
        // reply's data is parsed as a FeedItem.
        return requestSimpleResult("POST", isLike ? ApiUrl.LikeUrl.URL_CONTENT_LIKE : ApiUrl.LikeUrl.URL_CONTENT_LIKE_REMOVE,
                contentParams(contentId), FeedItem.class);
    }

    public Single<BaseResult<FeedItem>> updateDislike(String contentId, boolean isDislike) {
        // Works like updateLike, with isDislike choosing between the trample path and its removal
        // path.
        return requestSimpleResult("POST", isDislike ? ApiUrl.LikeUrl.URL_CONTENT_TRAMPLE : ApiUrl.LikeUrl.URL_CONTENT_TRAMPLE_REMOVE,
                contentParams(contentId), FeedItem.class);
    }

    public Single<BaseResult> updateFavorite(String contentId, boolean isAdd) {
        // Unlike the like calls, the reply is not parsed into a FeedItem; its data stays as plain
        // JSON values.
        return requestSimpleResult("POST", isAdd ? ApiUrl.FavoriteUrl.URL_FAVORITE_ADD : ApiUrl.FavoriteUrl.URL_FAVORITE_REMOVE,
                contentParams(contentId));
    }

    public Single<BaseResult<FeedItem>> incrShareCount(String contentId) {
        // Sends only the content id; no count is passed, so the increment is left to the server.
        return requestSimpleResult("POST", ApiUrl.ShareUrl.URL_SHARE_ADD_COUNT, contentParams(contentId), FeedItem.class);
    }

    /**
     * newStatus 1 reports the content, 0 withdraws the report.
     */
    public Single<BaseResult> reportContent(String contentId, int reasonType, int newStatus) {
        // Builds its own map instead of using contentParams, so the id travels under
        // PARAM_REPORT_CONTENT_ID rather than PARAM_CONTENT_ID.
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_REPORT_CONTENT_ID, contentId);
        params.put(ApiUrl.PARAM_REPORT_TYPE, String.valueOf(reasonType));
        params.put(ApiUrl.PARAM_NEW_STATUS, String.valueOf(newStatus));
        return requestSimpleResult("POST", ApiUrl.ReportUrl.URL_CONTENT_REPORT, params);
    }

    /**
     * One page (from 1) of the item's comments.
     */
    public Single<BaseResult<DataList<Comment>>> requestComments(String contentId, String topCommentId, int pageNum) {
        Map<String, String> params = contentParams(contentId);
        // A null topCommentId leaves the param out, so only the content id and page number are
        // sent.
        if (topCommentId != null) {
            params.put(ApiUrl.PARAM_COMMENT_TOP_ID, topCommentId);
        }
        params.put(ApiUrl.PARAM_PAGE_NUM, String.valueOf(pageNum));
        // Parsed with listMapper, so each page arrives as a DataList of Comment with its hasMore
        // flag.
        return requestListResult("GET", ApiUrl.CommentUrl.URL_COMMENT_LIST, params, listMapper(Comment.class));
    }

    /**
     * The pictures and the uploaded videos go as JSON lists.
     */
    public <M> Single<BaseResult> addComment(String contentId, String text, List<Image> pictures, List<M> videos) {
        Map<String, String> params = contentParams(contentId);
        params.put(ApiUrl.PARAM_COMMENT_CONTENT, text);
        if (pictures != null) {
            params.put(ApiUrl.PARAM_PICTURES, JsonHelper.toJson(pictures));
        }
        // Videos may be of any type M that JsonHelper can write; as with pictures, a null list
        // omits the param and a non-null one, even empty, is sent.
        if (videos != null) {
            params.put(ApiUrl.PARAM_VIDEOS, JsonHelper.toJson(videos));
        }
        return requestSimpleResult("POST", ApiUrl.CommentUrl.URL_COMMENT_ADD, params);
    }

    public Single<BaseResult> deleteComment(String commentId) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_COMMENT_ID, commentId);
        return requestSimpleResult("POST", ApiUrl.CommentUrl.URL_COMMENT_DELETE, params);
    }

    public Single<BaseResult> likeComment(String commentId, boolean isLike) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_COMMENT_ID, commentId);
        // The comment id alone selects the comment; isLike picks the like path or its removal
        // path.
        return requestSimpleResult("POST", isLike ? ApiUrl.LikeUrl.URL_COMMENT_LIKE : ApiUrl.LikeUrl.URL_COMMENT_LIKE_REMOVE,
                params);
    }
}
