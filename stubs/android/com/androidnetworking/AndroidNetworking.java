/*
 * Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking (served by no
 * registry), written from the app's calls: initialize(context, client) and the get, post, upload and
 * download builders. The requests go out through the OkHttpClient given to initialize (the app's
 * one client), and the listeners are called on the main thread.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.internal.ANRequest;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    private static OkHttpClient client;

    private AndroidNetworking() {
    }

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The client given to initialize, or a plain one when nothing initialised the library. */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(ANRequest.Kind.GET, url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(ANRequest.Kind.POST, url);
    }

    public static ANRequest.Builder upload(String url) {
        return new ANRequest.Builder(ANRequest.Kind.UPLOAD, url);
    }

    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(ANRequest.Kind.DOWNLOAD, url).into(dirPath, fileName);
    }
}
