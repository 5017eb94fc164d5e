/*
 * Streams an HTTP response body into a file. download() resolves the folder, resets the speed and
 * remaining-time figures, and enqueues an OkHttp call whose callback writes the body in 8 KB
 * chunks via save(). save() updates the speed once per elapsed second, recomputes the remaining
 * time from it, and reports progress only when the whole percentage changes. A non-success status,
 * a missing body or an IOException deletes the partial file and ends in onDownloadFailed;
 * otherwise onDownloadSuccess follows. The figures are static and shared by every download made
 * through this class.
 */
package com.dalrilor.bibinotes.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file with OkHttp. Listener callbacks run on OkHttp's worker thread.
 * getsecondsum()/getrestTime() give the speed and remaining time of the running download.
 */
public class DownLoadUtils {

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /** progress 0-100 */
        void onDownloading(int progress);

        void onDownloadFailed();
    }

    /**
     * Created lazily under the class lock; one instance and one OkHttpClient serve all downloads.
     */
    private static DownLoadUtils instance;
    /**
     * Volatile because they are written on OkHttp's thread and read from other threads.
     */
    private static volatile long secondsum;
    private static volatile long restTime;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized DownLoadUtils get() {
        if (instance == null) {
            instance = new DownLoadUtils();
        }
        return instance;
    }

    /** Bytes per second over the last measured second (0 before the first second). */
    public static long getsecondsum() {
        return secondsum;
    }

    /** Estimated seconds left. */
    public static long getrestTime() {
        return restTime;
    }

    /** dir is relative to FileUtil.FILE_PATH. */
    public void download(String url, String dir, String name, OnDownloadListener listener) {
        download(url, dir, name, false, listener);
    }

    /** isAbsolute: dir is an absolute folder; otherwise it is relative to FileUtil.FILE_PATH. */
    public void download(String url, String dir, String name, boolean isAbsolute, OnDownloadListener listener) {
        // A relative dir goes under FileUtil.FILE_PATH; e.g. dir "apk" with name "a.apk" gives
        // FILE_PATH/apk/a.apk.
        final File folder = isAbsolute ? new File(dir) : new File(FileUtil.FILE_PATH, dir);
        // Reset before the call is queued, so readers see 0 until the new download has measured
        // its first second.
        secondsum = 0;
        restTime = 0;
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugUtil.showError("DownLoadUtils", "download " + url + " " + e.getMessage());
                // A network failure happens before any file is opened, so there is nothing to
                // delete here.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(folder, name);
                boolean ok = false;
                // try-with-resources closes the body on every path, including a non-success
                // status.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        // A folder that cannot be created shows up as an IOException when save
                        // opens the file.
                        folder.mkdirs();
                        save(body, file, listener);
                        ok = true;
                    }
                } catch (IOException e) {
                    DebugUtil.showError("DownLoadUtils", "save " + file + " " + e.getMessage());
                }
                // Success is reported only after the body is closed; on failure, whatever was
                // written is deleted before the listener hears of it.
                if (ok) {
                    listener.onDownloadSuccess();
                } else {
                    file.delete();
                    listener.onDownloadFailed();
                }
            }
        });
    }

    private static void save(ResponseBody body, File file, OnDownloadListener listener) throws IOException {
        // -1 when the server sends no length; total is then not positive, so progress stays 0 and
        // no remaining time is computed.
        long total = body.contentLength();
        long sum = 0, windowStart = System.currentTimeMillis(), windowBytes = 0;
        int lastProgress = -1;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sum += n;
                windowBytes += n;
                long now = System.currentTimeMillis();
                if (now - windowStart >= 1000) {
                    // Bytes in the window scaled to one second; e.g. 1,200,000 bytes over 1,200 ms
                    // gives 1,000,000 bytes per second.
                    secondsum = windowBytes * 1000 / (now - windowStart);
                    windowStart = now;
                    windowBytes = 0;
                }
                if (secondsum > 0 && total > 0) {
                    // e.g. 5,000,000 bytes left at 1,000,000 bytes per second gives 5 seconds;
                    // integer division rounds down.
                    restTime = (total - sum) / secondsum;
                }
                int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                // At most one callback per whole percent, however many chunks arrive.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onDownloading(progress);
                }
            }
        }
        // Only the remaining time is zeroed at the end; secondsum keeps its last measured value.
        restTime = 0;
    }
}
