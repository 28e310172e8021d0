/*
 * Room queries on the view history: insert rows, find the cut-off row past MAX_COUNT, read pages
 * of distinct contents and delete by time. Passing selectEnd's timeStamp to delete drops that row
 * and every older one.
 */
package com.pt.leo.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FeedHistoryDao {

    /** How many rows the history keeps. */
    int MAX_COUNT = 500;

    /**
     * Each view adds a new row, even for content already stored; duplicates collapse only when a
     * page is read.
     */
    @Insert
    void insert(FeedHistory history);

    /** The newest row past MAX_COUNT, or null while the history is within it. */
    @Query("SELECT * FROM feed_history ORDER BY timeStamp DESC LIMIT 1 OFFSET " + MAX_COUNT)
    FeedHistory selectEnd();

    /** One page of the viewed contents, newest first, each content once (its latest row). */
    @Query("SELECT * FROM feed_history WHERE id IN (SELECT MAX(id) FROM feed_history GROUP BY contentId)"
            + " ORDER BY timeStamp DESC LIMIT :limit OFFSET :offset")
    List<FeedHistory> selectPage(int limit, int offset);

    /** Deletes the rows at timeStamp and older. */
    @Query("DELETE FROM feed_history WHERE timeStamp <= :timeStamp")
    void delete(long timeStamp);
}
