/*
 * Stand-in CRM server (not the real one): its data, in memory. It starts as the data file
 * (users with their passwords, ccode and permissions, the menus, the form definitions and records
 * of each module ...) and changes with what the app sends; open sessions are kept beside it.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;

public final class Store {
    public final JsonObject data;
    /** uidKey of each open session -> the user's dataid. */
    private final Map<String, String> sessions = new HashMap<>();
    /** uidKey of each open session -> the device it was opened on. */
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    /** The time the calls go by: this machine's, unless a test sets another (the data file comes back with it). */
    public volatile Clock clock = Clock.systemDefaultZone();

    private Store(JsonObject data) {
        this.data = data;
    }

    static Store load(Path file) {
        try {
            return new Store(JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A top-level array of the data, made when missing. */
    public JsonArray list(String name) {
        return Json.array(data, name);
    }

    /** A top-level object of the data, made when missing. */
    public JsonObject map(String name) {
        return Json.object(data, name);
    }

    /** Ids for new items of a kind: one more than the largest number in use, then counting up. */
    public String nextId(String kind, JsonArray existing, String idField) {
        int max = counters.getOrDefault(kind, 0);
        for (JsonElement e : existing) {
            try {
                max = Math.max(max, Integer.parseInt(Json.str(e.getAsJsonObject(), idField)));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers take no part in the count
            }
        }
        counters.put(kind, max + 1);
        return String.valueOf(max + 1);
    }

    public JsonObject userById(String dataid) {
        return Json.find(list("users"), "dataid", dataid);
    }

    public JsonObject userByEmail(String email) {
        for (JsonElement e : list("users")) {
            if (Json.str(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    public JsonObject sessionUser(String uidKey) {
        String dataid = sessions.get(uidKey);
        return dataid == null ? null : userById(dataid);
    }

    /** Whether the user has a session open on a device other than this one. */
    public boolean hasOtherSession(JsonObject user, String device) {
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(Json.str(user, "dataid")) && !device.equals(devices.get(e.getKey()))) return true;
        }
        return false;
    }

    /** Ends the session the uidKey names. */
    public void closeSession(String uidKey) {
        sessions.remove(uidKey);
        devices.remove(uidKey);
    }

    /** Ends the user's sessions and opens a new one on the device; returns its uidKey. */
    public String openSession(JsonObject user, String device) {
        sessions.values().removeIf(id -> id.equals(Json.str(user, "dataid")));
        devices.keySet().retainAll(sessions.keySet());
        // The app reads the user's dataid after "-app-" in the token (RelatedFragment.removeOrderReview).
        String uidKey = java.util.UUID.randomUUID().toString().replace("-", "") + "-app-" + Json.str(user, "dataid");
        sessions.put(uidKey, Json.str(user, "dataid"));
        devices.put(uidKey, device);
        return uidKey;
    }
}
