/*
 * Keeps the feed lists, one shared instance per list path, each loading its pages through
 * PagingRepository with a copy of its fixed params plus the page number. Every instance listens
 * for deleted content ids from FeedItemRepository, marks matching loaded items with status 2 and
 * reposts the list. addFirst lets a newly published item appear at the top without a reload.
 */
package com.pt.leo.repository;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.FeedItem;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * A feed list path (e.g. /content/recommend) with its params, page by page. Must be made on the
 * main thread.
 */
public class FeedListRepository extends PagingRepository<FeedItem> {
    /** The position (ms) each video url was left at, so it resumes there when played again. */
    public static final Map<String, Long> sVideoPlayCurrentPositionMaps = new HashMap<>();

    /**
     * Instances by list path, read and written only inside the synchronized getInstance.
     */
    private static final Map<String, FeedListRepository> sInstances = new HashMap<>();

    private final BaseRequest mRequest = new BaseRequest();
    private final String mHttpMethod;
    private final String mPath;
    private final Map<String, String> mParams;

    public FeedListRepository(String httpMethod, String path, Map<String, String> params) {
        mHttpMethod = httpMethod;
        mPath = path;
        // Held as given, not copied; null becomes an empty map so requestList can always copy it.
        mParams = params != null ? params : new HashMap<>();
        // a deleted item stays in the list with status 2, which the feed does not show
        FeedItemRepository.getDeletedContentLiveData().observeForever(contentId -> {
            for (FeedItem item : mItems) {
                // The status check means an item already marked is not reposted again; every newly
                // marked item reposts the whole list.
                if (item.id.equals(contentId) && item.status != 2) {
                    item.status = 2;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The list shared under key (a list path): the feed tabs and the detail pages of their items
     * page the same list. Made on first use as the GET list of that path with params.
     */
    public static synchronized FeedListRepository getInstance(String key, Map<String, String> params) {
        // params counts only when the key is first seen: a later call with other params gets the
        // list made with the first ones.
        FeedListRepository repository = sInstances.get(key);
        if (repository == null) {
            repository = new FeedListRepository("GET", key, params);
            sInstances.put(key, repository);
        }
        return repository;
    }

    /** Puts an item (a post just published) at the top of the list, once the list has loaded. */
    public void addFirst(FeedItem item) {
        // Before the first page has posted, the item is dropped, since the coming first page
        // clears mItems anyway.
        if (mDataLiveData.getValue() != null) {
            mItems.add(0, item);
            notifyDataSetChanged();
        }
    }

    @Override
    protected Single<BaseResult<DataList<FeedItem>>> requestList(int pageNum) {
        // A fresh copy on each call, so the page number never lands in mParams.
        Map<String, String> params = new HashMap<>(mParams);
        params.put(ApiUrl.PARAM_PAGE_NUM, String.valueOf(pageNum));
        return mRequest.requestListResult(mHttpMethod, mPath, params, FeedItem.createListResponseBodyMapper());
    }
}
