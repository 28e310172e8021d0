/*
 * Room row and JSON shape of one viewed item. Room fills it through the empty constructor, app
 * code creates it through the four-argument one, and toJson serializes a list for sending.
 */
package com.pt.leo.data;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pt.leo.util.JsonHelper;

import java.util.List;

/**
 * One viewed feed item: which content, when, by which user, and its content type.
 */
@Entity(tableName = "feed_history")
public class FeedHistory {
    @JsonIgnore
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String contentId;
    public long timeStamp;
    public String userId;
    public int type;

    public FeedHistory() {
    }

    /**
     * Ignored by Room, which builds rows through the no-argument constructor instead.
     */
    @Ignore
    public FeedHistory(String contentId, long timeStamp, String userId, int type) {
        this.contentId = contentId;
        this.timeStamp = timeStamp;
        this.userId = userId;
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /** A JSON array of {contentId, timeStamp, userId, type}. */
    public static String toJson(List<FeedHistory> histories) {
        return JsonHelper.toJson(histories);
    }
}
