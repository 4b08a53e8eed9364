/*
 * Stand-in for the app update SDK's download callbacks; a listener overrides those it needs.
 */
package com.telrarex.appupdate;

import android.content.Context;

public interface DownloadListener {
    default void onDownloadStart() {
    }

    /**
     * No update with an APK is cached, so nothing is downloaded.
     */
    default void onNoDownload() {
    }

    /**
     * fileSize is -1 when the server does not give it.
     */
    default void onDownloadProgress(Context context, String url, long downloadedSize, long fileSize) {
    }

    /**
     * status is 0 when the APK was saved, 1 when the download failed (errorCode says why).
     */
    default void onDownloadComplete(Context context, String apk, boolean byDs, int downloadedSize, String errorCode, int status) {
    }
}
