/*
 * Keeps comment drafts in a static map that lives as long as the process, so a draft outlives the
 * sheet that edits it. Every map access holds the class lock. getWithoutPublishComment only reads,
 * obtainWithoutPublishComment adds an empty entry on first use, cacheWithoutPublishComment
 * overwrites an entry through PublishCache.set, and clearWithoutPublishCommentCache drops one.
 */
package com.pt.leo.ui.comment;

import com.pt.leo.ui.data.LocalMediaInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unpublished comment drafts for the app's lifetime, keyed by the content id (a comment) or the
 * comment id (a reply).
 */
public class CommentPublishCache {
    /**
     * Nothing is written to storage, so every draft is gone when the process ends. Content ids and
     * comment ids share one map, so an equal string from either kind reaches the same draft.
     */
    private static final Map<String, PublishCache> sCaches = new HashMap<>();

    /**
     * One draft: its text, its media as LocalMediaInfo.toJson makes them, and their media type
     * (LocalMediaInfo.TYPE_PICTURE / TYPE_VIDEO, 0 for none).
     */
    public static class PublishCache {
        public String text;
        public String mediaData;
        public int mediaType;

        /**
         * Replaces all three fields. The list is turned into a JSON string at once, so later
         * changes to the caller's list do not reach the draft.
         */
        public void set(String text, List<LocalMediaInfo> medias) {
            this.text = text;
            mediaData = LocalMediaInfo.toJson(medias);
            mediaType = mediaTypeOf(medias);
        }
    }

    /**
     * Null when nothing was cached for the key. Unlike obtainWithoutPublishComment, it never adds
     * an entry.
     */
    public static synchronized PublishCache getWithoutPublishComment(String key) {
        return sCaches.get(key);
    }

    /**
     * The draft of the key, made empty when there is none yet.
     */
    public static synchronized PublishCache obtainWithoutPublishComment(String key) {
        PublishCache cache = sCaches.get(key);
        if (cache == null) {
            cache = new PublishCache();
            sCaches.put(key, cache);
        }
        return cache;
    }

    /**
     * Calling obtainWithoutPublishComment from here takes the class lock again, which Java allows
     * on the same thread.
     */
    public static synchronized void cacheWithoutPublishComment(String key, String text, List<LocalMediaInfo> medias) {
        obtainWithoutPublishComment(key).set(text, medias);
    }

    public static synchronized void clearWithoutPublishCommentCache(String key) {
        sCaches.remove(key);
    }

    /**
     * TYPE_VIDEO when the list holds a video, TYPE_PICTURE for pictures, 0 for no media.
     */
    public static int mediaTypeOf(List<LocalMediaInfo> medias) {
        if (medias == null || medias.isEmpty()) {
            return 0;
        }
        // Only the first entry decides the type, because the sheet never mixes kinds. [video]
        // gives TYPE_VIDEO and [picture, picture] gives TYPE_PICTURE.
        return medias.get(0).isVideo() ? LocalMediaInfo.TYPE_VIDEO : LocalMediaInfo.TYPE_PICTURE;
    }
}
