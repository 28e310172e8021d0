/*
 * Hosts a feed fragment whose repository loads the feed URL, with an optional type. It then
 * replaces every item on each page with the item returned by a second, per-item request. The type
 * comes from the intent extra through the fragment arguments, and 0 means no type parameter. For
 * type 0 the repository starts out holding the list cached by GodCommentRepository. The fragment
 * shows that list at once and then loads the feed again.
 */
package com.pt.leo.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pt.leo.R;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.repository.GodCommentRepository;
import com.pt.leo.ui.base.BaseSwipeBackActivity;
import com.pt.leo.ui.fragment.FeedListFragment;
import com.pt.leo.ui.loader.FeedListLoader;
import com.pt.leo.ui.loader.ItemModelLoader;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The god-comment feed: the posts with a god comment (/comment/getGodCommentFeed, of the god
 * type in the optional int extra "type"), each shown with its god comment
 * (/comment/getGodCommentFeedTab). It opens on the list prefetched at start-up.
 */
public class GodCommentFeedActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_god_comment_feed);
        ((TextView) findViewById(R.id.title)).setText(R.string.feed_god_comment_chart);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        if (findFragment(GodCommentFeedFragment.class) == null) {
            GodCommentFeedFragment fragment = new GodCommentFeedFragment();
            Bundle args = new Bundle();
            args.putString("param_url", ApiUrl.CommentUrl.URL_GOD_COMMENT_FEED);
            // A missing extra gives 0, the untyped feed.
            args.putInt("type", getIntent().getIntExtra("type", 0));
            fragment.setArguments(args);
            loadRootFragment(R.id.container, fragment);
        }
    }

    public static class GodCommentFeedFragment extends FeedListFragment {

        @Override
        protected void startLoadContentData() {
            showContent();
            // the prefetched list shows at once; the feed is loaded anew over it
            mLoaderLayout.startLoad(true);
        }

        @Override
        protected ItemModelLoader createLoader() {
            Map<String, String> params = new HashMap<>();
            int type = getArguments().getInt("type");
            // 0 sends no type parameter; any other value is sent as its decimal string.
            if (type != 0) {
                params.put(ApiUrl.PARAM_TYPE, String.valueOf(type));
            }
            FeedListRepository repository = new FeedListRepository("GET", mUrl, params) {
                {
                    // Only the untyped feed uses the cache; a typed feed starts empty. The
                    // initializer runs after the superclass constructor, so mItems exists by then.
                    List<FeedItem> cached = type == 0 ? GodCommentRepository.getCachedGodCommentFeedList() : Collections.emptyList();
                    if (!cached.isEmpty()) {
                        mItems.addAll(cached);
                        notifyDataSetChanged();
                    }
                }

                @Override
                protected Single<BaseResult<DataList<FeedItem>>> requestList(int pageNum) {
                    // Every page, the first as well as later ones, goes through withGodComments
                    // before the list sees it.
                    return super.requestList(pageNum).flatMap(GodCommentFeedFragment::withGodComments);
                }
            };
            return new FeedListLoader(repository);
        }

        /** Replaces each item of the page by the item with its god comment (kept when that fails). */
        private static Single<BaseResult<DataList<FeedItem>>> withGodComments(BaseResult<DataList<FeedItem>> page) {
            // A failed page, or one with no items, is passed on unchanged and no extra requests
            // are made.
            if (!ResponseHelper.checkSuccessAuto(page) || page.data == null || page.data.items == null) {
                return Single.just(page);
            }
            BaseRequest request = new BaseRequest();
            // concatMapSingle sends one request at a time, in order, so the items keep their
            // positions; a page of 20 items makes 20 requests one after another.
            return Observable.fromIterable(page.data.items)
                    .concatMapSingle(item -> {
                        Map<String, String> params = new HashMap<>();
                        params.put(ApiUrl.PARAM_CONTENT_ID, item.id);
                        return request.requestSimpleResult("GET", ApiUrl.CommentUrl.URL_GOD_COMMENT_FEED_INFOS, params, FeedItem.class)
                                .map(tab -> tab.data != null ? tab.data : item)
                                .onErrorReturnItem(item);
                    })
                    .toList()
                    .map(items -> {
                        // The page object is changed in place and then passed on.
                        page.data.items = items;
                        return page;
                    });
        }
    }
}
