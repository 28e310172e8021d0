/*
 * Serves the view history as a feed list. Each page reads up to ten distinct contents from Room,
 * then asks the server for those items' details. clear deletes on the server first and wipes the
 * local table only when that succeeds.
 */
package com.pt.leo.repository;

import com.pt.leo.App;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.FeedHistoryRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.data.AppDatabase;
import com.pt.leo.data.FeedHistoryDao;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Single;

/**
 * The items viewed, newest first: a page of the local history (Room), with the items' details
 * from /content/detailHistory.
 */
public class FeedHistoryRepository extends FeedListRepository {
    private static final int PAGE_SIZE = 10;

    private final FeedHistoryRequest mRequest = new FeedHistoryRequest();

    public FeedHistoryRepository() {
        // Hands the detailHistory POST path to FeedListRepository; page loading itself is
        // overridden below.
        super("POST", ApiUrl.ContentUrl.URL_SELECT_DETAIL_HISTORY, null);
    }

    private static FeedHistoryDao dao() {
        return AppDatabase.getDatabase(App.getContext()).feedHistoryDao();
    }

    @Override
    protected Single<BaseResult<DataList<FeedItem>>> requestList(int pageNum) {
        // Page numbers start at 1: page 1 reads offset 0 and page 3 reads offset 20. The Room read
        // runs wherever the Single is subscribed, and that must be off the main thread, since the
        // database is built without allowing main-thread queries.
        return Single.fromCallable(() -> dao().selectPage(PAGE_SIZE, (pageNum - 1) * PAGE_SIZE))
                .flatMap(histories -> mRequest.requestHistoryFeedListByContentIds(histories)
                        .map(result -> {
                            if (result.data != null) {
                                // hasMore comes from the local page, not from the server: a full
                                // page of ten means more may follow, while 7 rows ends paging.
                                result.data.hasMore = histories.size() == PAGE_SIZE;
                            }
                            return result;
                        }));
    }

    /**
     * Clears the history on the server (/content/delHistory) and then here; emits whether it
     * succeeded. Runs where it is subscribed.
     */
    public Single<Boolean> clear() {
        return mRequest.requestdeleteFeedHistory().map(result -> {
            boolean success = ResponseHelper.checkSuccessAuto(result);
            if (success) {
                // Long.MAX_VALUE makes the timeStamp condition true for every row, which empties
                // the table.
                dao().delete(Long.MAX_VALUE);
            }
            return success;
        });
    }
}
