/*
 * Measures and empties the app's internal and external cache folders. Both methods return lazy Rx
 * sources that do nothing until subscribed and then run on the io scheduler. clearCache deletes
 * first and then reruns the size count, so the size it stores reflects the emptied folders.
 */
package com.pt.leo.ui.common;

import android.content.Context;
import android.text.format.Formatter;

import com.pt.leo.App;
import com.pt.leo.repository.UserSelfRepository;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Size and clearing of the app's cache folders (internal and external cache). Each call runs on
 * the io scheduler and publishes the new size through UserSelfRepository.getCacheSize().
 */
public class DataCleanManager {

    public static Single<String> updateCacheDirSize() {
        return Single.fromCallable(() -> {
            Context context = App.getContext();
            // getExternalCacheDir can return null when external storage is unavailable, and
            // folderSize counts null as 0.
            long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
            // A readable size string in the units and language of the device.
            String text = Formatter.formatFileSize(context, size);
            // The repository holds the formatted string, not the byte count.
            UserSelfRepository.getInstance().setCacheSize(text);
            return text;
        }).subscribeOn(Schedulers.io());
    }

    public static Completable clearCache() {
        return Completable.fromAction(() -> {
            Context context = App.getContext();
            deleteContents(context.getCacheDir());
            deleteContents(context.getExternalCacheDir());
        }).andThen(updateCacheDirSize().ignoreElement()).subscribeOn(Schedulers.io());
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and the folder then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // Plain files and missing folders list as null, which ends the recursion on them.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first, because File.delete fails on a non-empty folder; failed deletes
            // are ignored. The cache folders themselves remain and only their contents are
            // removed.
            deleteContents(child);
            child.delete();
        }
    }
}
