/*
 * Streams an HTTP GET body into a file on OkHttp's background thread and posts each callback
 * except onDownloadStarted to the main looper. Progress is posted for each chunk read, then 100
 * and the file on success. A network error, a non-2xx status or an I/O error is each posted as one
 * failure message.
 */
package com.galneza.utils;

import android.os.Handler;
import android.os.Looper;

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

/** GETs a file to disk, telling the callback on the main thread. */
public class Downloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void download(String url, final File dest, final DownloadCallback cb) {
        // Runs on the caller's thread, before the request is queued.
        cb.onDownloadStarted();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed("下载失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status takes the same failure path as an I/O error.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // OkHttp gives -1 when the server sends no length, which pins progress at 0
                    // until the final 100.
                    long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(dest);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // Percent from the bytes so far: 8192 of 200000 gives 819200 / 200000 = 4;
                        // multiplying before dividing keeps small fractions from rounding to 0.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // percent is captured for each chunk, so each posted Runnable reports its
                        // own value.
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                cb.onProgress(percent);
                            }
                        });
                    }
                    out.close();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sent even when the length was unknown, so the listener always sees
                            // completion at 100.
                            cb.onProgress(100);
                            cb.onDownloaded(dest);
                        }
                    });
                } catch (IOException e) {
                    failed("下载失败：" + e.getMessage());
                } finally {
                    // Closes the response on every path, success or failure.
                    response.close();
                }
            }

            private void failed(final String msg) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onDownloadFailed(msg);
                    }
                });
            }
        });
    }
}
