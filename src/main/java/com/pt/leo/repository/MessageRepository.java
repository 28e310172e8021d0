/*
 * Keeps one shared unread-messages state as LiveData. pullMessageUnreadHint asks the server on an
 * io thread and passes the reply to updateMessageUnRead, which any caller can also use to set the
 * state directly. Because the reply arrives off the main thread, every update goes through
 * postValue. Nothing is fetched while logged out, so the last posted state stays.
 */
package com.pt.leo.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.util.MyLog;
import com.pt.leo.util.ResponseHelper;

import io.reactivex.schedulers.Schedulers;

/**
 * The unread state of the user's messages, which puts the red dot on the message tab.
 */
public class MessageRepository {
    private static final String TAG = "MessageRepository";
    private static final MessageRepository sInstance = new MessageRepository();

    private final BaseRequest mRequest = new BaseRequest();
    private final MutableLiveData<MessageUnread> mMessageUnreadLiveData = new MutableLiveData<>();

    private MessageRepository() {
    }

    public static MessageRepository getInstance() {
        return sInstance;
    }

    public LiveData<MessageUnread> getMessageUnreadLiveData() {
        return mMessageUnreadLiveData;
    }

    /** Safe from any thread. */
    public void updateMessageUnRead(boolean showRedPoint, int count) {
        // A new object for each update, so an object an observer already holds never changes under
        // it.
        MessageUnread unread = new MessageUnread();
        unread.showRedPoint = showRedPoint;
        unread.unReadCount = count;
        // postValue hands the value to the main thread; if several are posted before that runs,
        // observers see only the last.
        mMessageUnreadLiveData.postValue(unread);
    }

    /** Asks the server whether the logged-in user has new messages; nothing is asked while logged out. */
    public void pullMessageUnreadHint() {
        if (!UserSelfRepository.getInstance().isLoggedIn()) {
            return;
        }
        // The reply is handled on the io thread; a failed check, null data or an error leaves the
        // state unchanged.
        mRequest.requestSimpleResult("GET", ApiUrl.UserUrl.URL_MESSAGE_UNREAD, null, MessageUnread.class)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (ResponseHelper.checkSuccessAuto(result) && result.data != null) {
                        updateMessageUnRead(result.data.showRedPoint, result.data.unReadCount);
                    }
                }, e -> MyLog.e(e, TAG + " pullMessageUnreadHint"));
    }

    /** The reply of the remind path: whether there are new messages, and how many. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageUnread {
        /**
         * Jackson maps the reply's hasNew and count onto these fields; other reply fields are
         * skipped.
         */
        @JsonProperty("hasNew")
        public boolean showRedPoint;
        @JsonProperty("count")
        public int unReadCount;
    }
}
