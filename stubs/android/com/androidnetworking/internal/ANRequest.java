/*
 * Stand-in for Fast Android Networking's request and its builders (com.androidnetworking is served by
 * no registry). Only what the app calls: query, body, header, JSON-body and multipart parameters,
 * priority and tag, then getAsJSONObject or a download with progress. The work is handed to OkHttp
 * (AndroidNetworking's client); results reach the listeners on the main thread.
 */
package com.androidnetworking.internal;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    public enum Kind { GET, POST, UPLOAD, DOWNLOAD }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Builder builder;
    private DownloadProgressListener progressListener;

    ANRequest(Builder builder) {
        this.builder = builder;
    }

    /**
     * A single builder serves every kind in this stub, so it accepts calls that the kind never
     * sends; for example, body parameters on a GET or DOWNLOAD are dropped by toOkHttpRequest. The
     * library instead returns a separate builder type for each kind, and each type offers only its
     * own methods.
     */
    public static class Builder {
        final Kind kind;
        final String url;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> body = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> multipart = new LinkedHashMap<>();
        final Map<String, File> files = new LinkedHashMap<>();
        JSONObject jsonBody;
        String dirPath;
        String fileName;
        /**
         * In this stub the priority is stored but never read, so it has no effect on when a
         * request runs. The library uses it to order requests in its own executor.
         */
        Priority priority = Priority.MEDIUM;
        Object tag;

        public Builder(Kind kind, String url) {
            this.kind = kind;
            this.url = url;
        }

        public Builder into(String dirPath, String fileName) {
            this.dirPath = dirPath;
            this.fileName = fileName;
            return this;
        }

        public Builder addQueryParameter(String key, String value) {
            if (value != null) query.put(key, value);
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            if (value != null) body.put(key, value);
            return this;
        }

        public Builder addHeaders(String key, String value) {
            if (value != null) headers.put(key, value);
            return this;
        }

        public Builder addJSONObjectBody(JSONObject json) {
            this.jsonBody = json;
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            if (value != null) multipart.put(key, value);
            return this;
        }

        public Builder addMultipartFile(String key, File file) {
            if (file != null) files.put(key, file);
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public Object getTag() {
        return builder.tag;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    Request toOkHttpRequest() {
        HttpUrl parsed = HttpUrl.parse(builder.url);
        if (parsed == null) {
            throw new IllegalArgumentException("unexpected url: " + builder.url);
        }
        HttpUrl.Builder url = parsed.newBuilder();
        for (Map.Entry<String, String> e : builder.query.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder request = new Request.Builder().url(url.build()).tag(builder.tag);
        for (Map.Entry<String, String> e : builder.headers.entrySet()) {
            request.addHeader(e.getKey(), e.getValue());
        }
        switch (builder.kind) {
            case POST:
                request.post(postBody());
                break;
            case UPLOAD:
                request.post(multipartBody());
                break;
            default:
                request.get();
        }
        return request.build();
    }

    private RequestBody postBody() {
        if (builder.jsonBody != null) {
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    builder.jsonBody.toString());
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : builder.body.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return form.build();
    }

    private RequestBody multipartBody() {
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : builder.multipart.entrySet()) {
            parts.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, File> e : builder.files.entrySet()) {
            File file = e.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            parts.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
        }
        if (builder.multipart.isEmpty() && builder.files.isEmpty()) {
            parts.addFormDataPart("", "");
        }
        return parts.build();
    }

    /** Sends the request; the body, parsed as a JSON object, goes to the listener. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Request request;
        try {
            request = toOkHttpRequest();
        } catch (RuntimeException e) {
            MAIN.post(() -> listener.onError(new ANError(e)));
            return;
        }
        AndroidNetworking.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody body = response.body()) {
                    text = body != null ? body.string() : "";
                } catch (IOException e) {
                    MAIN.post(() -> listener.onError(new ANError(e)));
                    return;
                }
                if (!response.isSuccessful()) {
                    ANError error = new ANError(response, text, "responseFromServerError");
                    MAIN.post(() -> listener.onError(error));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(text);
                    MAIN.post(() -> listener.onResponse(json));
                } catch (JSONException e) {
                    ANError error = new ANError(response, text, "parseError");
                    MAIN.post(() -> listener.onError(error));
                }
            }
        });
    }

    /** Downloads into dirPath/fileName given to AndroidNetworking.download, reporting progress. */
    public void startDownload(final DownloadListener listener) {
        final Request request;
        try {
            request = toOkHttpRequest();
        } catch (RuntimeException e) {
            MAIN.post(() -> listener.onError(new ANError(e)));
            return;
        }
        final DownloadProgressListener progress = progressListener;
        AndroidNetworking.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        String text = body != null ? body.string() : "";
                        ANError error = new ANError(response, text, "responseFromServerError");
                        MAIN.post(() -> listener.onError(error));
                        return;
                    }
                    File dir = new File(builder.dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    final long total = body.contentLength();
                    long written = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream();
                         OutputStream out = new FileOutputStream(new File(dir, builder.fileName))) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            written += n;
                            if (progress != null) {
                                final long done = written;
                                MAIN.post(() -> progress.onProgress(done, total));
                            }
                        }
                    }
                    MAIN.post(listener::onDownloadComplete);
                } catch (IOException e) {
                    MAIN.post(() -> listener.onError(new ANError(e)));
                }
            }
        });
    }
}
