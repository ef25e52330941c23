/*
 * Stand-in CRM server (not the real one): the changes the activity detail, weekly-plan and
 * comment dialogs make to an activity (J10, J11, J18): activity/change/type (a visit becomes a
 * call and back), activity/reshcdule (new dates), activity/trash, activity/update/ongoing/status
 * and activity/update/metadata (one field of the activity, or of its lead when mod_id is sent).
 * Each change is written to the activity's timeline; a comment sent with it is stored.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;

final class ActivityCalls {
    private ActivityCalls() {}

    static void register(StandInServer server) {
        server.on("POST", "activity/change/type", ActivityCalls::changeType);
        server.on("POST", "activity/reshcdule", ActivityCalls::reschedule);
        server.on("POST", "activity/trash", ActivityCalls::trash);
        server.on("POST", "activity/update/ongoing/status", ActivityCalls::status);
        server.on("POST", "activity/update/metadata", ActivityCalls::metadata);
    }

    /** The activity the user may change (it is theirs, their team's, or they take part), or the refusal as a Reply. */
    private static Object changeable(Store s, JsonObject user, String id, String right) {
        Changes.Found f = Changes.find(s, user, Changes.ACTIVITIES, id);
        if (f == null) return Reply.json(404, Changes.refuse("No activity " + id, "404"));
        String uid = Json.str(user, "dataid");
        boolean own = Changes.team(s, uid).contains(Json.str(f.rec, "u_dataid"))
                || RecordCalls.values(f.rec.get("participants")).contains(uid);
        if (!own || !Changes.may(user, Changes.ACTIVITIES, right)) {
            return Changes.refuse("You have no right to change this activity", "403");
        }
        return f;
    }

    /** activity/change/type: activity_id from convert_from to convert_to (visits, calls ...), with a comment. */
    private static Object changeType(Request r, Store s) {
        JsonObject user = r.user(s);
        Object found = changeable(s, user, r.param("activity_id"), "edit");
        if (!(found instanceof Changes.Found)) return found;
        Changes.Found f = (Changes.Found) found;
        String from = Json.str(f.rec, "activity_type");
        String to = r.param("convert_to");
        if (!RecordCalls.ACTIVITY_TYPES.contains(to) || to.equals(from)) {
            return Reply.json(400, Changes.refuse("convert_to must be another activity type", "400"));
        }
        if (!r.param("convert_from").isEmpty() && !r.param("convert_from").equals(from)) {
            return Reply.json(409, Changes.refuse("The activity is a " + from + ", not a " + r.param("convert_from"), "409"));
        }
        String before = Changes.singularActivity(f.rec);
        f.rec.addProperty("activity_type", to);
        f.rec.addProperty("converted_from", from);
        Changes.set(s, f, "activity_ongoing_status", new JsonPrimitive("1"));
        if (Json.str(f.rec, "activity_ongoing_status_text_show").isEmpty()) f.rec.addProperty("activity_ongoing_status_text_show", "Pending");
        if (!Changes.plain(r.param("comment")).isEmpty()) {
            CommentCalls.comment(s, user, f, r.param("comment"), r.param("userstagged"), "");
        }
        Changes.timeline(s, user, Changes.ACTIVITIES, f.id(), "Activity converted",
                "<b>" + before + "</b> converted to <b>" + Changes.singularActivity(f.rec) + "</b>");
        JsonObject answer = Changes.done("Activity converted successfully");
        JsonObject data = new JsonObject();
        data.addProperty("id", f.id());
        data.addProperty("activity_type", to);
        answer.add("data", data);
        return answer;
    }

    /** activity/reshcdule: data {activity_id, activity_type, date_from, date_to}, comment, userstagged, reschdule_by. */
    private static Object reschedule(Request r, Store s) {
        JsonObject user = r.user(s);
        JsonElement parsed = Changes.parsed(r.param("data"));
        if (!parsed.isJsonObject()) return Reply.json(400, Changes.refuse("data must be a JSON object", "400"));
        JsonObject data = parsed.getAsJsonObject();
        Object found = changeable(s, user, Json.str(data, "activity_id"), "edit");
        if (!(found instanceof Changes.Found)) return found;
        Changes.Found f = (Changes.Found) found;
        String dateFrom = Json.str(data, "date_from");
        if (RecordCalls.date(dateFrom) == null) return Reply.json(400, Changes.refuse("date_from must be a date", "400"));
        String dateTo = RecordCalls.date(Json.str(data, "date_to")) == null ? dateFrom : Json.str(data, "date_to");
        String previous = Json.str(f.rec, "date_from");
        f.rec.addProperty("rescheduled_from", previous);
        f.rec.addProperty("date_from", dateFrom);
        f.rec.addProperty("date_to", dateTo);
        int count;
        try {
            count = Integer.parseInt(Json.str(f.rec, "rescheduled_count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        f.rec.addProperty("rescheduled_count", String.valueOf(count + 1));
        f.rec.addProperty("reschedule_by", r.param("reschdule_by").isEmpty() ? Json.str(user, "dataid") : r.param("reschdule_by"));
        Changes.set(s, f, "activity_ongoing_status", new JsonPrimitive("3"));
        if (Json.str(f.rec, "activity_ongoing_status_text_show").isEmpty()) f.rec.addProperty("activity_ongoing_status_text_show", "Re-Schedule");
        f.rec.addProperty("updateon", Changes.now());
        if (!Changes.plain(r.param("comment")).isEmpty()) {
            CommentCalls.comment(s, user, f, r.param("comment"), r.param("userstagged"), "");
        }
        Changes.timeline(s, user, Changes.ACTIVITIES, f.id(), "Activity rescheduled",
                "From <b>" + Changes.readable(previous) + "</b> to <b>" + Changes.readable(dateFrom) + "</b>");
        JsonObject answer = Changes.done("Activity rescheduled successfully");
        JsonObject out = new JsonObject();
        out.addProperty("id", f.id());
        out.addProperty("date_from", dateFrom);
        answer.add("data", out);
        return answer;
    }

    /** activity/trash: activity_id is deleted, with its favourites; its lead's timeline tells. */
    private static Object trash(Request r, Store s) {
        JsonObject user = r.user(s);
        Object found = changeable(s, user, r.param("activity_id"), "delete");
        if (!(found instanceof Changes.Found)) return found;
        Changes.Found f = (Changes.Found) found;
        RecordCalls.records(s, Changes.ACTIVITIES).remove(f.rec);
        for (Iterator<JsonElement> it = s.list("stars").iterator(); it.hasNext(); ) {
            JsonObject star = it.next().getAsJsonObject();
            if (Json.str(star, "module").equals(Changes.ACTIVITIES) && Json.str(star, "mod_id").equals(f.id())) it.remove();
        }
        String lead = Json.str(f.rec, "lead_id");
        if (!lead.isEmpty()) {
            Changes.timeline(s, user, "1".equals(Json.str(f.rec, "islead")) ? "deals" : "leads", lead, "Activity deleted",
                    "<b>" + Changes.title(Changes.ACTIVITIES, f.rec) + "</b> (" + Changes.singularActivity(f.rec) + ") deleted");
        }
        return Changes.done("Activity deleted successfully");
    }

    /** activity/update/ongoing/status: activity_id's activity_ongoing_status (one of its form's, or 7 Convert). */
    private static Object status(Request r, Store s) {
        JsonObject user = r.user(s);
        Object found = changeable(s, user, r.param("activity_id"), "edit");
        if (!(found instanceof Changes.Found)) return found;
        Changes.Found f = (Changes.Found) found;
        String status = r.param("activity_ongoing_status").trim();
        JsonObject def = Changes.field(s, f.form(), "activity_ongoing_status");
        boolean known = status.equals("7") || (def != null && Json.find(Json.array(def, "options"), "value", status) != null);
        if (!known) return Reply.json(400, Changes.refuse("Unknown activity status " + status, "400"));
        String before = Changes.set(s, f, "activity_ongoing_status", new JsonPrimitive(status));
        if (status.equals("7")) f.rec.addProperty("activity_ongoing_status_text_show", "Convert");
        if (before != null) {
            Changes.timeline(s, user, Changes.ACTIVITIES, f.id(), "Status changed",
                    "<b>Activity Status</b> changed from <b>" + before + "</b> to <b>" + Changes.shown(f.rec, "activity_ongoing_status") + "</b>");
        }
        return Changes.done(before == null ? "No changes" : "Status updated successfully");
    }

    /**
     * activity/update/metadata: field and value of activity_id, or of the lead mod_id (the
     * lead's fields shown on an activity: probable_purchase_date, lead_status ...).
     */
    private static Object metadata(Request r, Store s) {
        JsonObject user = r.user(s);
        String field = r.param("field").trim();
        if (field.isEmpty()) return Reply.json(400, Changes.refuse("field is needed", "400"));
        Changes.Found f;
        if (!r.param("activity_id").isEmpty()) {
            Object found = changeable(s, user, r.param("activity_id"), "edit");
            if (!(found instanceof Changes.Found)) return found;
            f = (Changes.Found) found;
        } else {
            f = Changes.find(s, user, "leads", r.param("mod_id"));
            if (f == null) return Reply.json(404, Changes.refuse("No lead " + r.param("mod_id"), "404"));
            if (!Changes.may(user, f.collection, "edit")) return Changes.refuse("You have no right to edit " + f.collection, "403");
            if (f.collection.equals("leads") && field.equals("lead_status") && r.param("value").trim().equalsIgnoreCase("won")) {
                UpdateCalls.convert(s, user, f);
                JsonObject answer = Changes.done("Lead converted to deal successfully");
                JsonObject data = new JsonObject();
                data.addProperty("id", f.id());
                data.addProperty("redirect", "deals");
                answer.add("data", data);
                return answer;
            }
        }
        JsonObject def = Changes.anyField(s, f.form(), field);
        String label = def == null ? field : Json.str(def, "customLabel");
        String before = Changes.set(s, f, field, Changes.parsed(r.param("value")));
        if (before != null) {
            Changes.timeline(s, user, f.collection, f.id(), Changes.singular(f.collection) + " updated",
                    "<b>" + label + "</b> changed from <b>" + Changes.readable(before) + "</b> to <b>"
                            + Changes.readable(Changes.shown(f.rec, field)) + "</b>");
        }
        return Changes.done(before == null ? "No changes" : Changes.singular(f.collection) + " updated successfully");
    }
}
