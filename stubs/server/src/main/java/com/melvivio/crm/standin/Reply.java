/* Stand-in CRM server (not the real one): what one call answers. */
package com.melvivio.crm.standin;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/**
 * Holds a call's status, content type and body bytes; of wraps any handler result by its type.
 */
public final class Reply {
    final int status;
    final String contentType;
    final byte[] body;

    Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply file(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes);
    }

    static Reply of(Object answer) {
        if (answer instanceof Reply) return (Reply) answer;
        if (answer instanceof JsonElement) return json(200, (JsonElement) answer);
        if (answer instanceof byte[]) return file("application/octet-stream", (byte[]) answer);
        return new Reply(200, "text/plain; charset=utf-8", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
    }
}
