/*
 * Feed list loader that puts the posts still pending in PublishPostManager above the feed items,
 * one PublishPostItemModel each. Headers are rebuilt on each data emission, so the pending list is
 * read again every time the feed data changes.
 */
package com.pt.leo.ui.loader;

import androidx.annotation.NonNull;

import com.pt.leo.api.model.PublishPostInfo;
import com.pt.leo.repository.FeedListRepository;
import com.pt.leo.repository.PublishPostManager;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.PublishPostItemModel;
import com.pt.leo.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class FeedRecommendListLoader extends FeedListLoader {

    public FeedRecommendListLoader(@NonNull FeedListRepository feedListRepository) {
        super(feedListRepository);
    }

    @Override
    protected List<BaseItemModel> onCreateHeaders() {
        return createPublishPostList();
    }

    private List<BaseItemModel> createPublishPostList() {
        MyLog.d("Loader", "createPublishPostList");
        List<BaseItemModel> output = new ArrayList<>();
        // A null or empty pending list yields an empty header list. Null entries are skipped, so
        // three entries with one null give two headers.
        final List<PublishPostInfo> publishPostInfoList = PublishPostManager.getInstance().getPendPostList();
        if (publishPostInfoList != null && publishPostInfoList.size() > 0) {
            PublishPostInfo publishPostInfo;
            for (int i = 0; i < publishPostInfoList.size(); i++) {
                publishPostInfo = publishPostInfoList.get(i);
                if (publishPostInfo == null) {
                    continue;
                }
                output.add(new PublishPostItemModel(publishPostInfo));
            }
        }
        return output;
    }
}
