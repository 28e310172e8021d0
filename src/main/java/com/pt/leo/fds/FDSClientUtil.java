/*
 * Uploads local pictures and videos in three steps. It reads every file fully into memory, asks
 * the API in one POST for a presigned PUT target per file, then PUTs each file in turn and
 * collects the remote URLs. The public entry points only build the file list and map the returned
 * URLs back onto their inputs by position, so the order of the files must match the order of the
 * presign reply. Progress is summed over all files of one call. All the work, including the
 * blocking presign request, runs inside Single.fromCallable on the io scheduler.
 */
package com.pt.leo.fds;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pt.leo.api.ApiUrl;
import com.pt.leo.api.BaseRequest;
import com.pt.leo.api.HttpClient;
import com.pt.leo.api.model.BaseResult;
import com.pt.leo.api.model.Image;
import com.pt.leo.api.model.Video;
import com.pt.leo.repository.UserSelfRepository;
import com.pt.leo.ui.data.LocalMediaInfo;
import com.pt.leo.util.JsonHelper;
import com.pt.leo.util.ResponseHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads local pictures and videos to the file store: the API hands out a presigned URL per
 * file (/content/publishContentParam when logged in, /pic/presignedUrl otherwise), each file is
 * PUT there, and the files' remote URLs come back. Work runs on the io scheduler.
 */
public class FDSClientUtil {
    /**
     * Built once and shared by every upload; the PUTs to presigned URLs go through it, not through
     * BaseRequest.
     */
    private static final OkHttpClient sUploadClient = HttpClient.createNewOkHttpClient();

    /**
     * Called on the uploading thread from inside the request body's writeTo, not on the main
     * thread.
     */
    public interface FileUploadListener {
        /** Bytes sent so far of all files of the upload. */
        void updateUploadProgress(long loaded, long total);
    }

    /** One presigned upload, as the presign reply lists them. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PreSign {
        /**
         * preSignedUrl is the PUT target; url is what upload returns for the file once its PUT
         * succeeds.
         */
        public String objectName;
        public String contentType;
        public String preSignedUrl;
        public String url;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PreSignResult {
        /**
         * Read by position: entry i must belong to the i-th file sent in the request.
         */
        public List<PreSign> picturePreSigns;
    }

    /**
     * A file's MIME type and its whole content, read into memory before any network call.
     */
    private static class UploadFile {
        final String contentType;
        final byte[] bytes;

        UploadFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /**
     * Uploads pictures (local uris or paths) for the given service type; emits their URLs in order.
     */
    public static Single<List<String>> uploadPictures(Context context, List<String> localUris, int serviceType) {
        return uploadPictures(context, localUris, serviceType, null);
    }

    /** As above; the listener (may be null) hears the progress. */
    public static Single<List<String>> uploadPictures(Context context, List<String> localUris, int serviceType,
                                                      FileUploadListener listener) {
        // Reading and uploading run in one callable, so a failure on any file fails the whole
        // Single and no URLs are emitted.
        return Single.fromCallable(() -> {
            List<UploadFile> files = new ArrayList<>();
            for (String uri : localUris) {
                String type = LocalMediaInfo.mimeTypeOf(context, uri);
                // An unknown MIME type falls back to image/jpeg, which then sets both the object
                // name's extension and the PUT's content type.
                files.add(new UploadFile(type != null ? type : "image/jpeg", readAll(context, uri)));
            }
            return upload(files, serviceType, listener);
        }).subscribeOn(Schedulers.io());
    }

    /** Uploads the medias' pictures; emits them as Images (url and size) ready to publish, in order. */
    public static Single<List<Image>> uploadImages(Context context, List<LocalMediaInfo> medias, int serviceType,
                                                   FileUploadListener listener) {
        // Only the uris go to the upload; width and height are taken back from medias by index
        // afterwards.
        List<String> uris = new ArrayList<>();
        for (LocalMediaInfo media : medias) {
            uris.add(media.uri);
        }
        return uploadPictures(context, uris, serviceType, listener).map(urls -> {
            List<Image> images = new ArrayList<>();
            // urls has exactly one entry per media, in the same order, because upload returns one
            // URL per file it was given.
            for (int i = 0; i < urls.size(); i++) {
                Image image = new Image();
                image.url = urls.get(i);
                image.width = medias.get(i).width;
                image.height = medias.get(i).height;
                images.add(image);
            }
            return images;
        });
    }

    /**
     * Uploads each video with its first frame as the cover; emits them as Videos (url, coverUrl,
     * size, duration in seconds) ready to publish. The listener hears the progress.
     */
    public static Single<List<Video>> uploadVideo(Context context, List<LocalMediaInfo> medias, int serviceType,
                                                  FileUploadListener listener) {
        return Single.fromCallable(() -> {
            // Each video's file, then its cover when a frame could be read.
            List<UploadFile> files = new ArrayList<>();
            // Records which videos got a cover, because the URL list then holds one or two entries
            // per video. Example: only video 0 has a cover, so the files are [v0, c0, v1]; v0
            // reads urls 0 and 1, and v1 reads url 2.
            boolean[] hasCover = new boolean[medias.size()];
            for (int i = 0; i < medias.size(); i++) {
                LocalMediaInfo media = medias.get(i);
                // A missing MIME type falls back to video/mp4.
                files.add(new UploadFile(media.mimeType != null ? media.mimeType : "video/mp4", readAll(context, media.uri)));
                // A null cover just leaves this video without a cover URL.
                byte[] cover = coverOf(context, media.uri);
                hasCover[i] = cover != null;
                if (hasCover[i]) {
                    files.add(new UploadFile("image/jpeg", cover));
                }
            }
            // One presign request and one PUT per file cover all the videos and covers together.
            List<String> urls = upload(files, serviceType, listener);
            List<Video> videos = new ArrayList<>();
            // Cursor into urls, advanced once for the video and once more when it has a cover.
            int next = 0;
            for (int i = 0; i < medias.size(); i++) {
                Video video = new Video();
                video.url = urls.get(next++);
                video.coverUrl = hasCover[i] ? urls.get(next++) : null;
                video.width = medias.get(i).width;
                video.height = medias.get(i).height;
                // The media duration is in milliseconds and is sent in whole seconds, truncated:
                // 12999 becomes 12.
                video.duration = (int) (medias.get(i).duration / 1000);
                videos.add(video);
            }
            return videos;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Shared by all entry points. It builds the presign request, checks the reply, then PUTs the
     * files one at a time in list order. Any failure throws IOException and skips the remaining
     * files. Returns the remote URLs in the same order as files.
     */
    private static List<String> upload(List<UploadFile> files, int serviceType, FileUploadListener listener) throws IOException {
        // One entry per file, each with a fresh random object name so that no two files ask for
        // the same name.
        List<Map<String, String>> wanted = new ArrayList<>();
        long total = 0;
        for (UploadFile file : files) {
            Map<String, String> preSign = new HashMap<>();
            // When no extension is known for the MIME type, the object name is the bare UUID.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(file.contentType);
            preSign.put(ApiUrl.PARAM_PICTURE_PRE_SIGNS_OBJECT_NAME,
                    UUID.randomUUID() + (TextUtils.isEmpty(extension) ? "" : "." + extension));
            preSign.put(ApiUrl.PARAM_PICTURE_PRE_SIGNS_PICTURE_TYPE, file.contentType);
            wanted.add(preSign);
            // Sum of all file sizes, so progress runs from 0 to this total rather than per file.
            total += file.bytes.length;
        }
        Map<String, String> params = new HashMap<>();
        // The whole list goes as one JSON string in a single parameter.
        params.put(ApiUrl.PARAM_PICTURE_PRE_SIGNS, JsonHelper.toJson(wanted));
        params.put(ApiUrl.PARAM_PRE_SIGNS_TYPE, String.valueOf(serviceType));
        // Logged-in and logged-out users are served by different presign paths.
        String path = UserSelfRepository.getInstance().isLoggedIn()
                ? ApiUrl.ContentUrl.URL_PUBLISH_CONTENT_SIGNED : ApiUrl.ContentUrl.URL_PUBLISH_CONTENT_SIGNED_UNLOGIN;
        // Blocks this thread until the reply arrives; the callers reach this method from the io
        // scheduler.
        BaseResult<PreSignResult> result = new BaseRequest().requestSimpleResult("POST", path, params, PreSignResult.class).blockingGet();
        // A failed reply stops here, before any PUT is sent.
        if (!ResponseHelper.checkSuccessAuto(result)) {
            throw new IOException("presign failed: " + result.desc);
        }
        List<String> urls = new ArrayList<>();
        // A copy that is never reassigned, so the anonymous body below can capture it; total
        // itself changes in the loop.
        long allBytes = total;
        // One-element array, so every file's writeTo can add to the same counter.
        long[] loaded = {0};
        for (int i = 0; i < files.size(); i++) {
            // Relies on the reply listing the pre-signs in request order, with at least one per
            // file.
            PreSign preSign = result.data.picturePreSigns.get(i);
            UploadFile file = files.get(i);
            // Writes the in-memory bytes in 8192-byte chunks so that progress is reported as the
            // bytes go out.
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(file.contentType);
                }

                @Override
                public long contentLength() {
                    // A fixed length lets OkHttp send a Content-Length header instead of chunked
                    // encoding.
                    return file.bytes.length;
                }

                @Override
                public void writeTo(@NonNull BufferedSink sink) throws IOException {
                    // Example: 20000 bytes are written as chunks of 8192, 8192 and 3616.
                    for (int offset = 0; offset < file.bytes.length; offset += 8192) {
                        int count = Math.min(8192, file.bytes.length - offset);
                        sink.write(file.bytes, offset, count);
                        // Counts bytes handed to the sink, so the total can be reached before the
                        // server has answered.
                        loaded[0] += count;
                        if (listener != null) {
                            listener.updateUploadProgress(loaded[0], allBytes);
                        }
                    }
                }
            };
            Request request = new Request.Builder().url(preSign.preSignedUrl).put(body).build();
            // try-with-resources closes each response; any status outside 200–299 aborts the whole
            // upload.
            try (Response response = sUploadClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("upload failed: " + response.code());
                }
            }
            // A URL is added only after its PUT succeeds, which keeps urls aligned with files.
            urls.add(preSign.url);
        }
        return urls;
    }

    /**
     * Holds the whole file in heap memory, so a large video takes its full size.
     */
    private static byte[] readAll(Context context, String uri) throws IOException {
        try (InputStream in = LocalMediaInfo.open(context, uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Loops until read signals the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The video's first frame as JPEG bytes; null when no frame can be read.
     */
    private static byte[] coverOf(Context context, String uri) throws IOException {
        Bitmap frame = LocalMediaInfo.firstFrame(context, uri);
        if (frame == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85 of 100, matching the image/jpeg type given to the cover's UploadFile.
        frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
