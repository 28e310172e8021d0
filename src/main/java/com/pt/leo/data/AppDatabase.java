/*
 * Room database with a single table, feed_history. Callers reach it only through getDatabase,
 * which builds it once per process and returns that same instance afterwards.
 */
package com.pt.leo.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's local database: the feed view history.
 */
@Database(entities = {FeedHistory.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // volatile so the double-checked lock in getDatabase hands a fully built instance to other
    // threads.
    private static volatile AppDatabase sInstance;

    public abstract FeedHistoryDao feedHistoryDao();

    public static AppDatabase getDatabase(Context context) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                if (sInstance == null) {
                    // Uses the application context, so the single instance never keeps an activity
                    // alive.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "leo.db")
                            .build();
                }
            }
        }
        return sInstance;
    }
}
