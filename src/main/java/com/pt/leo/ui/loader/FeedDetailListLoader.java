/*
 * Builds the item list for a content detail screen: one or two fixed header models, then either
 * comment models or a single loading or empty placeholder. Comments come from the
 * CommentListRepository. transformFunction turns each emission into a new list and posts it to one
 * MediatorLiveData. Loading starts only when startLoadComments is called.
 */
package com.pt.leo.ui.loader;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.model.Comment;
import com.pt.leo.api.model.FeedItem;
import com.pt.leo.repository.CommentListRepository;
import com.pt.leo.ui.data.BaseItemModel;
import com.pt.leo.ui.data.CommentItemModel;
import com.pt.leo.ui.data.EmptyItemModel;
import com.pt.leo.ui.data.FeedDetailContentItemModel;
import com.pt.leo.ui.data.FeedDetailHeaderItemModel;
import com.pt.leo.ui.data.LoadingItemModel;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailListLoader extends ItemModelLoader<Comment> {

    private CommentListRepository mCommentListRepository;

    // 下面两项为头部模块，必须先传递给下游，数据顺序如下：
    // 1. UI 头部
    // 2. 内容部分（非视频类型才有）
    // 3. 评论列表和空界面占位
    private List<BaseItemModel> mHeaderContentItems = new ArrayList<>(2);
    /**
     * One result LiveData per loader, returned from every getDataLiveData call.
     */
    private MediatorLiveData<List<BaseItemModel>> mResultLiveData = new MediatorLiveData<>();

    public FeedDetailListLoader(CommentListRepository commentListRepository) {
        super(commentListRepository);

        mCommentListRepository = commentListRepository;

        FeedItem feedItem = commentListRepository.getContentFeedItem();
        // Video content gets only the header model; other types also get a content model at index
        // 1.
        if (feedItem.getType() == ApiUrl.CONTENT_TYPE_VIDEO) {
            mHeaderContentItems.add(0, new FeedDetailHeaderItemModel(feedItem));
        } else {
            mHeaderContentItems.add(0, new FeedDetailHeaderItemModel(feedItem));
            mHeaderContentItems.add(1, new FeedDetailContentItemModel(feedItem));
        }
    }

    public void startLoadComments() {
        mCommentListRepository.startLoadComments();
    }

    @Override
    public LiveData<List<BaseItemModel>> getDataLiveData() {
        // The headers and a placeholder are posted before any comment data arrives, so the screen
        // can show them at once.
        mResultLiveData.postValue(transformFunction(null));
        LiveData<List<Comment>> liveData = mCommentListRepository.getDataLiveData();
        // The source is removed before it is added again. MediatorLiveData rejects the same source
        // with a different observer, and each call makes a new lambda, so a repeated call would
        // otherwise fail.
        mResultLiveData.removeSource(liveData);
        mResultLiveData.addSource(liveData, (dataItems) -> {
            mResultLiveData.postValue(transformFunction(dataItems));
        });
        return mResultLiveData;
    }

    @Override
    protected List<BaseItemModel> transformFunction(List<Comment> input) {

        // Every output starts as a copy of the header models, so the shared header list is never
        // changed.
        List<BaseItemModel> output = new ArrayList<>(mHeaderContentItems);

        // Comments show only when the repository allows loading. With loading disabled, 20
        // comments still produce the headers plus one placeholder.
        if (input == null || input.isEmpty() || !mCommentListRepository.isLoadCommentsEnabled()) {
            // 如果当前正在加载，则插入loading进度条，否则插入空界面占位
            output.add(mCommentListRepository.isLoadFinished() ? new EmptyItemModel() : new LoadingItemModel());
            return output;
        }

        // create comment item view model based on comments
        for (Comment comment : input) {
            output.add(new CommentItemModel(comment));
        }
        return output;
    }
}
