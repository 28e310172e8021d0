/*
 * Fetches the first page of the god-comment feed in the background and stores its items as JSON in
 * prefs. Later reads parse that JSON back, so the screen can show the last fetched page before any
 * network reply. The two calls share only the pref key.
 */
package com.pt.leo.repository;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.util.BasePrefUtil;
import com.pt.leo.util.JsonHelper;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.PrefConstantsUtils;
import com.pt.leo.util.ResponseHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The god-comment feed, prefetched at start-up and kept in prefs so its screen opens with content.
 */
public class GodCommentRepository {
    private static final String TAG = "GodCommentRepository";

    /** Fetches the first page of /comment/getGodCommentFeed into the cache. */
    public static void fetchGodCommentFeedList(CompositeDisposable composite) {
        // The disposable goes into the caller's composite, so clearing it drops a fetch still
        // running. The reply is handled on the io thread, with no hop to the main thread.
        composite.add(new BaseRequest()
                .requestListResult("GET", ApiUrl.CommentUrl.URL_GOD_COMMENT_FEED, null, FeedItem.createListResponseBodyMapper())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    // A failed or itemless reply leaves the old cache as it was; an empty items
                    // list still overwrites it with an empty array.
                    if (ResponseHelper.checkSuccessAuto(result) && result.data != null && result.data.items != null) {
                        BasePrefUtil.putString(PrefConstantsUtils.SP_GOD_COMMENT_FEED_LIST, JsonHelper.toJson(result.data.items));
                    }
                }, e -> MyLog.e(e, TAG + " fetchGodCommentFeedList")));
    }

    /** The cached first page, empty when none. */
    public static List<FeedItem> getCachedGodCommentFeedList() {
        String json = BasePrefUtil.getString(PrefConstantsUtils.SP_GOD_COMMENT_FEED_LIST, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                return JsonHelper.getMapper().readValue(json, new TypeReference<List<FeedItem>>() {});
            } catch (IOException e) {
                MyLog.e(e, TAG + " cached list unreadable");
            }
        }
        // Returned when nothing is stored, when the stored text is empty or when it fails to
        // parse; this list cannot be added to.
        return Collections.emptyList();
    }
}
