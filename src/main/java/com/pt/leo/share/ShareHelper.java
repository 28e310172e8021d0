/*
 * Builds the share sheet for a feed item and carries out the chosen action: sharing a web link to
 * WeChat, WeChat Moments, QQ or Qzone, toggling the favorite, reporting, or deleting the item.
 * shareWebUrl reads the favorite status and whether the current user is the author when it builds
 * the sheet, then its click listener switches on each item's tag. Favorite and delete go through
 * the caller's ShareCallBackListener, which must be non-null, while sharing goes through
 * beginShare and the share SDK's UMShareListener. init sets the WeChat and QQ keys in the SDK's
 * PlatformConfig.
 */
package com.pt.leo.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.analytics.AnalyticsAgent;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.Share;
import com.pt.leo.repository.FeedItemRepository;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.ToastHelper;
import com.pt.leo.ui.view.ReportViewHelper;
import com.pt.leo.ui.widget.ConfirmationLayout;
import com.pt.leo.ui.widget.MyQMUIBottomSheet;
import com.pt.leo.util.ResponseHelper;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ShareHelper {

    private static final String TAG = "ShareHelper";

    public static void init(Context applicationContext) {
        //微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
    }

    public static void shareWebUrl(Activity activity, FeedItem feedItem, final UMShareListener shareListener, final ShareCallBackListener callBackListener) {
        final Share share = feedItem.share;
        final String id = feedItem.id;
        // feedItem.author must be non-null, since its userId is read before the sheet opens.
        final String authorId = feedItem.author.userId;
        // Taken once here, so it sets only the favorite item's icon and label.
        boolean isFavored = checkStatus(callBackListener);
        Resources resources = activity.getResources();
        MyQMUIBottomSheet.BottomGridSheetBuilder sheetBuilder = new MyQMUIBottomSheet.BottomGridSheetBuilder(activity);
        // The third argument of addItem is the tag the click handler switches on: 1 WeChat chat, 0
        // Moments, 3 QQ, 4 Qzone, 2 favorite, 5 report, 6 delete.
        sheetBuilder.setItemTextColor(R.color.black_50_transparent)
                .addItem(R.drawable.ic_share_wechat, resources.getString(R.string.wechat), 1, 0)
                .addItem(R.drawable.ic_share_moments, resources.getString(R.string.wechat_friends), 0, 0)
                .addItem(R.drawable.ic_share_qq, resources.getString(R.string.qq), 3, 0)
                .addItem(R.drawable.ic_share_qzone, resources.getString(R.string.qq_space), 4, 0)
                .addItem(isFavored ? R.drawable.ic_share_favor : R.drawable.ic_share_unfavor, resources.getString(isFavored ? R.string.remove_favor : R.string.favor), 2, 1);
        // The author sees a delete item with tag 6; anyone else sees a report item with tag 5,
        // never both.
        if (!UserSelfRepository.getInstance().isUserSelf(authorId)) {
            sheetBuilder
                    .addItem(R.drawable.ic_share_report, resources.getString(R.string.report), 5, 1);
        } else {
            sheetBuilder
                    .addItem(R.drawable.ic_share_delete, resources.getString(R.string.delete), 6, 1);
        }
        sheetBuilder.setButtonText(activity.getResources().getText(R.string.cancel))
                .setOnSheetItemClickListener(new MyQMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(MyQMUIBottomSheet dialog, View itemView) {
                        // The sheet closes before any action, so it also closes when a login check
                        // below fails.
                        dialog.dismiss();
                        int tag = (int) itemView.getTag();
                        switch (tag) {
                            case 0:
                                beginShare(share, activity, shareListener, SHARE_MEDIA.WEIXIN_CIRCLE);
                                break;
                            case 1:
                                beginShare(share, activity, shareListener, SHARE_MEDIA.WEIXIN);
                                break;
                            case 2:
                                // Favorite, report and delete run only when
                                // NavigationHelper.checkLogin returns true; the share items skip
                                // that check.
                                if (NavigationHelper.checkLogin(activity)) {
                                    // Uses the current status, not isFavored captured when the sheet
                                    // was built.
                                    if (callBackListener.checkFavorStatus()) {
                                        // The hint toast is shown before updateFavorStatus is
                                        // called, whatever that call then does.
                                        ToastHelper.show(activity, R.string.favor_remove_success_hint, Toast.LENGTH_LONG);
                                        callBackListener.updateFavorStatus(false);
                                    } else {
                                        ToastHelper.show(activity, R.string.favor_add_success_hint, Toast.LENGTH_LONG);
                                        callBackListener.updateFavorStatus(true);
                                    }
                                }
                                break;
                            case 3:
                                beginShare(share, activity, shareListener, SHARE_MEDIA.QQ);
                                break;
                            case 4:
                                beginShare(share, activity, shareListener, SHARE_MEDIA.QZONE);
                                break;
                            case 5:
                                if (NavigationHelper.checkLogin(activity)) {
                                    new ReportViewHelper(activity, id, 1).show();
                                }
                                break;
                            case 6:
                                if (NavigationHelper.checkLogin(activity)) {
                                    // The item's type is passed along so the delete request is
                                    // built for that kind of content.
                                    showDeleteDialog(activity, callBackListener, id, feedItem.getType());
                                }
                                break;

                            default:
                                break;

                        }
                    }
                }).build().show();
    }

    /**
     * Deletes the item only after the user confirms in a ConfirmationLayout; cancelling sends no
     * request.
     */
    private static void showDeleteDialog(Context context, ShareCallBackListener callBackListener, String id, int type) {
        ConfirmationLayout layout = new ConfirmationLayout(context);
        layout.show(new ConfirmationLayout.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The request runs on the io scheduler and its result is observed on
                            // the main thread, so the toasts and the callback run on the UI
                            // thread.
                            FeedItemRepository.createInstance("/content/deleteContent", id)
                                    .deleteContent(type)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(result -> {
                                        if (ResponseHelper.checkSuccessAuto(result)) {
                                            ToastHelper.show(context, R.string.article_deleted, Toast.LENGTH_SHORT);
                                            // DELETE_CONTENT reaches the listener only after a
                                            // successful response.
                                            callBackListener.clickCallBack(ShareCallBackListener.DELETE_CONTENT);
                                        } else {
                                            // An unsuccessful response and a thrown error show the
                                            // same network-error toast; only the error is logged.
                                            ToastHelper.show(context, R.string.empty_network_error, Toast.LENGTH_SHORT);
                                        }
                                    }, throwable -> {
                                        ToastHelper.show(context, R.string.empty_network_error, Toast.LENGTH_SHORT);
                                        Log.e(TAG, "deleteContent error", throwable);
                                    });
                        }
                    },
                context.getResources().getString(R.string.confirm),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.article_deleted_confirm));
    }

    /**
     * A user with an empty or missing token counts as not favored, whatever checkFavorStatus would
     * return, so the sheet then shows the plain favor item.
     */
    private static boolean checkStatus(ShareCallBackListener callBackListener) {
        boolean isLogin = !TextUtils.isEmpty(UserSelfRepository.getInstance().getUserToken());
        return isLogin && callBackListener.checkFavorStatus();
    }


    /**
     * Shares share.url as a web card with share.title as both text and card title, share.subtitle
     * as description and share.thumb as thumbnail.
     */
    public static void beginShare(Share share, Activity activity, UMShareListener shareListener, SHARE_MEDIA platform) {
        Uri uri = Uri.parse(share.url);
        // Appends a ref query parameter holding the platform's string form, keeping any query
        // already on the URL, so each platform's visits can be told apart.
        String newUrl = uri.buildUpon().appendQueryParameter("ref", String.valueOf(platform)).build().toString();
        UMWeb web = new UMWeb(newUrl);
        web.setTitle(share.title);
        web.setDescription(share.subtitle);
        web.setThumb(new UMImage(activity, share.thumb));
        new ShareAction(activity).withText(share.title).withMedia(web).setPlatform(platform).setCallback(shareListener).share();
        // Logged right after share() is called, without waiting for shareListener, so it counts
        // attempts rather than completed shares.
        AnalyticsAgent.onEvent(activity.getApplicationContext(), "share", "share_" + platform);
    }


    /**
     * Supplied by the caller of shareWebUrl: reports and updates the item's favorite status and
     * hears about completed actions.
     */
    public interface ShareCallBackListener {
        /**
         * The only value passed to clickCallBack here, sent after the item is deleted.
         */
        int DELETE_CONTENT = 1;

        boolean checkFavorStatus();

        void updateFavorStatus(boolean newStatus);

        void clickCallBack(int type);

    }
}
