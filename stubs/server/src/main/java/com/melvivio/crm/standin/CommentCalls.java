/*
 * Stand-in CRM server (not the real one): comments, timelines and deal ratings (J9-J11, J14):
 * notes/add (a record's comment), activity/comment, comments/db/get (a record's comments, for
 * leads and deals also those on their activities, with the counts all_total, leads_total and
 * act_total), comment/read, get/meta trigger activity_comments, timeline/get (a record's or an
 * activity's timeline: the entries the changing calls write, after the record's creation),
 * rating/getdealratingpermission (permission, and data.permission_status), rating/userdealswithavgrating and rating/addcommentandrating.
 * Comments are the data file's "comments" ({id, module, mod_id, note, title, by, createdate,
 * userstagged, isapproval, read_by, ccode}); tagged users get a notification.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class CommentCalls {
    private CommentCalls() {}

    static void register(StandInServer server) {
        server.on("POST", "notes/add", CommentCalls::addNote);
        server.on("POST", "activity/comment", CommentCalls::addActivityComment);
        server.on("GET", "comments/db/get", CommentCalls::comments);
        server.on("POST", "comment/read", CommentCalls::read);
        server.on("GET", "get/meta", CommentCalls::activityComments);
        server.on("GET", "timeline/get", CommentCalls::timeline);
        server.on("GET", "rating/getdealratingpermission", CommentCalls::ratingPermission);
        server.on("GET", "rating/userdealswithavgrating", CommentCalls::averageRating);
        server.on("POST", "rating/addcommentandrating", CommentCalls::rate);
    }

    // ---------------------------------------------------------------- adding comments

    /** A new comment on the record; tagged users are notified and the record's timeline shows it. */
    static JsonObject comment(Store s, JsonObject user, Changes.Found f, String note, String userstagged, String isapproval) {
        JsonArray comments = s.list("comments");
        JsonObject c = new JsonObject();
        c.addProperty("id", s.nextId("comment", comments, "id"));
        c.addProperty("module", f.collection);
        c.addProperty("mod_id", f.id());
        c.addProperty("note", note);
        c.addProperty("title", "");
        c.addProperty("by", Json.str(user, "dataid"));
        c.addProperty("createdate", Changes.now());
        JsonArray tags = new JsonArray();
        List<String> uids = Changes.tagged(userstagged);
        for (String uid : uids) tags.add(uid);
        c.add("userstagged", tags);
        c.addProperty("isapproval", isapproval);
        JsonArray readBy = new JsonArray();
        readBy.add(Json.str(user, "dataid"));
        c.add("read_by", readBy);
        c.addProperty("ccode", Json.str(user, "ccode"));
        comments.add(c);
        String type = f.collection.equals(Changes.ACTIVITIES) ? Json.str(f.rec, "activity_type") : "";
        Changes.notifyTagged(s, user, uids, f.collection.equals(Changes.ACTIVITIES) ? "activity-list" : f.collection, f.id(), type,
                "Mentioned in a comment on " + Changes.title(f.collection, f.rec), note);
        Changes.timeline(s, user, f.collection, f.id(), "Comment added", note);
        return c;
    }

    /** notes/add: type (module), getdataid (record id), note, userstagged, isapproval. */
    private static Object addNote(Request r, Store s) {
        if ("service".equals(r.param("type"))) return null; // a job card's: ServiceCalls
        JsonObject user = r.user(s);
        Changes.Found f = Changes.find(s, user, r.param("type"), r.param("getdataid"));
        if (f == null) return Reply.json(404, Changes.refuse("No " + r.param("type") + " record " + r.param("getdataid"), "404"));
        if (Changes.plain(r.param("note")).isEmpty()) return Reply.json(400, Changes.refuse("Please add a comment", "400"));
        JsonObject c = comment(s, user, f, r.param("note"), r.param("userstagged"), r.param("isapproval"));
        JsonObject answer = Changes.done("Comment added successfully");
        JsonObject data = new JsonObject();
        data.addProperty("id", Json.str(c, "id"));
        answer.add("data", data);
        return answer;
    }

    /** activity/comment: activity_id, activity_type, comment, userstagged. */
    private static Object addActivityComment(Request r, Store s) {
        JsonObject user = r.user(s);
        Changes.Found f = Changes.find(s, user, Changes.ACTIVITIES, r.param("activity_id"));
        if (f == null) return Reply.json(404, Changes.refuse("No activity " + r.param("activity_id"), "404"));
        if (Changes.plain(r.param("comment")).isEmpty()) return Reply.json(400, Changes.refuse("Please add a comment", "400"));
        JsonObject c = comment(s, user, f, r.param("comment"), r.param("userstagged"), "");
        JsonObject answer = Changes.done("Comment added successfully");
        JsonObject data = new JsonObject();
        data.addProperty("id", Json.str(c, "id"));
        answer.add("data", data);
        return answer;
    }

    // ---------------------------------------------------------------- reading comments

    /** The comments of a record, oldest first. */
    static List<JsonObject> of(Store s, String module, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (Json.str(c, "module").equals(module) && Json.str(c, "mod_id").equals(id)) out.add(c);
        }
        out.sort(Comparator.comparing(c -> Json.str(c, "createdate")));
        return out;
    }

    /** The activities of a lead or deal (lead_id, a deal's carrying islead "1"). */
    static List<JsonObject> activitiesOf(Store s, Changes.Found f) {
        List<JsonObject> out = new ArrayList<>();
        if (!f.collection.equals("leads") && !f.collection.equals("deals")) return out;
        for (JsonElement e : RecordCalls.records(s, Changes.ACTIVITIES)) {
            JsonObject act = e.getAsJsonObject();
            if (!RecordCalls.values(act.get("lead_id")).contains(f.id())) continue;
            if ("1".equals(Json.str(act, "islead")) == f.collection.equals("deals")) out.add(act);
        }
        return out;
    }

    /**
     * comments/db/get: trigger names the module (deals come as "leads"), or is
     * all_comments_by_mod_id / activity_comments_by_mod_id for a lead's or deal's own and
     * activities' comments; mod_id the record. data is oldest first.
     */
    private static Object comments(Request r, Store s) {
        if ("service".equals(r.param("trigger"))) return null; // a job card's: ServiceCalls
        JsonObject user = r.user(s);
        String trigger = r.param("trigger");
        boolean all = trigger.equals("all_comments_by_mod_id");
        boolean activities = trigger.equals("activity_comments_by_mod_id");
        String module = all || activities ? (r.param("slug").isEmpty() ? "leads" : r.param("slug")) : trigger;
        Changes.Found f = Changes.find(s, user, module, r.param("mod_id"));
        if (f == null) return Reply.json(404, Json.fail("No " + module + " record " + r.param("mod_id")));
        List<JsonObject[]> own = new ArrayList<>();
        for (JsonObject c : of(s, f.collection, f.id())) own.add(new JsonObject[] {c, null});
        List<JsonObject[]> onActivities = new ArrayList<>();
        for (JsonObject act : activitiesOf(s, f)) {
            for (JsonObject c : of(s, Changes.ACTIVITIES, Json.str(act, "id"))) onActivities.add(new JsonObject[] {c, act});
        }
        List<JsonObject[]> shown = new ArrayList<>();
        if (!activities) shown.addAll(own);
        if (all || activities) shown.addAll(onActivities);
        shown.sort(Comparator.comparing(pair -> Json.str(pair[0], "createdate")));
        JsonArray data = new JsonArray();
        for (JsonObject[] pair : shown) {
            JsonObject c = pair[0];
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(c, "id"));
            item.addProperty("note", Json.str(c, "note"));
            item.addProperty("title", pair[1] == null ? Json.str(c, "title") : Changes.title(Changes.ACTIVITIES, pair[1]));
            item.addProperty("noteby", Json.str(s.userById(Json.str(c, "by")), "name"));
            item.addProperty("lastmodify", Json.str(c, "createdate"));
            item.addProperty("type", pair[1] == null ? "" : Json.str(pair[1], "activity_type"));
            data.add(item);
        }
        JsonObject answer = Json.ok(data.size() + " comments");
        answer.addProperty("leads_total", own.size());
        answer.addProperty("act_total", onActivities.size());
        answer.addProperty("all_total", own.size() + onActivities.size());
        answer.addProperty("comments_total", data.size());
        answer.add("data", data);
        return answer;
    }

    /** comment/read: the comments of record type_id of module type (and of its activities) are read by the user. */
    private static Object read(Request r, Store s) {
        JsonObject user = r.user(s);
        Changes.Found f = Changes.find(s, user, r.param("type"), r.param("type_id"));
        if (f == null) return Reply.json(404, Json.fail("No " + r.param("type") + " record " + r.param("type_id")));
        List<JsonObject> comments = new ArrayList<>(of(s, f.collection, f.id()));
        for (JsonObject act : activitiesOf(s, f)) comments.addAll(of(s, Changes.ACTIVITIES, Json.str(act, "id")));
        int marked = 0;
        JsonPrimitive uid = new JsonPrimitive(Json.str(user, "dataid"));
        for (JsonObject c : comments) {
            JsonArray readBy = Json.array(c, "read_by");
            if (!readBy.contains(uid)) {
                readBy.add(uid);
                marked++;
            }
        }
        return Json.ok(marked + " comments marked read");
    }

    /** get/meta, trigger activity_comments: an activity's comments as {comments: [{comment, by_name, create_at, type}]}. */
    private static Object activityComments(Request r, Store s) {
        if (!"activity_comments".equals(r.param("trigger"))) return null;
        JsonObject user = r.user(s);
        Changes.Found f = Changes.find(s, user, Changes.ACTIVITIES, r.param("activity_id"));
        if (f == null) return Reply.json(404, Json.fail("No activity " + r.param("activity_id")));
        JsonArray comments = new JsonArray();
        for (JsonObject c : of(s, Changes.ACTIVITIES, f.id())) {
            JsonObject item = new JsonObject();
            item.addProperty("comment", Json.str(c, "note"));
            item.addProperty("by_name", Json.str(s.userById(Json.str(c, "by")), "name"));
            item.addProperty("create_at", Json.str(c, "createdate"));
            item.addProperty("type", Json.str(f.rec, "activity_type"));
            comments.add(item);
        }
        JsonObject answer = Json.ok(comments.size() + " comments");
        answer.add("comments", comments);
        return answer;
    }

    // ---------------------------------------------------------------- timeline

    /**
     * timeline/get: type (a module, "activity" or "docs") and related (the id): the entries the
     * changing calls wrote and the record's creation, newest first, one page of limit.
     */
    private static Object timeline(Request r, Store s) {
        JsonObject user = r.user(s);
        String type = r.param("type");
        String id = r.param("related");
        String module = Changes.moduleOf(s, type);
        List<JsonObject> entries = new ArrayList<>();
        if (RecordCalls.collection(s, module) != null) {
            Changes.Found f = Changes.find(s, user, type, id);
            if (f == null) return Reply.json(404, Json.fail("No " + type + " record " + id));
            module = f.collection;
            JsonObject created = created(s, f);
            if (created != null) entries.add(created);
        }
        for (JsonElement e : s.list("timeline")) {
            JsonObject t = e.getAsJsonObject();
            if (Json.str(t, "module").equals(module) && Json.str(t, "mod_id").equals(id) && Changes.sameCompany(user, t)) entries.add(t);
        }
        entries.sort(Comparator.comparing((JsonObject t) -> Json.str(t, "create_at"))
                .thenComparingLong(t -> number(Json.str(t, "id"))).reversed());
        int limit = Math.max(1, r.intParam("limit", 20));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * limit;
        JsonArray timeline = new JsonArray();
        for (int i = from; i < Math.min(entries.size(), from + limit); i++) {
            JsonObject t = entries.get(i);
            JsonObject by = s.userById(Json.str(t, "by"));
            JsonObject item = new JsonObject();
            item.addProperty("related", id);
            item.addProperty("title", Json.str(t, "title"));
            item.addProperty("message", Json.str(t, "message"));
            item.addProperty("image", by == null ? "" : Json.str(by, "profileimage"));
            item.addProperty("by", by == null ? Json.str(t, "by") : Json.str(by, "name"));
            item.addProperty("create_at", Json.str(t, "create_at"));
            item.addProperty("email", Json.str(by, "email"));
            item.addProperty("is_seen", "1");
            timeline.add(item);
        }
        JsonObject answer = Json.ok(entries.size() + " entries");
        answer.addProperty("total", entries.size());
        answer.add("timeline", timeline);
        return answer;
    }

    /** The record's creation as a timeline entry, from its creator and date. */
    private static JsonObject created(Store s, Changes.Found f) {
        boolean activity = f.collection.equals(Changes.ACTIVITIES);
        String at = activity ? Json.str(f.rec, "createon") : Json.str(f.rec, "createdate");
        if (at.isEmpty()) at = Json.str(f.rec, "createdate");
        if (at.isEmpty()) return null;
        String by = activity ? Json.str(f.rec, "u_dataid") : Json.str(f.rec, "createby");
        if (s.userById(by) == null) by = Json.str(f.rec, "createby");
        JsonObject t = new JsonObject();
        t.addProperty("id", "0");
        String made = f.rec.has("converted_from") ? Json.str(f.rec, "converted_from") : f.collection;
        t.addProperty("title", (activity ? Changes.singularActivity(f.rec) : Changes.singular(made)) + " created");
        t.addProperty("message", "<b>" + Changes.title(f.collection, f.rec) + "</b>");
        t.addProperty("by", by);
        t.addProperty("create_at", at);
        return t;
    }

    private static long number(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- deal ratings

    /** Whether the user may rate the deal: its incharge reports to the user, directly or further up. */
    private static boolean mayRate(Store s, JsonObject user, JsonObject deal) {
        String incharge = Json.str(deal, "lead_incharge");
        String uid = Json.str(user, "dataid");
        return !incharge.isEmpty() && !incharge.equals(uid) && Changes.team(s, uid).contains(incharge);
    }

    /** rating/getdealratingpermission: modid (a deal) and modtype; permission 1 or 0. */
    private static Object ratingPermission(Request r, Store s) {
        JsonObject user = r.user(s);
        Changes.Found f = Changes.find(s, user, r.param("modtype").isEmpty() ? "deals" : r.param("modtype"), r.param("modid"));
        if (f == null || !f.collection.equals("deals")) return Reply.json(404, Json.fail("No deal " + r.param("modid")));
        boolean may = mayRate(s, user, f.rec);
        JsonObject answer = Json.ok(may ? "You may rate this deal" : "Only the deal incharge's seniors may rate it");
        answer.addProperty("permission", may ? 1 : 0);
        // RelatedFragment's RateDealCallback reads data.permission_status and data.message.
        JsonObject data = new JsonObject();
        data.addProperty("permission_status", may ? "success" : "denied");
        data.addProperty("message", Json.str(answer, "message"));
        answer.add("data", data);
        return answer;
    }

    /** rating/userdealswithavgrating: uid's rated deals (those in their charge) and their average rating. */
    private static Object averageRating(Request r, Store s) {
        JsonObject user = r.user(s);
        JsonObject of = s.userById(r.param("uid"));
        if (of == null || !Changes.sameCompany(user, of)) return Reply.json(404, Json.fail("No user " + r.param("uid")));
        double sum = 0;
        int count = 0;
        for (JsonElement e : RecordCalls.records(s, "deals")) {
            JsonObject deal = e.getAsJsonObject();
            if (!Json.str(deal, "lead_incharge").equals(Json.str(of, "dataid")) || !Changes.sameCompany(of, deal)) continue;
            try {
                double rating = Double.parseDouble(Json.str(deal, "rating"));
                if (rating > 0) {
                    sum += rating;
                    count++;
                }
            } catch (NumberFormatException ignored) {
                // a deal without a rating is not counted
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("uid", Json.str(of, "dataid"));
        data.addProperty("total_deals_avg_rating", count == 0 ? "" : stars(sum / count));
        data.addProperty("total_deals", String.valueOf(count));
        JsonObject answer = Json.ok(count + " rated deals");
        answer.add("data", data);
        return answer;
    }

    private static String stars(double value) {
        String text = String.format(Locale.ROOT, "%.1f", value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /** rating/addcommentandrating: modid (a deal), rate (1-5) and note; the deal's rating and a comment. */
    private static Object rate(Request r, Store s) {
        JsonObject user = r.user(s);
        Changes.Found f = Changes.find(s, user, r.param("type").isEmpty() ? "deals" : r.param("type"), r.param("modid"));
        if (f == null || !f.collection.equals("deals")) return Reply.json(404, Changes.refuse("No deal " + r.param("modid"), "404"));
        if (!mayRate(s, user, f.rec)) return Reply.json(403, Changes.refuse("Only the deal incharge's seniors may rate it", "403"));
        double rate;
        try {
            rate = Double.parseDouble(r.param("rate").trim());
        } catch (NumberFormatException e) {
            rate = 0;
        }
        if (rate <= 0 || rate > 5) return Reply.json(400, Changes.refuse("rate must be from 1 to 5", "400"));
        Changes.set(s, f, "rating", new JsonPrimitive(stars(rate)));
        f.rec.addProperty("rated_by", Json.str(user, "dataid"));
        if (!Changes.plain(r.param("note")).isEmpty()) comment(s, user, f, r.param("note"), "[]", "");
        Changes.timeline(s, user, f.collection, f.id(), "Deal rated", stars(rate) + " star rating given");
        JsonObject answer = Changes.done("Rating saved");
        JsonObject data = new JsonObject();
        data.addProperty("rating", Json.str(f.rec, "rating"));
        answer.add("data", data);
        return answer;
    }
}
