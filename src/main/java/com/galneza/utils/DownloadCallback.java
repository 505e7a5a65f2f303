package com.galneza.utils;

import java.io.File;

/** Hears a {@link Downloader}; all but onDownloadStarted are optional. */
public interface DownloadCallback {
    /**
     * The only method without a default, so every implementer must supply it.
     */
    void onDownloadStarted();

    default void onProgress(int percent) {
    }

    default void onDownloaded(File file) {
    }

    default void onDownloadFailed(String msg) {
    }
}
