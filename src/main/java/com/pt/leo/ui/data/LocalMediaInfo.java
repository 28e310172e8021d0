/*
 * Describes a picture or video picked on the device and reads its facts. create gets the mime type
 * from the content resolver or the file extension. It then reads a video's size and duration
 * through MediaMetadataRetriever, or a picture's size by decoding only the image bounds.
 * setDataSource and open both treat a uri with no scheme as a plain file path and any other uri as
 * one for the content resolver, so every reader of the uri string agrees on what it points to.
 * fromPickResult turns a picker's Intent into these objects, and toJson/fromJson keep a list of
 * them as one JSON string.
 */
package com.pt.leo.ui.data;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.pt.leo.util.JsonHelper;
import com.pt.leo.util.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture or video picked on the device, before upload: its uri (content://, file:// or a plain
 * path), mime type, size in pixels and, for a video, its duration in ms.
 */
public class LocalMediaInfo {
    /** Media types as the publish callbacks pass them. */
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_VIDEO = 3;

    public String uri;
    public String mimeType;
    public int width;
    public int height;
    /**
     * Milliseconds for a video; a picture keeps 0, since create sets this only on the video
     * branch.
     */
    public long duration;

    /**
     * Left out of the JSON so the derived flag is not stored as a property of its own.
     */
    @JsonIgnore
    public boolean isVideo() {
        // A null mime type, as from an unknown extension with no provider type, counts as not a
        // video.
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * Reads the mime type, size and duration of a local picture or video.
     */
    public static LocalMediaInfo create(Context context, String uri) {
        LocalMediaInfo info = new LocalMediaInfo();
        info.uri = uri;
        info.mimeType = mimeTypeOf(context, uri);
        // Only video types go to the metadata retriever; everything else, including an unknown
        // type, is read as an image.
        if (info.isVideo()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                setDataSource(retriever, context, uri);
                // Missing metadata becomes 0 through parseInt instead of failing, so width, height
                // and duration may stay 0.
                info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                info.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            } catch (RuntimeException | IOException e) {
                MyLog.e(e, "LocalMediaInfo read video " + uri);
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded: outWidth and outHeight are filled without allocating
            // pixels, and decodeStream returns null.
            options.inJustDecodeBounds = true;
            try (InputStream in = open(context, uri)) {
                BitmapFactory.decodeStream(in, null, options);
                // When the stream is not a decodable image, BitmapFactory sets these to -1.
                info.width = options.outWidth;
                info.height = options.outHeight;
            } catch (IOException e) {
                MyLog.e(e, "LocalMediaInfo read picture " + uri);
            }
        }
        // An info is always returned, even when reading failed; only uri and mimeType (which may
        // be null) are then sure to be set.
        return info;
    }

    /**
     * The media a picker activity returned (one uri, or several as clip data).
     */
    public static List<LocalMediaInfo> fromPickResult(Context context, Intent data) {
        List<LocalMediaInfo> medias = new ArrayList<>();
        // A multiple selection arrives as clip data; when it is present, getData is not looked at.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                medias.add(create(context, clipData.getItemAt(i).getUri().toString()));
            }
        } else if (data.getData() != null) {
            medias.add(create(context, data.getData().toString()));
        }
        // Empty when the intent carries neither clip data nor a data uri.
        return medias;
    }

    /** The video's first frame, or null when it has none; throws where the video cannot be read. */
    public static Bitmap firstFrame(Context context, String uri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setDataSource(retriever, context, uri);
            return retriever.getFrameAtTime();
        } finally {
            // Released in finally, so the retriever is freed whether the frame was taken or
            // setDataSource threw.
            retriever.release();
        }
    }

    /**
     * Points the retriever at a content/file uri or a plain path.
     */
    public static void setDataSource(MediaMetadataRetriever retriever, Context context, String uri) {
        Uri parsed = Uri.parse(uri);
        if (TextUtils.isEmpty(parsed.getScheme())) {
            retriever.setDataSource(uri);
        } else {
            retriever.setDataSource(context, parsed);
        }
    }

    /**
     * The mime type the content provider gives, else the one of the file extension (or null).
     */
    public static String mimeTypeOf(Context context, String uri) {
        String type = context.getContentResolver().getType(Uri.parse(uri));
        return type != null ? type : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri));
    }

    /**
     * Opens the media's bytes, for a content/file uri or a plain path.
     */
    public static InputStream open(Context context, String uri) throws IOException {
        Uri parsed = Uri.parse(uri);
        if (TextUtils.isEmpty(parsed.getScheme())) {
            // A plain path is read straight from the file system.
            return new FileInputStream(new File(uri));
        }
        // The resolver may return null instead of throwing; that becomes an IOException here, so
        // callers have one failure path.
        InputStream in = context.getContentResolver().openInputStream(parsed);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private static int parseInt(String value) {
        // Null or empty metadata becomes 0; non-numeric text throws NumberFormatException, which
        // create catches as a RuntimeException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    /**
     * A media list as a JSON string (null for an empty list), as drafts keep it.
     */
    public static String toJson(List<LocalMediaInfo> medias) {
        // An empty list is stored as null, and fromJson turns null back into an empty list.
        return medias == null || medias.isEmpty() ? null : JsonHelper.toJson(medias);
    }

    /**
     * The media list of a JSON string made by toJson; empty for null or bad text.
     */
    public static List<LocalMediaInfo> fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // The collection type makes Jackson build LocalMediaInfo elements instead of maps.
            return JsonHelper.fromJson(json, TypeFactory.defaultInstance().constructCollectionType(List.class, LocalMediaInfo.class));
        } catch (IOException e) {
            // Bad text is logged and gives an empty list rather than an exception.
            MyLog.e(e, "LocalMediaInfo bad json " + json);
            return new ArrayList<>();
        }
    }
}
