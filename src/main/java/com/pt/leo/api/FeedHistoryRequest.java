/*
 * Uploads and fetches the user's feed viewing history. pendingReportFeedHistory buffers records in
 * memory and starts an upload once the buffer grows past PAGE_SIZE. requestReportFeedHistory sends
 * the current buffer and clears it. The two other methods fetch feed items for a list of history
 * records and delete the stored history.
 */
package com.pt.leo.api;

import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.DataList;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.data.FeedHistory;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedHistoryRequest extends BaseRequest {

    private static final String TAG = "FeedHistoryRequest";

    // 当条数超过 PAGE_SIZE 的时候开始上报
    public static final int PAGE_SIZE = 10;

    /**
     * In-memory batch shared by pendingReportFeedHistory and requestReportFeedHistory.
     */
    private List<FeedHistory> mHistorys = new ArrayList<>();

    /**
     * 根据 contentIds 来请求 FeedList
     *
     * @param feedHistories 历史记录列表
     * @return Single<BaseResult < DataList < FeedItem>>>
     */
    public Single<BaseResult<DataList<FeedItem>>> requestHistoryFeedListByContentIds(List<FeedHistory> feedHistories) {
        Map<String, String> params = new HashMap<>();
        // FeedHistory.toJson output goes in as a string. ApiParamsInterceptor then embeds it as a
        // JSON node if it is bracketed.
        params.put(ApiUrl.PARAM_HISTORY_CONTENT_IDS, FeedHistory.toJson(feedHistories));
        MyLog.d(TAG + " request: " + ApiUrl.ContentUrl.URL_SELECT_DETAIL_HISTORY + " , " + params);
        // The response body is mapped through FeedItem.createListResponseBodyMapper.
        return requestListResult("POST", ApiUrl.ContentUrl.URL_SELECT_DETAIL_HISTORY, params,
                FeedItem.createListResponseBodyMapper());
    }

    /**
     * 请求删除历史记录
     */
    public Single<BaseResult> requestdeleteFeedHistory() {
        return requestSimpleResult("POST", ApiUrl.ContentUrl.URL_DELETE_HISTORY, null);
    }

    /**
     * 加入待上报的历史记录，当个数超过一页就开始上报
     */
    public synchronized int pendingReportFeedHistory(String contentId, long timeStamp, String userId, int type) {
        mHistorys.add(new FeedHistory(contentId, timeStamp, userId, type));
        // The upload fires on the 11th record: ten buffered records do not trigger it, and adding
        // an eleventh sends all eleven.
        if (mHistorys.size() > PAGE_SIZE) {
            MyLog.e(TAG, "request report feed history");
            // Calling requestReportFeedHistory clears the buffer before this subscribe, so in the
            // 11th-record case the method returns 0.
            requestReportFeedHistory().subscribe(baseResult -> {
                if (ResponseHelper.checkSuccessAuto(baseResult)) {
                    MyLog.d(TAG, "request report feed history success");
                }
            }, e -> {
                MyLog.e(TAG, "request report feed history error");
            });
        }
        MyLog.d(TAG, "historys size now is " + mHistorys.size());
        // Returns the count left after any flush.
        return mHistorys.size();
    }

    /**
     * 发起一次上报请求
     */
    public Single<BaseResult> requestReportFeedHistory() {
        Map<String, String> params = new HashMap<>();
        // The batch is serialized and cleared when this method is called, not when the Single is
        // subscribed, so a caller must subscribe for the cleared records to be sent.
        params.put(ApiUrl.PARAM_HISTORY_CONTENT_REPORT, FeedHistory.toJson(mHistorys));
        mHistorys.clear();

        return requestSimpleResult("POST", ApiUrl.ContentUrl.URL_REPORT_HISTORY, params);
    }

}
