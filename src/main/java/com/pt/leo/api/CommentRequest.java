/*
 * Builds the param maps for listing and posting replies and hands them to BaseRequest; the list
 * call parses into DataList pages, the reply call into a single Comment. Both return cold Singles
 * that send nothing until subscribed.
 */
package com.pt.leo.api;

import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.Image;
import com.pt.leo.api.model.Video;
import com.pt.leo.util.JsonHelper;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reply requests of a comment: its replies page by page, and a new reply.
 */
public class CommentRequest extends BaseRequest {

    /**
     * One page (from 1) of the replies under the first-level comment commentId.
     */
    public Single<BaseResult<DataList<Comment>>> requestReplies(String commentId, int pageNum) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_COMMENT_ID, commentId);
        // The page number goes out as its decimal text, e.g. page 2 as "2".
        params.put(ApiUrl.PARAM_PAGE_NUM, String.valueOf(pageNum));
        return requestListResult("GET", ApiUrl.CommentUrl.URL_COMMENT_REPLY_LIST, params, listMapper(Comment.class));
    }

    /**
     * Replies to commentId (under the first-level comment topCommentId) with text and the
     * uploaded pictures or videos (either may be null).
     */
    public Single<BaseResult<Comment>> reply(String commentId, String topCommentId, String text,
                                             List<Image> pictures, List<Video> videos) {
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_COMMENT_ID, commentId);
        params.put(ApiUrl.PARAM_COMMENT_TOP_ID, topCommentId);
        params.put(ApiUrl.PARAM_COMMENT_CONTENT, text);
        // A null list leaves the param out entirely, while a non-null list, even an empty one, is
        // sent as JSON text.
        if (pictures != null) {
            params.put(ApiUrl.PARAM_PICTURES, JsonHelper.toJson(pictures));
        }
        if (videos != null) {
            params.put(ApiUrl.PARAM_VIDEOS, JsonHelper.toJson(videos));
        }
        // The reply's data is read as a Comment; fields it does not declare are skipped through
        // its ignoreUnknown annotation.
        return requestSimpleResult("POST", ApiUrl.CommentUrl.URL_COMMENT_REPLY, params, Comment.class);
    }
}
