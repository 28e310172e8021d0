package me.leo.imageviewer.viewer;

/**
 * Maps a data item to its image URLs.
 */
public interface ImageDataFormatter<T> {
    /**
     * The original image URL; never null.
     */
    String formatImage(T data);

    /**
     * The thumbnail URL, or null or "" when there is none.
     */
    String formatThumbnailImage(T data);
}
