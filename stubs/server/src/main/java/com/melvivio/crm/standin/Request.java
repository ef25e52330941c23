/*
 * Stand-in CRM server (not the real one): one call of the app, with its parameters from the query,
 * a url-encoded or multipart form, or a JSON body, and the signed-in user its uidKey names.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

    /** Thrown when the call's uidKey names no open session: the server answers 401. */
    public static final class Unauthorized extends RuntimeException {
        Unauthorized() {
            super("unauthorized");
        }
    }

    /** One file of a multipart form. */
    public static final class Part {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    /** The path without its leading slash and without a trailing "?" or "/". */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> pathParams = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();
    /** The body when it is JSON, else null. */
    public JsonElement json;

    private Request(String method, String path) {
        this.method = method;
        this.path = trim(path);
    }

    static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/") || p.endsWith("?")) p = p.substring(0, p.length() - 1);
        return p;
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request r = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath());
        r.decodeForm(exchange.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            r.decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                r.json = JsonParser.parseString(text);
                if (r.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                        r.params.putIfAbsent(e.getKey(), Json.str(r.json.getAsJsonObject(), e.getKey()));
                    }
                }
            } else if (text.startsWith("\"")) {
                r.json = JsonParser.parseString(JsonParser.parseString(text).getAsString());
            } else {
                r.decodeForm(text);
            }
        }
        // AndroidNetworking's form save sends uidKey and ccode as headers (AddFormScreen.saveFormOnServer).
        for (String header : new String[] {"uidKey", "ccode"}) {
            String value = exchange.getRequestHeaders().getFirst(header);
            if (value != null) r.params.putIfAbsent(header, value);
        }
        return r;
    }

    private void decodeForm(String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    private void decodeMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                String contentType = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) contentType = line.substring(13).trim();
                }
                files.put(name, new Part(filename, contentType, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) key = ";" + name + "=\"";
        i = headers.indexOf(key);
        if (i < 0) return null;
        int from = i + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A parameter from the path, query or body; "" when absent. */
    public String param(String name) {
        String v = pathParams.get(name);
        if (v == null) v = params.get(name);
        return v == null ? "" : v;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The user whose open session the uidKey names; else the call is refused with 401. */
    public JsonObject user(Store store) {
        JsonObject user = store.sessionUser(param("uidKey"));
        if (user == null) throw new Unauthorized();
        return user;
    }
}
