/*
 * Stand-in for Fast Android Networking's DownloadListener: told when the file is written, or of the
 * failure. Called on the main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
