package com.pt.leo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Image;
import com.pt.leo.loginentry.AuthorizeActivity;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.CommentReplyFragment;
import com.pt.leo.ui.FeedDetailActivity;
import com.pt.leo.ui.FeedbackActivity;
import com.pt.leo.ui.MessageActivity;
import com.pt.leo.ui.SettingsActivity;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.UserCenterEditActivity;
import com.pt.leo.ui.WebViewActivity;
import com.pt.leo.ui.activity.FeedHistoryActivity;
import com.pt.leo.ui.activity.GodCommentFeedActivity;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.imageviewer.ImageViewerActivity;
import com.pt.leo.util.MyLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import me.leo.ui.widget.dialog.TipToast;

public class NavigationHelper {
    private static final String TAG = "NavigationHelper";

    /**
     * Passes a null animation tag, so "video_animation_tag" holds null.
     */
    public static Bundle createDetailFragmentArgs(FeedItem item, String comment2TopId) {
        return createDetailFragmentArgs(item, comment2TopId, null);
    }

    /**
     * item is dereferenced for id and entranceType, so a null item throws NullPointerException
     * here even though getDetailUrl accepts null. The keys written here are the ones the detail
     * screen reads back.
     */
    public static Bundle createDetailFragmentArgs(FeedItem item, String comment2TopId, String videoAnimationTag) {
        Bundle args = new Bundle();
        args.putParcelable("feed_item", item);
        args.putString("content_id", item.id);
        args.putString("param_url", getDetailUrl(item));
        args.putInt("feedDetailEntranceType", item.entranceType);
        // A null comment2TopId is stored as a null value under the key, not left out.
        args.putString("comment2_top_id", comment2TopId);
        args.putString("video_animation_tag", videoAnimationTag);
        return args;
    }

    /**
     * contentType only selects the endpoint. No feed_item or feedDetailEntranceType is stored, so
     * the detail screen has just the id.
     */
    public static Bundle createDetailFragmentArgs(String contentId, int contentType) {
        Bundle args = new Bundle();
        args.putString("content_id", contentId);
        args.putString("param_url", getDetailUrl(contentType));
        return args;
    }

    public static Bundle createCommentReplyFragmentArgs(int entranceType, String topId, Comment item) {
        Bundle args = new Bundle();
        args.putInt("feedDetailEntranceType", entranceType);
        // The top id is stored only when non-empty, so a reader sees the key missing, not an empty
        // string.
        if (!TextUtils.isEmpty(topId)) {
            args.putString("comment2_top_id", topId);
        }
        // Stores a new Comment built from item, not the caller's object.
        args.putParcelable("comment_item", new Comment(item));
        return args;
    }

    /**
     * Checks run in order article, picture, video, so an item with several infos set gets the
     * article path. A null item, or one with none set, also falls back to
     * "/content/getArticleInfo".
     */
    public static String getDetailUrl(FeedItem item) {
        if (item != null) {
            if (item.articleInfo != null) {
                return "/content/getArticleInfo";
            } else if (item.pictureInfo != null) {
                return "/content/getPictureInfo";
            } else if (item.videoInfo != null) {
                return "/content/getVideoInfo";
            }
        }
        return "/content/getArticleInfo";
    }

    public static void startImageViewerActivity(Activity context, int startPosition, ArrayList<Image> imageList, View sourceView) {
        ImageViewerActivity.showImageViewer(context, imageList, startPosition, sourceView);
    }

    public static void startContentDetailActivity(Context context, FeedItem feedItem) {
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtras(createDetailFragmentArgs(feedItem, null));
        intent.putExtra("back_home", false);
        context.startActivity(intent);
    }

    public static void startContentDetailActivityFromMsg(Context context, FeedItem feedItem, String comment2TopId) {
        Intent intent = new Intent(context, FeedDetailActivity.class);
        // The args put a null "comment2_top_id". The putExtra below runs after putExtras, so it
        // replaces that null with the caller's value.
        intent.putExtras(createDetailFragmentArgs(feedItem, null));
        intent.putExtra("back_home", false);
        intent.putExtra("comment2_top_id", comment2TopId);
        context.startActivity(intent);
    }

    public static void startUserInfoActivity(Context context, String userId) {
        startUserInfoActivity(context, userId, "content");
    }

    public static void startUserInfoActivity(Context context, String userId, String tag) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Uri uri = new Uri.Builder().scheme("leo")
                .authority("ui")
                .appendPath("user")
                .appendPath("profile")
                .appendPath(userId)
                .appendPath(tag).build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void startUserInfoFavorite(Context context, String userId) {
        startUserInfoActivity(context, userId, "favorite");
    }

    public static void startUserInfoComment(Context context, String userId) {
        startUserInfoActivity(context, userId, "comment");
    }

    public static void startUserInfoContent(Context context, String userId) {
        startUserInfoActivity(context, userId, "content");
    }

    public static void startFansActivity(Context context, String userId) {
        // The login check runs before the id check, so a logged-out user gets the login hint even
        // when userId is empty.
        if (NavigationHelper.checkLogin(context)) {
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            Uri uri = new Uri.Builder().scheme("leo")
                    .authority("ui")
                    .appendPath("user")
                    .appendPath("fans")
                    .appendPath(userId)
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    public static void startFollowActivity(Context context, String userId) {
        if (NavigationHelper.checkLogin(context)) {
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            Uri uri = new Uri.Builder().scheme("leo")
                    .authority("ui")
                    .appendPath("user")
                    .appendPath("follow")
                    .appendPath(userId)
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * Uses the id-only args, so the detail screen gets no feed_item and no entrance type.
     */
    public static void startContentDetailActivity(Context context, String contentId, int contentType) {
        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtras(createDetailFragmentArgs(contentId, contentType));
        intent.putExtra("back_home", false);
        context.startActivity(intent);
    }

    public static void showCommentReplyFragment(BaseActivity activity, int entranceType, String topId, Comment comment) {
        CommentReplyFragment fragment = new CommentReplyFragment();
        fragment.setArguments(createCommentReplyFragmentArgs(entranceType, topId, comment));
        activity.start(fragment);
    }

    /**
     * The overload below leaves "type" absent, so the receiving activity falls back to whatever it
     * reads by default.
     */
    public static void showGodCommentFeedActivity(Context context, int type) {
        Intent intent = new Intent(context, GodCommentFeedActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void showGodCommentFeedActivity(Context context) {
        context.startActivity(new Intent(context, GodCommentFeedActivity.class));
    }

    public static void startMessageActivity(Context context) {
        if (NavigationHelper.checkLogin(context)) {
            context.startActivity(new Intent(context, MessageActivity.class));
        }
    }

    public static void startSettingsActivity(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    public static void startFeedbackActivity(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    public static void startEditUserCenterActivity(Context context) {
        context.startActivity(new Intent(context, UserCenterEditActivity.class));
    }

    /**
     * Logged-in means a non-empty stored token. On false the hint is already shown, so callers
     * only need to skip their navigation.
     */
    public static boolean checkLogin(Context context) {
        if (TextUtils.isEmpty(UserSelfRepository.getInstance().getUserToken())) {
            showNeedLoginHint(context);
            return false;
        }
        return true;
    }

    /**
     * 跳转到应用商店
     *
     * @param context 上下文
     */
    public static void jumpToAppStore(Context context, String appPackageName) {
        // appPackageName is concatenated without encoding. FLAG_ACTIVITY_NEW_TASK lets this start
        // from a non-Activity context.
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转到应用商店中应用评价页面，并自动返回海蝻子详情页面
     *
     * @param context context
     */
    public static void jumpToMarketCommentPage(Context context) {
        // Uses a fixed package id in the URI, not context.getPackageName().
        Uri uri = Uri.parse("mimarket://comments?id=com.pt.leo.haipi&back=true");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only shows the need-login hint.
     */
    public static void showNeedLoginHint(Context context) {
        TipToast tipToast = TipToast.makeText(context, context.getResources().getString(R.string.need_login_hint), Toast.LENGTH_LONG);
        tipToast.show();
    }

    /**
     * Each branch checks for the needed app first. If it is missing, the branch returns after
     * showing a hint and opening its store page. Login type 1 sends a SendAuth request through the
     * IWXAPI SDK. Types 2 and 3 open AuthorizeActivity with login_type set. Any other value does
     * nothing.
     */
    public static void startLoginByThirdPart(Context context, int loginType) {
        switch (loginType) {
            case 1:
                // The API is created and registered before the install check, so these calls
                // happen even when the branch then redirects to the store.
                IWXAPI api = WXAPIFactory.createWXAPI(App.getContext(), "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                if (NavigationHelper.ifNeedJumpToAppStore(context, "com.tencent.mm")) {
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                api.sendReq(req);
                break;
            case 2:
                if (NavigationHelper.ifNeedJumpToAppStore(context, "com.tencent.mobileqq")) {
                    return;
                }
                Intent intent = new Intent(context, AuthorizeActivity.class);
                intent.putExtra("login_type", 2);
                context.startActivity(intent);
                break;
            case 3:
                if (NavigationHelper.ifNeedJumpToAppStore(context, "com.sina.weibo")) {
                    return;
                }
                Intent intent1 = new Intent(context, AuthorizeActivity.class);
                intent1.putExtra("login_type", 3);
                context.startActivity(intent1);
                break;
        }
    }

    public static void startWebViewActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("param_url", url);
        intent.putExtra("param_title", title);
        context.startActivity(intent);
    }

    public static void startConventionActivity(Context context) {
        // Opens the fixed convention page in WebViewActivity, titled with the R.string.convention
        // text.
        startWebViewActivity(context, "https://app.example/convention", context.getString(R.string.convention));
    }

    public static void startPrivationActivity(Context context) {
        // Same as above for the privation page and its string title.
        startWebViewActivity(context, "https://app.example/privation", context.getString(R.string.privation));
    }

    public static void startMainActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void startFeedHistoryActivity(Context context) {
        context.startActivity(new Intent(context, FeedHistoryActivity.class));
    }

    /**
     * Returns true once it has already shown the hint and launched the store, telling the caller
     * to stop its own flow.
     */
    public static boolean ifNeedJumpToAppStore(Context context, String packageName) {
        if (!appIsInstalled(context, packageName)) {
            ToastHelper.show(context, R.string.third_part_app_install_hint, Toast.LENGTH_LONG);
            jumpToAppStore(context, packageName);
            return true;
        } else {
            return false;
        }
    }

    private static boolean appIsInstalled(Context context, String packageName) {
        PackageInfo info = null;
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. info then
            // stays null and the method returns false.
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null;
    }

    public static void startTopicDetail(Context context, String topicId, String topicName) {
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        Uri uri = new Uri.Builder().scheme("leo")
                .authority("ui")
                .appendPath("topic")
                .appendPath("detail")
                .appendPath(topicId)
                .appendQueryParameter("source", topicName)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void startActivityFromUri(Context context, String uriStr) {
        MyLog.d(TAG, "startActivityFromUri, uri is " + uriStr);
        // Null or empty strings are ignored. Parse or start failures, such as no activity
        // resolving the URI, are caught and only logged.
        if (!TextUtils.isEmpty(uriStr)) {
            try {
                // No setPackage here, so the URI may resolve to any app's handler, not just this
                // one.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uriStr));
                context.startActivity(intent);
            } catch (Exception e) {
                MyLog.e(TAG, "startActivityFromUri error " + uriStr);
            }
        }
    }

    public static void startTopicListFragment(Context context) {
        // A fixed route to the discovery_topic tab of the main screen, with no parameters.
        Uri uri = new Uri.Builder().scheme("leo")
                .authority("ui")
                .appendPath("main")
                .appendPath("discovery")
                .appendPath("discovery_topic")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static String getDetailUrl(int contentType) {
        // Unknown or unset type codes fall back to the article endpoint, the same default as the
        // FeedItem overload.
        switch (contentType) {
            case ApiUrl.CONTENT_TYPE_VIDEO:
                return "/content/getVideoInfo";
            case ApiUrl.CONTENT_TYPE_PICTURE:
                return "/content/getPictureInfo";
            case ApiUrl.CONTENT_TYPE_ARTICLE:
                return "/content/getArticleInfo";
            default:
                return "/content/getArticleInfo";
        }
    }
}
