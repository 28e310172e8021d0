package com.pt.leo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pt.leo.AppTestBase;
import com.pt.leo.NavigationHelper;
import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.FeedDetailRequest;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.FeedDetailActivity;
import com.pt.leo.ui.activity.MainActivity;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.FeedItemModel;
import com.pt.leo.ui.loader.FeedListLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class FeedDetailTest extends AppTestBase {
    /**
     * Path of the item-info endpoint; fetch reads items through it, and the deep link passes it as
     * param_url.
     */
    private static final String ARTICLE = "/content/getArticleInfo";

    @Test // a picture, a video and an article open from their ids with their content and comments
    public void pictureVideoAndArticleOpenWithContentAndComments() {
        // Each row holds id, type, a text the content shows, and its first comment, or null when
        // the empty-comment string is expected instead.
        String[][] items = {{"c2", "1", "Rex at the beach", "Good boy Rex"},
                {"c1", "0", "My cat tries to jump on the shelf", "Ha, almost made it!"},
                {"c3", "2", "Noodles in ten minutes", null}};
        for (String[] c : items) {
            Activity a = open(host -> NavigationHelper.startContentDetailActivity(host, c[0], Integer.parseInt(c[1])));
            String comment = c[3] != null ? c[3] : a.getString(R.string.empty_comment);
            waitFor(c[0], () -> shows(a, c[2]));
            RecyclerView list = a.findViewById(R.id.recycler_list);
            waitFor(c[0] + "'s comments", () -> {
                // Comments sit below the content, so each poll scrolls to the last position until
                // the comment is laid out and shown.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return shows(a, comment);
            });
        }
    }

    @Test // like, favourite and report of another's item reach the stand-in and show their results
    public void likeFavouriteAndReportReachTheStandIn() {
        // The item is published as Carol and the test logs in as the tester afterwards, so the
        // like, favourite and report come from someone other than the owner.
        FeedItem item = publish("seed-carol", "Carol");
        login();
        Activity a = open(host -> NavigationHelper.startContentDetailActivity(host, item));
        TextView like = a.findViewById(R.id.detail_like);
        String before = like.getText().toString();
        like.performClick();
        // likeCount must be exactly 1, which holds because the item was just published and this
        // click is its only like.
        waitFor("the like on the stand-in", () -> fetch(item).isLike && fetch(item).likeCount == 1);
        assertNotEquals(before, like.getText().toString());

        // Sheet entries are found by their Integer tag; the toast or dialog asserted after each
        // click shows which action that tag picks.
        sheetItem(a, 2).performClick();
        assertEquals(a.getString(R.string.favor_add_success_hint), ShadowToast.getTextOfLatestToast());
        waitFor("the favourite on the stand-in", () -> fetch(item).isFavorite);

        sheetItem(a, 5).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.report_reasons)).getChildAt(0).performClick();
        waitFor("the report's answer", () -> a.getString(R.string.detail_report_success)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test // one's own item is deleted after confirming: it leaves the feed list and the page closes
    public void ownItemDeletedAfterConfirmingLeavesTheListsAndClosesThePage() {
        // This logs in as the test user with an own item, and that user stays logged in, so the
        // sheet shown later belongs to the owner.
        FeedItem item = publish("test-openid", "Tester");
        FeedListRepository list = FeedListRepository.getInstance(ApiUrl.ContentUrl.URL_ARTICLE, null);
        // A one-element array lets the observer lambda keep the latest list, since a lambda cannot
        // assign to a local.
        List<BaseItemModel>[] shown = new List[1];
        new FeedListLoader(list).getDataLiveData().observeForever(models -> shown[0] = models);
        list.refresh();
        waitFor("the item in the list", () -> shown[0] != null && shows(shown[0], item.id));
        Activity a = open(host -> NavigationHelper.startContentDetailActivity(host, item.id, 2));
        waitFor("the item", () -> shows(a, item.articleInfo.content));
        sheetItem(a, 6).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_confirm).performClick();
        waitFor("the page to close", a::isFinishing);
        assertEquals(2, fetch(item).status);
        waitFor("the item to leave the list", () -> !shows(shown[0], item.id));
    }

    @Test // an id-only deep link opens the item; closing it returns to the main screen (back_home defaults to true)
    public void deepLinkOpensTheItemAndBackReturnsHome() {
        // The link carries only content_id and param_url; the manifest's intent filters must first
        // resolve it to the detail activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("leo://ui/detail?content_id=c3&param_url=" + ARTICLE));
        assertEquals(FeedDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        // setClass keeps the link's action and data but makes the intent explicit for building the
        // activity.
        Activity a = open(link.setClass(RuntimeEnvironment.getApplication(), FeedDetailActivity.class));
        waitFor("the article", () -> shows(a, "Noodles in ten minutes"));
        a.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(a.isFinishing());
        // Leaving the page starts the main screen, because back_home is absent from the link.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().visible().get();
    }

    private static Activity open(Consumer<Activity> start) {
        // A bare Activity hosts the navigation helper as it runs in the app; the intent it started
        // is taken from its shadow and built into the detail page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        return open(shadowOf(host).getNextStartedActivity());
    }

    private static FeedItem publish(String openId, String name) {
        UserSelfRepository.getInstance().thirdPartyLogin(openId, name, "", 2).blockingGet();
        Map<String, String> params = new HashMap<>();
        params.put(ApiUrl.PARAM_CONTENT_TYPE, "2");
        params.put(ApiUrl.PARAM_DESC, name + "'s note " + System.nanoTime());
        return new BaseRequest().requestSimpleResult("POST", ApiUrl.ContentUrl.URL_PUBLISH_CONTENT, params,
                FeedItem.class).blockingGet().data;
    }

    private static FeedItem fetch(FeedItem item) {
        return new FeedDetailRequest().requestFeedItem(ARTICLE, item.id).blockingGet().data;
    }

    private static boolean shows(List<BaseItemModel> models, String id) {
        // Matches by id among feed-item models only; other model kinds in the list are skipped.
        return models.stream().anyMatch(m -> m instanceof FeedItemModel && ((FeedItemModel) m).feedItem.id.equals(id));
    }

    private static View sheetItem(Activity a, int tag) {
        // Opens the more sheet on every call, so each lookup searches a freshly shown sheet;
        // comparing through Integer.valueOf means views with no tag, or a tag that is not an
        // Integer, never match.
        a.findViewById(R.id.appbar_more_icon_view).performClick();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> Integer.valueOf(tag).equals(v.getTag()));
    }

    private static boolean shows(Activity a, String text) {
        // Matches shown text views whose text contains the given string, so a partial match is
        // enough.
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().contains(text)) != null;
    }
}
