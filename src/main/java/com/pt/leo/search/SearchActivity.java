/*
 * Runs a search when the button is tapped or the keyboard action fires. The typed text is trimmed,
 * any search still running is dropped, and the user and content queries are zipped into one list
 * of rows, users first. The rows go to a paging adapter with renderers for user rows and feed
 * items. A message view appears when there are no rows, and its text tells an empty query, no
 * result and a network error apart.
 */
package com.pt.leo.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pt.leo.R;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.api.model.ProfileInfo;
import com.pt.leo.ui.base.BaseActivity;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.FeedItemModel;
import com.pt.leo.ui.data.FollowRecommendUserItemModel;
import com.pt.leo.ui.itemview.FeedItemMainBinder;
import com.pt.leo.ui.itemview.FollowRecommendUserItemBinder;
import com.pt.leo.ui.loader.ItemModelPagingAdapter;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search: the users (/search/userSearch) and then the contents (/search/contentSearch) that match
 * the typed query. An empty query only shows a hint.
 */
public class SearchActivity extends BaseActivity {
    private static final String TAG = "SearchActivity";

    /**
     * Holds only the current search; it is cleared before each new one and when the activity ends.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final SearchRequest mSearchRequest = new SearchRequest();
    private EditText mSearchInput;
    private TextView mMessageView;
    private ItemModelPagingAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mSearchInput = findViewById(R.id.search_input);
        mMessageView = findViewById(R.id.search_message);
        findViewById(R.id.search_back).setOnClickListener(v -> finish());
        findViewById(R.id.search_button).setOnClickListener(v -> search());
        // Any editor action searches, and returning true consumes it.
        mSearchInput.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });

        mAdapter = new ItemModelPagingAdapter();
        mAdapter.registerRenderer(new FollowRecommendUserItemBinder(null));
        FeedItemMainBinder.registerFeedRenderers(mAdapter, this, this, null, 0);
        RecyclerView list = findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
    }

    private void search() {
        String query = mSearchInput.getText().toString().trim();
        // Clearing first disposes the previous search, so its late reply cannot overwrite the rows
        // of this one.
        mCompositeDisposable.clear();
        // Whitespace-only text is empty after the trim and sends no request.
        if (TextUtils.isEmpty(query)) {
            showResult(Collections.emptyList(), R.string.search_empty_query);
            return;
        }
        // zip waits for both replies; an error in either one takes the error branch, so no partial
        // list is shown in that case.
        mCompositeDisposable.add(Single.zip(mSearchRequest.requestUserSearch(query),
                mSearchRequest.requestContentSearch(query), SearchActivity::toItemModels)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> showResult(items, R.string.search_no_result), e -> {
                    MyLog.e(e, TAG + " search");
                    showResult(Collections.emptyList(), R.string.empty_network_error);
                }));
    }

    /** Shows the rows, or the message when there are none. */
    private void showResult(List<BaseItemModel> items, int emptyMessage) {
        mAdapter.setItems(items);
        // Set even when hidden, so the text is right the next time the view shows.
        mMessageView.setText(emptyMessage);
        mMessageView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static List<BaseItemModel> toItemModels(BaseResult<DataList<ProfileInfo>> users,
                                                    BaseResult<DataList<FeedItem>> contents) {
        List<BaseItemModel> items = new ArrayList<>();
        // A reply that fails the check or has no items adds no rows, while the other reply's rows
        // still show; when both fail, the list is empty and the no-result message shows.
        if (ResponseHelper.checkSuccessAuto(users) && users.data != null && users.data.items != null) {
            for (ProfileInfo profileInfo : users.data.items) {
                items.add(new FollowRecommendUserItemModel(profileInfo));
            }
        }
        if (ResponseHelper.checkSuccessAuto(contents) && contents.data != null && contents.data.items != null) {
            for (FeedItem feedItem : contents.data.items) {
                items.add(FeedItemModel.createFeedItemViewModel(feedItem));
            }
        }
        return items;
    }

    @Override
    protected void onDestroy() {
        // Drops a search still running, so its reply never touches the views of a destroyed
        // activity.
        mCompositeDisposable.clear();
        super.onDestroy();
    }
}
