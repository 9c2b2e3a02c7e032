/*
 * uploadImages is the images-only form of uploadMediaObjs and adapts its three-value result to the
 * one-value Callback. Images go first, in list order, then the video, then the voice clip. Each is
 * sent through upload, which buffers the whole source in memory, names it with a random UUID under
 * a type prefix, and throws IOException on a non-2xx reply. The first failure stops the batch.
 */
package com.sl.slfaq.oss;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sl.slfaq.Utils.SLUtils;
import com.sl.slfaq.base.net.SlNetwork;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stores files in the object storage: each one is PUT to OSS_URL + a fresh object name. Uploads
 * run in order on a background thread; every callback arrives on the main thread.
 */
public class SlOssHelp {
    /**
     * Created lazily under the class lock in getInstance; it holds no per-call state, so one
     * instance serves every caller.
     */
    private static SlOssHelp instance;

    /**
     * onNoData fires when no image was given; onSuccess receives stored object names such as
     * "img/<uuid>.jpg", not URLs.
     */
    public interface Callback {
        void onSuccess(List<String> imgnames);

        void onFailure(String resp);

        void onNoData();
    }

    /**
     * Same three outcomes as Callback, with the video and voice names added; either is null when
     * that file was not given.
     */
    public interface OssPackageCallback {
        void onSuccess(List<String> imgnames, String vedioname, String voicename);

        void onFailure(String resp);

        void onNoData();
    }

    public static synchronized SlOssHelp getInstance() {
        if (instance == null) {
            instance = new SlOssHelp();
        }
        return instance;
    }

    /**
     * Null slots are skipped; the names come back in slot order.
     */
    public void uploadImages(final List<Uri> uris, final Context context, final Callback callback) {
        uploadMediaObjs(uris, null, null, context, new OssPackageCallback() {
            @Override
            public void onSuccess(List<String> imgnames, String vedioname, String voicename) {
                callback.onSuccess(imgnames);
            }

            @Override
            public void onFailure(String resp) {
                callback.onFailure(resp);
            }

            @Override
            public void onNoData() {
                callback.onNoData();
            }
        });
    }

    /**
     * A null, empty or "0" path means no video or voice; its name comes back null.
     */
    public void uploadMediaObjs(final List<Uri> uris, final String videoPath, final String voicePath,
                                final Context context, final OssPackageCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<Uri> imgs = new ArrayList<>();
        if (uris != null) {
            for (Uri uri : uris) {
                if (uri != null) {
                    imgs.add(uri);
                }
            }
        }
        final boolean hasVideo = hasPath(videoPath);
        final boolean hasVoice = hasPath(voicePath);
        // With nothing to upload, onNoData is still posted rather than called, so it never runs
        // before this method returns.
        if (imgs.isEmpty() && !hasVideo && !hasVoice) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNoData();
                }
            });
            return;
        }
        // The upload thread keeps only the application context, not the caller's context.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<String> imgnames = new ArrayList<>();
                    for (Uri uri : imgs) {
                        // openInputStream may return null; upload turns a null stream into an
                        // IOException, which reaches onFailure.
                        imgnames.add(upload("img/", ".jpg", appContext.getContentResolver().openInputStream(uri)));
                    }
                    final String vedioname = hasVideo ? upload("video/", ".mp4", new FileInputStream(videoPath)) : null;
                    final String voicename = hasVoice ? upload("voice/", ".amr", new FileInputStream(voicePath)) : null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(imgnames, vedioname, voicename);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure ends the batch: objects already stored stay stored and their
                    // names are not reported, and a null exception message arrives as the text
                    // "null".
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private static boolean hasPath(String path) {
        // null, "" and "0" all give false; any other string counts as a path whether or not the
        // file exists, so a missing file surfaces later as FileNotFoundException and onFailure.
        return path != null && path.length() > 0 && !path.equals("0");
    }

    /**
     * Reads the whole stream, PUTs it under prefix + uuid + suffix and returns that name.
     */
    private String upload(String prefix, String suffix, InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("cannot read " + prefix + suffix);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            // Closed here even when reading fails, so upload takes ownership of the stream it is
            // given.
            in.close();
        }
        // E.g. "img/" plus a random UUID plus ".jpg"; this name, not the URL, is what the caller
        // gets back.
        String name = prefix + UUID.randomUUID().toString() + suffix;
        Request request = new Request.Builder()
                .url(SlNetwork.resolve(SLUtils.OSS_URL + name))
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), bytes.toByteArray()))
                .build();
        // Synchronous call on the shared client, so upload must run off the main thread, as
        // uploadMediaObjs arranges.
        Response response = SlNetwork.getInstance().getClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: " + response.code());
            }
        } finally {
            // Closed on both outcomes so the connection is released; the body is never read.
            response.close();
        }
        return name;
    }
}
