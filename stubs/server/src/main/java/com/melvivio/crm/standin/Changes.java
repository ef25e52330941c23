/*
 * Stand-in CRM server (not the real one): what the calls of the detail, comment, attachment and
 * activity screens share. A record is found by the module the app names (the app sends a deal's
 * calls as "leads": leads and deals share one id space, a lead that becomes a deal keeps its id);
 * a field's value gets its label from the form definition and the data; changes are written to
 * the data file's "timeline" ({id, module, mod_id, title, message, by, create_at, ccode}); users
 * tagged in a comment get a notification.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Changes {
    private Changes() {}

    static final String ACTIVITIES = "activities";

    /** Fields whose values are user dataids when the form gives no source. */
    static final List<String> USER_FIELDS = Arrays.asList("lead_incharge", "acc_incharge", "con_incharge", "participants",
            "lead_followers_sales", "u_dataid", "users", "user", "account_incharge_sales", "account_incharge_services",
            "subordinates", "u_dataid_text_show", "createby");

    /** A record and the array it lives in. */
    static final class Found {
        final String collection;
        final JsonObject rec;

        Found(String collection, JsonObject rec) {
            this.collection = collection;
            this.rec = rec;
        }

        String id() {
            return Json.str(rec, "id");
        }

        /** The form its fields are defined in: an activity's type, else the module. */
        String form() {
            return collection.equals(ACTIVITIES) ? Json.str(rec, "activity_type") : collection;
        }
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
    }

    /** The collection entries name a module by: "activity", the activity types and "activities" are "activities". */
    static String moduleOf(Store s, String module) {
        if (module.equals("activity")) return ACTIVITIES;
        String collection = RecordCalls.collection(s, module);
        return collection == null ? module : collection;
    }

    /**
     * The record of the user's company that the module and id name, or null. Leads and deals are
     * looked up in both arrays (the app sends a deal's calls as "leads").
     */
    static Found find(Store s, JsonObject user, String module, String id) {
        String collection = moduleOf(s, module);
        List<String> tries = new ArrayList<>();
        if (collection.equals("leads") || collection.equals("deals")) {
            tries.add(collection);
            tries.add(collection.equals("leads") ? "deals" : "leads");
        } else if (RecordCalls.collection(s, collection) != null) {
            tries.add(collection);
        }
        for (String c : tries) {
            JsonObject rec = RecordCalls.byId(s, c, id);
            if (rec != null && sameCompany(user, rec)) return new Found(c, rec);
        }
        return null;
    }

    static boolean sameCompany(JsonObject user, JsonObject rec) {
        return Json.str(rec, "ccode").equals(Json.str(user, "ccode"));
    }

    /** Whether the user's permissions hold the right for the collection (activities: "activity-list"). */
    static boolean may(JsonObject user, String collection, String right) {
        String module = collection.equals(ACTIVITIES) ? "activity-list" : collection;
        JsonObject permissions = Json.object(user, "permissions");
        return permissions.has(module) && permissions.get(module).isJsonArray()
                && permissions.getAsJsonArray(module).contains(new JsonPrimitive(right));
    }

    /** {"status":false,"message":...,"code":...} */
    static JsonObject refuse(String message, String code) {
        JsonObject fail = Json.fail(message);
        fail.addProperty("code", code);
        fail.addProperty("request", "fail");
        return fail;
    }

    /** {"status":true,"message":...,"code":"200","request":"success"} */
    static JsonObject done(String message) {
        JsonObject ok = Json.ok(message);
        ok.addProperty("code", "200");
        ok.addProperty("request", "success");
        return ok;
    }

    /** The user and everyone who reports to them, directly or further down. */
    static Set<String> team(Store s, String uid) {
        Set<String> team = new HashSet<>();
        List<String> open = new ArrayList<>();
        open.add(uid);
        while (!open.isEmpty()) {
            String next = open.remove(open.size() - 1);
            if (!team.add(next)) continue;
            for (JsonElement e : s.list("users")) {
                if (Json.str(e.getAsJsonObject(), "reports_to").equals(next)) open.add(Json.str(e.getAsJsonObject(), "dataid"));
            }
        }
        return team;
    }

    /** Leads and deals the user sees: those the user's team has in charge or made, and those the user follows. */
    static boolean seesLead(Store s, JsonObject user, JsonObject rec) {
        if (!sameCompany(user, rec)) return false;
        Set<String> team = team(s, Json.str(user, "dataid"));
        return team.contains(Json.str(rec, "lead_incharge")) || team.contains(Json.str(rec, "createby"))
                || RecordCalls.values(rec.get("lead_followers_sales")).contains(Json.str(user, "dataid"));
    }

    /** The name a record is shown by. */
    static String title(String collection, JsonObject rec) {
        switch (collection) {
            case "leads":
            case "deals":
                String account = Json.str(rec, "acc_name_text_show");
                String product = Json.str(rec, "package_text_show");
                return account.isEmpty() || product.isEmpty() ? account + product : account + " - " + product;
            case "accounts":
                return Json.str(rec, "acc_name");
            case "contacts":
                return Json.str(rec, "con_name");
            case "competitors":
                return Json.str(rec, "competitor_name");
            case ACTIVITIES:
                return Json.str(rec, "title").isEmpty() ? Json.str(rec, "purpose_text_show") : Json.str(rec, "title");
            default:
                return Json.str(rec, "name").isEmpty() ? Json.str(rec, "id") : Json.str(rec, "name");
        }
    }

    static String singular(String collection) {
        switch (collection) {
            case "leads": return "Lead";
            case "deals": return "Deal";
            case "accounts": return "Account";
            case "contacts": return "Contact";
            case "competitors": return "Competitor";
            case ACTIVITIES: return "Activity";
            default: return "Record";
        }
    }

    /** What an activity is called by its type. */
    static String singularActivity(JsonObject act) {
        switch (Json.str(act, "activity_type")) {
            case "visits": return "Visit";
            case "calls": return "Call";
            case "others": return "Event";
            case "vc": return "Video call";
            case "email": return "Email";
            default: return "Activity";
        }
    }

    // ---------------------------------------------------------------- form definitions and labels

    /** Every field of a form definition, blocks first. */
    static List<JsonObject> fields(Store s, String form) {
        List<JsonObject> all = new ArrayList<>();
        JsonElement definition = s.map("forms").get(form);
        if (definition == null || !definition.isJsonArray()) return all;
        for (JsonElement section : definition.getAsJsonArray()) collect(section.getAsJsonObject(), all);
        return all;
    }

    private static void collect(JsonObject container, List<JsonObject> into) {
        for (JsonElement block : Json.array(container, "blocks")) collect(block.getAsJsonObject(), into);
        for (JsonElement field : Json.array(container, "fields")) into.add(field.getAsJsonObject());
    }

    /** A field of the form, or null. */
    static JsonObject field(Store s, String form, String name) {
        for (JsonObject f : fields(s, form)) if (Json.str(f, "name").equals(name)) return f;
        return null;
    }

    /** A field of the form, else the first form that defines a field of that name, else null. */
    static JsonObject anyField(Store s, String form, String name) {
        JsonObject f = field(s, form, name);
        if (f != null) return f;
        for (String other : s.map("forms").keySet()) {
            f = field(s, other, name);
            if (f != null) return f;
        }
        return null;
    }

    /** What a field's values come from: the form's source, else what its name tells (users, places ...), else null. */
    static JsonObject source(Store s, String form, String name) {
        JsonObject def = field(s, form, name);
        if (def != null && def.has("source") && def.get("source").isJsonObject()) return def.getAsJsonObject("source");
        if (def != null && !"autocomplete".equals(Json.str(def, "fieldType"))) return null;
        JsonObject source = new JsonObject();
        if (USER_FIELDS.contains(name)) source.addProperty("users", name.equals("subordinates") ? "team" : "company");
        else if (name.endsWith("country")) source.addProperty("places", "countries");
        else if (name.endsWith("state")) source.addProperty("places", "states");
        else if (name.endsWith("district")) source.addProperty("places", "districts");
        else if (name.endsWith("city")) source.addProperty("places", "cities");
        else if (name.equals("acc_name") || name.equals("acc_id") || name.equals("account")) source.addProperty("module", "accounts");
        else if (name.equals("con_name") || name.equals("contact") || name.equals("con_id")) source.addProperty("module", "contacts");
        else if (name.equals("lead_id")) source.addProperty("module", "leads");
        else if (name.contains("competitor")) source.addProperty("module", "competitors");
        else if (name.equals("package") || name.equals("packages") || name.equals("product_id")) source.addProperty("products", "all");
        else if (name.equals("product_cat")) source.addProperty("products", "categories");
        else return null;
        return source;
    }

    /** The shown text of a field's value: option labels, user names, place, record or product names. */
    static String label(Store s, String form, String name, JsonElement value) {
        List<String> ids = RecordCalls.values(value);
        if (ids.isEmpty()) return "";
        JsonObject def = anyField(s, form, name);
        List<String> labels = new ArrayList<>();
        if (def != null && Json.array(def, "options").size() > 0) {
            for (String id : ids) {
                JsonObject option = Json.find(Json.array(def, "options"), "value", id);
                if (option != null) labels.add(Json.str(option, "label"));
            }
            return String.join(", ", labels);
        }
        JsonObject source = def != null && def.has("source") && def.get("source").isJsonObject()
                ? def.getAsJsonObject("source") : source(s, form, name);
        if (source == null) return "";
        for (String id : ids) {
            String text = "";
            if (source.has("users")) {
                text = Json.str(s.userById(id), "name");
            } else if (source.has("places")) {
                text = Json.str(Json.find(Json.array(s.map("places"), Json.str(source, "places")), "id", id), "name");
            } else if (source.has("products")) {
                text = Json.str(Json.find(s.list("products"), "id", id), "name");
            } else if (source.has("module")) {
                String collection = Json.str(source, "module");
                JsonObject rec = RecordCalls.byId(s, collection, id);
                if (rec == null && collection.equals("leads")) {
                    rec = RecordCalls.byId(s, "deals", id);
                    collection = "deals";
                }
                if (rec != null) text = title(collection, rec);
            }
            if (!text.isEmpty()) labels.add(text);
        }
        return String.join(", ", labels);
    }

    /** Whether the form keeps several values in the field (multiselect, checkbox) or the record already holds an array. */
    static boolean multi(Store s, String form, String name, JsonObject rec) {
        if (rec.has(name) && rec.get(name).isJsonArray()) return true;
        JsonObject def = anyField(s, form, name);
        return def != null && ("multiselect".equals(Json.str(def, "autocompleteType")) || "checkbox".equals(Json.str(def, "fieldType")));
    }

    /**
     * Sets a field to the value sent (a string, a JSON array, or "a,b" for a field of several
     * values) with its _text_show, and the {name, uid} array of user lists; returns the old
     * shown text when the value changed (a field the record lacks counts as empty), else null.
     */
    static String set(Store s, Found f, String name, JsonElement value) {
        JsonObject rec = f.rec;
        JsonElement stored = value == null ? new JsonPrimitive("") : value;
        if (stored.isJsonPrimitive() && multi(s, f.form(), name, rec)) {
            JsonArray array = new JsonArray();
            for (String v : RecordCalls.values(stored)) array.add(v);
            stored = array;
        }
        if (stored.isJsonArray() && !multi(s, f.form(), name, rec)) stored = new JsonPrimitive(RecordCalls.flat(stored));
        if (rec.has(name) ? rec.get(name).equals(stored) : RecordCalls.flat(stored).isEmpty()) return null;
        String before = shown(rec, name);
        rec.add(name, stored);
        String text = label(s, f.form(), name, stored);
        if (!text.isEmpty()) rec.addProperty(name + "_text_show", text);
        else if (rec.has(name + "_text_show")) rec.addProperty(name + "_text_show", RecordCalls.flat(stored));
        JsonObject source = source(s, f.form(), name);
        if (source != null && source.has("users") && (rec.has(name + "_array") || stored.isJsonArray())) {
            JsonArray people = new JsonArray();
            for (String uid : RecordCalls.values(stored)) {
                JsonObject u = s.userById(uid);
                if (u == null) continue;
                JsonObject item = new JsonObject();
                item.addProperty("name", Json.str(u, "name"));
                item.addProperty("uid", uid);
                people.add(item);
            }
            rec.add(name + "_array", people);
        }
        rec.addProperty("updateon", now());
        return before;
    }

    /** The text a field is shown by: its _text_show, else its value. */
    static String shown(JsonObject rec, String name) {
        String text = Json.str(rec, name + "_text_show");
        return text.isEmpty() ? RecordCalls.flat(rec.get(name)) : text;
    }

    /** A value for a timeline message: an ISO date as "22 Dec 2026, 05:30 UTC", an empty one as "-". */
    static String readable(String text) {
        if (text == null || text.isEmpty()) return "-";
        if (text.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}.*")) {
            LocalDateTime at = RecordCalls.date(text);
            if (at != null) return at.format(DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm", java.util.Locale.ENGLISH)) + " UTC";
        }
        return text;
    }

    /** A value the app sent as text: a JSON array or object when it reads as one, else the text. */
    static JsonElement parsed(String text) {
        String t = text.trim();
        if (t.startsWith("[") || t.startsWith("{")) {
            try {
                return JsonParser.parseString(t);
            } catch (RuntimeException e) {
                return new JsonPrimitive(text);
            }
        }
        return new JsonPrimitive(text);
    }

    // ---------------------------------------------------------------- timeline, tags, notifications

    /** Writes a timeline entry on the record by the user. */
    static void timeline(Store s, JsonObject user, String module, String id, String title, String message) {
        JsonArray timeline = s.list("timeline");
        JsonObject entry = new JsonObject();
        entry.addProperty("id", s.nextId("timeline", timeline, "id"));
        entry.addProperty("module", module);
        entry.addProperty("mod_id", id);
        entry.addProperty("title", title);
        entry.addProperty("message", message);
        entry.addProperty("by", Json.str(user, "dataid"));
        entry.addProperty("create_at", now());
        entry.addProperty("ccode", Json.str(user, "ccode"));
        timeline.add(entry);
    }

    /** The user ids of a userstagged parameter (a JSON array, or ids separated by commas). */
    static List<String> tagged(String userstagged) {
        return RecordCalls.values(parsed(userstagged));
    }

    /** A notification to each tagged user of the company other than the author. */
    static void notifyTagged(Store s, JsonObject user, List<String> uids, String slug, String id, String activityType,
                             String subject, String comment) {
        JsonArray notifications = s.list("notifications");
        Set<String> done = new HashSet<>();
        for (String uid : uids) {
            JsonObject to = s.userById(uid);
            if (to == null || !sameCompany(user, to) || uid.equals(Json.str(user, "dataid")) || !done.add(uid)) continue;
            JsonObject n = new JsonObject();
            JsonArray numbers = new JsonArray();
            for (JsonElement e : notifications) {
                JsonObject number = new JsonObject();
                number.addProperty("id", Json.str(e.getAsJsonObject(), "unid").replaceAll("\\D", ""));
                numbers.add(number);
            }
            n.addProperty("unid", "n" + s.nextId("notification", numbers, "id"));
            n.addProperty("to", uid);
            n.addProperty("by", Json.str(user, "name"));
            n.addProperty("subject", subject);
            n.addProperty("msg", Json.str(user, "name") + " mentioned you: " + plain(comment));
            n.addProperty("createon", now());
            n.addProperty("seen", false);
            n.addProperty("read", false);
            n.addProperty("kind", "other");
            JsonObject meta = new JsonObject();
            meta.addProperty("uid", Json.str(user, "dataid"));
            meta.addProperty("comment", plain(comment));
            meta.addProperty("account_name", "");
            meta.addProperty("account_id", "");
            meta.addProperty("week", "");
            meta.addProperty("uname", Json.str(user, "name"));
            meta.addProperty("wtp_status_text_show", "");
            meta.addProperty("wtp_status", "");
            meta.addProperty("year", "");
            meta.addProperty("module", slug);
            meta.addProperty("activity_type", activityType);
            meta.addProperty("action", "comment");
            meta.addProperty("slug", activityType.isEmpty() ? slug : "activity-list/single");
            meta.addProperty("slugid", id);
            meta.addProperty("fillid", Json.str(user, "ccode"));
            meta.addProperty("moduleid", id);
            n.add("meta", meta);
            n.add("child_notification", new JsonArray());
            n.addProperty("child_count", "0");
            notifications.add(n);
        }
    }

    /** Text without its HTML tags. */
    static String plain(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
