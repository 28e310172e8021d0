/*
 * Collects the server paths and the request parameter names shared by the network code. Each
 * nested interface groups endpoint paths for one feature, written relative to the host chosen by
 * ApiConstants. The remaining fields name request keys and numeric codes. All are implicitly
 * public static final compile-time constants, so a changed value reaches callers only after they
 * are recompiled. CommonParams holds the keys ApiParamsInterceptor uses to wrap every request into
 * a header and data JSON object.
 */
package com.pt.leo.api;

/**
 * @Description Cray接口相关定义
 */
public interface ApiUrl {


    /**
     * Path for checking the latest app version.
     */
    interface UpdateUrl {
        /**
         * APK升级接口
         */
        String URL_UPDATE_APK = "/version/getLatestNewVersion";
    }

    /**
     * Topic paths: follow and unfollow live under "/user", while lookups and group listings live
     * under "/topic".
     */
    interface TopicUrl {
        /**
         * 话题详情接口
         */
        String URL_TOPIC_DETAIL = "/topic/detail";

        /**
         * 热门话题接口
         */
        String URL_HOT_TOPIC = "/topic/hotTopic";

        /**
         * 我的关注话题
         */
        String URL_MY_FOLLOW_TOPIC = "/user/myTopic";

        /**
         * 取消关注话题
         */
        String URL_TOPIC_CANCEL_FOLLOW = "/user/cancelTopic";

        /**
         * 关注话题
         */
        String URL_TOPIC_FOLLOW = "/user/followTopic";

        /**
         * 话题分组顺序
         **/
        String URL_TOPIC_GROUP = "/topic/topicGroup";
        /**
         * 根据话题分组获取话题列表
         **/
        String URL_TOPIC_LIST_BY_GROUP = "/topic/getTopicByGroupId";
    }


    /**
     * Most user paths start with "/user". The follow and fan paths use the longer
     * "/cloud/web-service/follow" prefix.
     */
    interface UserUrl {
        /**
         * 更新用户信息
         */
        String URL_UPDATE_USER_INFO = "/user/updatePersonalInfoV2";

        /**
         * 用户退出登录接口
         */
        String URL_LOGOUT = "/user/logout";

        /**
         * 第三方登录接口
         */
        String URL_THIRD_PART_LOGIN = "/user/thirdPartyLogin";

        /**
         * 用户反馈接口
         */
        String URL_FEEDBACK = "/user/addFeedback";

        /**
         * 用户信息接口
         */
        String URL_MY_PROFILE = "/user/myProfile";

        /**
         * 我的消息接口
         */
        String URL_MY_MESSAGE = "/user/myMessage";

        /**
         * 是否有新消息推送
         */
        String URL_MESSAGE_UNREAD = "/user/remindTag";

        /**
         * 获得用户发布的图片和视频内容列表信息
         */
        String URL_USER_CONTENT = "/user/userContent";

        /**
         * 获得获取用户喜欢列表，可用于判断用户是否给某一个视频"喜欢"
         */
        String URL_USER_LIKE = "/user/userLike";

        /**
         * 获得获取用户评论列表
         */
        String USERINFO_COMMENT = "/user/userComment";

        /**
         * 更新用户关注状态
         */
        String URL_UPDATE_FOLLOW_STATUS = "/cloud/web-service/follow/insertOrUpdate";

        /**
         * 获取用户关注
         */
        String URL_USER_FOLLOW = "/cloud/web-service/follow/getFollowers";

        /**
         * 获取用户粉丝
         */
        String URL_USER_FANS = "/cloud/web-service/follow/getFans";

        /**
         * 获取单个用户信息
         */
        String URL_USER_PROFILE = "/user/userProfile";
    }

    /**
     * Content feed, detail, publishing and history paths. Video, picture and article each have
     * their own list and detail path.
     */
    interface ContentUrl {

        /**
         * 发布图片内容接口
         */
        String URL_PUBLISH_CONTENT = "/content/publishContent";

        /**
         * 根据图片名称获取签名url和上有空间名称的接口
         */
        String URL_PUBLISH_CONTENT_SIGNED = "/content/publishContentParam";

        /**
         * 未登录获取签名url接口
         */
        String URL_PUBLISH_CONTENT_SIGNED_UNLOGIN = "/pic/presignedUrl";

        /**
         * 获取图片列表
         */
        String URL_PICTURE = "/content/pictureList";

        /**
         * 获取视频列表
         */
        String URL_VIDEO = "/content/videoList";

        /**
         * 获取文章列表
         */
        String URL_ARTICLE = "/content/articleList";

        /**
         * 根据ContentId获取视频内容
         */
        String URL_DETAIL_VIDEO = "/content/getVideoInfo";

        /**
         * 根据ContentId获取图片内容
         */
        String URL_DETAIL_PICTURE = "/content/getPictureInfo";

        /**
         * 根据ContentId获取文章内容
         */
        String URL_DETAIL_ARTICLE = "/content/getArticleInfo";

        /**
         * 获取推荐的内容列表接口
         **/
        String URL_RECOMMEND = "/content/recommend";

        /**
         * 获取关注列表内容接口
         **/
        String URL_FOLLOW = "/content/followedContent";

        /**
         * 获取运营位内容列表
         **/
        String URL_YUNYINGWEI = "/content/getContentOperations";

        /**
         * 获取一级话题下的内容列表
         **/
        String URL_FEED_CONTENT_TOPIC = "/content/contentByTopic";

        /**
         * 获取热门关注话题的接口
         **/
        String URL_FOLLOW_RECOMMEND = "/recommend/hotTag";

        /**
         * 获取历史内容
         **/
        String URL_SELECT_HISTORY = "/content/history";

        /**
         * 上报历史内容
         **/
        String URL_REPORT_HISTORY = "/content/reportHistory";

        /**
         * 获取显示的用户内容时获取详细信息
         **/
        String URL_SELECT_DETAIL_HISTORY = "/content/detailHistory";

        /**
         * Posted by FeedHistoryRequest.requestdeleteFeedHistory with no parameters.
         */
        String URL_DELETE_HISTORY = "/content/delHistory";

        /**
         * 作者删除内容
         **/
        String URL_DELETE_CONTENT = "/content/deleteContent";
    }

    /**
     * Like and dislike paths come in add and remove pairs for content, and in a like pair for
     * comments.
     */
    interface LikeUrl {
        /**
         * 给Content点赞
         */
        String URL_CONTENT_LIKE = "/like/content/add";

        /**
         * 给Content取消点赞
         */
        String URL_CONTENT_LIKE_REMOVE = "/like/content/remove";

        /**
         * 给Content踩一下
         */
        String URL_CONTENT_TRAMPLE = "/like/content/dislike";

        /**
         * 给Content取消踩一下
         */
        String URL_CONTENT_TRAMPLE_REMOVE = "/like/content/cancelDislike";

        /**
         * 给Comment点赞
         */
        String URL_COMMENT_LIKE = "/like/comment/add";

        /**
         * 给Comment取消点赞
         */
        String URL_COMMENT_LIKE_REMOVE = "/like/comment/remove";


    }

    /**
     * This path sits directly at the root, without a feature segment.
     */
    interface ShareUrl {
        /**
         * 分享计数
         */
        String URL_SHARE_ADD_COUNT = "/incrShareCount";
    }

    /**
     * Comment paths: top-level comments use add and list, and replies use reply and replyList with
     * their own list.
     */
    interface CommentUrl {
        /**
         * 发评论接口
         */
        String URL_COMMENT_ADD = "/comment/add";

        /**
         * 删除评论接口
         */
        String URL_COMMENT_DELETE = "/comment/delete";

        /**
         * 评论列表接口
         */
        String URL_COMMENT_LIST = "/comment/list";

        /**
         * 回复评论
         */
        String URL_COMMENT_REPLY = "/comment/reply";

        /**
         * 回复列表
         */
        String URL_COMMENT_REPLY_LIST = "/comment/replyList";

        /**
         * 获取神评论列表
         */
        String URL_GOD_COMMENT_FEED = "/comment/getGodCommentFeed";
        /**
         * 获取神评论 关联的帖子详情
         */
        String URL_GOD_COMMENT_FEED_INFOS = "/comment/getGodCommentFeedTab";

    }

    /**
     * Favorite paths for adding, removing and listing.
     */
    interface FavoriteUrl {
        /**
         * 将一个内容加入到收藏
         */
        String URL_FAVORITE_ADD = "/favorite/add";

        /**
         * 从收藏中移除一个内容
         */
        String URL_FAVORITE_REMOVE = "/favorite/remove";

        /**
         * 获取我的收藏
         */
        String URL_FAVOR = "/favorite/list";

    }

    /**
     * Search paths, one for content and one for users.
     */
    interface SearchUrl {
        /**
         * 列表搜索
         */
        String URL_CONTENT_SEARCH = "/search/contentSearch";
        /**
         * 用户搜索
         */
        String URL_USER_SEARCH = "/search/userSearch";
    }

    /**
     * The same path serves both reporting and withdrawing a report.
     */
    interface ReportUrl {
        /**
         * 举报内容与解除举报内容
         */
        String URL_CONTENT_REPORT = "/report/reportContent";
        /**
         * 举报用户与解除举报用户
         */
        String URL_USER_REPORT = "/report/reportUser";
    }

    /**
     * Keys used by ApiParamsInterceptor.createRequestJson to build the wrapping JSON.
     */
    interface CommonParams {
        /**
         * Used twice: as the name of the query or form field carrying the JSON, and as the key of
         * the inner parameter object.
         */
        String PARAM_DATA = "data";
        /**
         * Key of the object holding the token, device and app fields added to every rewritten
         * request.
         */
        String PARAM_HEADER = "header";
        /**
         * Filled from ApiConstants.APK_CHANNEL.
         */
        String PARAM_APK_CHANNEL = "apkChannel";
        /**
         * Filled with the app's versionName.
         */
        String PARAM_APK_VERSION = "apkVersion";
        /**
         * Filled from DeviceUtil.getDeviceIdByMd5.
         */
        String PARAM_IMEI_MD5 = "imeiMd5";
        /**
         * Sent as "" when no user token is stored.
         */
        String PARAM_TOKEN = "token";
        /**
         * Filled from DeviceUtil.getUtdid.
         */
        String PARAM_DEVICE_ID = "deviceId"; // UTDID
    }

    /**
     * Wire name of the page-number request key.
     */
    String PARAM_PAGE_NUM = "pageNum";

    String PARAM_AFTER = "after";

    /* -------- Content相关 -------- */
	int CONTENT_TYPE_VIDEO = 0;
    /**
     * Content type codes: video is 0, picture is 1 and article is 2. They must match what the
     * server returns.
     */
    int CONTENT_TYPE_PICTURE = 1;
    int CONTENT_TYPE_ARTICLE = 2;

    String PARAM_COVER_LINK = "coverLink";
    String PARAM_VIDEOS = "videos";
    String PARAM_ACCESS_TOKEN = "accessToken";
    /**
     * Same wire name as PARAM_PICTURE_PRE_SIGNS_PICTURE_TYPE below, so the two constants are
     * interchangeable on the wire.
     */
    String PARAM_CONTENT_TYPE = "contentType";
    /**
     * Same wire name as PARAM_PICTURE_PRE_SIGNS_OBJECT_NAME.
     */
    String PARAM_OBJECT_NAME = "objectName";
    String PARAM_DURATION = "duration";
    String PARAM_HEIGHT = "height";
    String PARAM_WIDTH = "width";
    /**
     * Written in snake case, unlike the other keys; the exact spelling is what is sent.
     */
    String PARAM_IS_GIF = "is_gif";
    String PARAM_DESC = "desc";
    String PARAM_PICTURES = "pictures";

    String PARAM_PICTURE_MIME_TYPE = "pictureType";
    /**
     * The "objectName" and "contentType" keys below are nested inside entries of this key.
     */
    String PARAM_PICTURE_PRE_SIGNS = "picturePreSigns";
    String PARAM_PICTURE_PRE_SIGNS_OBJECT_NAME = "objectName";
    String PARAM_PICTURE_PRE_SIGNS_PICTURE_TYPE = "contentType";
    /**
     * Selects the kind of service a presigned upload URL is requested for.
     */
    String PARAM_PRE_SIGNS_TYPE = "wsServiceType";
    /**
     * FeedHistoryRequest puts FeedHistory.toJson output here when fetching history details.
     */
    String PARAM_HISTORY_CONTENT_IDS = "items";
    /**
     * FeedHistoryRequest puts the buffered history batch here when reporting.
     */
    String PARAM_HISTORY_CONTENT_REPORT = "history";

    /* -------- Comment相关 -------- */
    String PARAM_COMMENT_CONTENT = "commentContent";
    /**
     * Wire name of the comment id request key.
     */
    String PARAM_COMMENT_ID = "commentId";
    /**
     * Wire name of the top-comment id request key.
     */
    String PARAM_COMMENT_TOP_ID = "topCommentId";
    /**
     * Target content id key for report requests.
     */
    String PARAM_REPORT_CONTENT_ID = "destContentId";

    /* -------- Report相关 -------- */
    String PARAM_REPORT_TYPE = "reasonType";
    /**
     * Same wire name as PARAM_DEST_USER_ID.
     */
    String PARAM_REPORT_USER_ID = "destUserId";

    /**
     * Wire name of the content id request key.
     */
    String PARAM_CONTENT_ID = "contentId";

    /* -------- User相关 --------*/
    String PARAM_TOPIC_ID = "topicId";
    /**
     * Wire name of the topic group id key.
     */
    String PARAM_TOPIC_GROUP_ID = "groupId";
    /**
     * Wire name of the recommendation type key.
     */
    String PARAM_TOPIC_RECOMMENDED = "recType";

    /**
     * Wire name of the new status key.
     */
    String PARAM_NEW_STATUS = "newStatus";
    /**
     * Since parameters travel in one map, this and PARAM_REPORT_USER_ID cannot carry different
     * values in the same request.
     */
    String PARAM_DEST_USER_ID = "destUserId";
    /**
     * Wire name of the feedback contact key.
     */
    String PARAM_FEEDBACK_CONTACT = "contactMethod";
    /**
     * Wire name of the feedback text key.
     */
    String PARAM_FEEDBACK_CONTENT = "content";
    /**
     * Wire name of the feedback image URL key.
     */
    String PARAM_FEEDBACK_IMG_URL = "imgUrl";

    /**
     * Wire name of the message event type key.
     */
    String PARAM_MESSAGE_EVENT_TYPE = "eventType";
    /**
     * Wire name of the feed detail entrance type key.
     */
    String PARAM_FEED_DETAIL_ENTRANCE_TYPE = "feedDetailEntranceType";

    /* -------- 第三方登录相关 -------- */
    String PARAM_HEAD_URL = "headUrl";
    /**
     * Wire name of the nickname key.
     */
    String PARAM_NICK_NAME = "nickname";
    /**
     * Wire name of the OAuth key.
     */
    String PARAM_OAUTH_KEY = "oauthKey";
    /**
     * Same wire name as PARAM_TYPE, so only one of them can be set in a request's parameter map.
     */
    String PARAM_OAUTH_TYPE = "type";
    /**
     * Wire name of the open id key.
     */
    String PARAM_OPEN_ID = "openId";
    /**
     * Wire name of the profile key.
     */
    String PARAM_PROFILE = "profile";

    /**
     * Wire name of the receiving user id key.
     */
    String PARAM_RECEIVE_UID = "receiveUid";
    /**
     * Wire name of the sex key.
     */
    String PARAM_SEX = "sex";
    /**
     * Wire name of the general type key.
     */
    String PARAM_TYPE = "type";
    /**
     * Wire name of the query key.
     */
    String PARAM_QUERY = "query";
}
