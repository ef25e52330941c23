/*
 * Stand-in CRM server (not the real one): who works under whom, from the users' reports_to in the
 * data file, and the time stamps the stand-in writes.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Users {
    private Users() {}

    /** Everyone who reports to the user, directly or further down (not the user). */
    static Set<String> subordinates(Store s, String uid) {
        Set<String> found = new LinkedHashSet<>();
        List<String> open = new ArrayList<>();
        open.add(uid);
        while (!open.isEmpty()) {
            String next = open.remove(0);
            for (JsonElement e : s.list("users")) {
                String id = Json.str(e.getAsJsonObject(), "dataid");
                if (Json.str(e.getAsJsonObject(), "reports_to").equals(next) && !id.equals(uid) && found.add(id)) open.add(id);
            }
        }
        return found;
    }

    /** Whether the manager has the other user in their team (reports_to, at any depth). */
    static boolean manages(Store s, JsonObject manager, String uid) {
        return subordinates(s, Json.str(manager, "dataid")).contains(uid);
    }

    /** The user the given one reports to, or null. */
    static JsonObject manager(Store s, JsonObject user) {
        String to = Json.str(user, "reports_to");
        return to.isEmpty() ? null : s.userById(to);
    }

    static String name(Store s, String uid) {
        JsonObject u = s.userById(uid);
        return u == null ? "" : Json.str(u, "name");
    }

    /** Now in UTC, as the data file writes dates: 2026-12-17T06:45:26.000Z. */
    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
    }

    /** Adds a notification for one user in the data file's shape (Notifications lists them). */
    static void notify(Store s, String to, JsonObject by, String subject, String msg, JsonObject meta) {
        if (to == null || to.isEmpty() || to.equals(Json.str(by, "dataid"))) return;
        JsonObject n = new JsonObject();
        int max = 0;
        for (JsonElement e : s.list("notifications")) {
            String unid = Json.str(e.getAsJsonObject(), "unid");
            if (unid.matches("n\\d+")) max = Math.max(max, Integer.parseInt(unid.substring(1)));
        }
        n.addProperty("unid", "n" + (max + 1));
        n.addProperty("to", to);
        n.addProperty("by", Json.str(by, "name"));
        n.addProperty("subject", subject);
        n.addProperty("msg", msg);
        n.addProperty("createon", now());
        n.addProperty("seen", false);
        n.addProperty("read", false);
        n.addProperty("kind", "other");
        for (String key : new String[] {"uid", "comment", "account_name", "account_id", "week", "uname", "wtp_status_text_show",
                "wtp_status", "year", "module", "activity_type", "action", "slug", "slugid", "fillid", "moduleid"}) {
            if (!meta.has(key)) meta.addProperty(key, "");
        }
        n.add("meta", meta);
        n.add("child_notification", new com.google.gson.JsonArray());
        n.addProperty("child_count", "0");
        s.list("notifications").add(n);
    }
}
