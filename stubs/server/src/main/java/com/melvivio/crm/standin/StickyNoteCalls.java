/*
 * Stand-in CRM server (not the real one): each user's sticky notes (J2, J17):
 * notes/sticky/getall, notes/sticky/add (stickynotes: a JSON array of {id?, title, value, color,
 * cdate, session}; action "update" edits the note of that id) and notes/sticky/delete (id).
 * Notes are the data file's "sticky_notes" ({id, uid, title, value, color, cdate, session}).
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class StickyNoteCalls {
    private StickyNoteCalls() {}

    static void register(StandInServer server) {
        server.on("GET", "notes/sticky/getall", StickyNoteCalls::all);
        server.on("POST", "notes/sticky/add", StickyNoteCalls::save);
        server.on("POST", "notes/sticky/delete", StickyNoteCalls::delete);
    }

    /** A note as the app keeps it (NotesEntity). */
    private static JsonObject shown(JsonObject note) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"id", "title", "value", "color", "cdate", "session"}) out.addProperty(key, Json.str(note, key));
        return out;
    }

    private static JsonObject mine(Store s, JsonObject user, String id) {
        for (JsonElement e : s.list("sticky_notes")) {
            JsonObject note = e.getAsJsonObject();
            if (Json.str(note, "id").equals(id) && Json.str(note, "uid").equals(Json.str(user, "dataid"))) return note;
        }
        return null;
    }

    /** notes/sticky/getall: the user's notes, newest first. */
    private static Object all(Request r, Store s) {
        JsonObject user = r.user(s);
        List<JsonObject> notes = new ArrayList<>();
        for (JsonElement e : s.list("sticky_notes")) {
            if (Json.str(e.getAsJsonObject(), "uid").equals(Json.str(user, "dataid"))) notes.add(e.getAsJsonObject());
        }
        notes.sort(Comparator.comparing((JsonObject n) -> Json.str(n, "cdate")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject note : notes) data.add(shown(note));
        JsonObject answer = Json.ok(data.size() + " notes");
        answer.add("data", data);
        return answer;
    }

    /** notes/sticky/add: each note of stickynotes added, or with action "update" edited; data is the last one saved. */
    private static Object save(Request r, Store s) {
        JsonObject user = r.user(s);
        JsonElement sent = Changes.parsed(r.param("stickynotes"));
        if (sent.isJsonObject()) {
            JsonArray one = new JsonArray();
            one.add(sent);
            sent = one;
        }
        if (!sent.isJsonArray() || sent.getAsJsonArray().size() == 0) return Json.fail("stickynotes must hold a note");
        boolean update = "update".equals(r.param("action"));
        JsonArray notes = s.list("sticky_notes");
        JsonObject saved = null;
        for (JsonElement e : sent.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject in = e.getAsJsonObject();
            if (Changes.plain(Json.str(in, "value")).isEmpty()) return Json.fail("The note is empty");
            JsonObject note;
            if (update) {
                note = mine(s, user, Json.str(in, "id"));
                if (note == null) return Json.fail("No note " + Json.str(in, "id"));
            } else {
                note = new JsonObject();
                note.addProperty("id", s.nextId("sticky_note", notes, "id"));
                note.addProperty("uid", Json.str(user, "dataid"));
                // The app sends the note's creation time; a note sent without one is made now.
                note.addProperty("cdate", Json.str(in, "cdate").isEmpty() ? Changes.now() : Json.str(in, "cdate"));
                notes.add(note);
            }
            note.addProperty("title", Json.str(in, "title"));
            note.addProperty("value", Json.str(in, "value"));
            note.addProperty("color", Json.str(in, "color").isEmpty() ? "sticky-white" : Json.str(in, "color"));
            note.addProperty("session", Json.str(in, "session"));
            note.addProperty("updateon", Changes.now());
            saved = note;
        }
        if (saved == null) return Json.fail("stickynotes must hold a note");
        JsonObject answer = Json.ok(update ? "Note updated" : "Note added");
        answer.add("data", shown(saved));
        return answer;
    }

    /** notes/sticky/delete: the user's note id. */
    private static Object delete(Request r, Store s) {
        JsonObject user = r.user(s);
        JsonObject note = mine(s, user, r.param("id"));
        if (note == null) return Json.fail("No note " + r.param("id"));
        s.list("sticky_notes").remove(note);
        return Json.ok("Note deleted");
    }
}
