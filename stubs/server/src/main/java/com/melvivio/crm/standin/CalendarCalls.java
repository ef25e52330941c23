/*
 * Stand-in CRM server (not the real one): the calendar (J16), calander/get. Trigger init_calander
 * gives the days of the asked range that have leads (probable purchase date) or activities
 * (date_from) the user may see; get_calendar_data lists one day's leads or activities of a type
 * as list rows; get_modules_count counts the activities of each type. The records, the rights to
 * see them and the list rows are the records module's: each answer is made from its leads/get and
 * activities/get answers (asked inside the stand-in), with the calendar's own filters (users,
 * district, planned or unplanned) put in its terms.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CalendarCalls {
    private CalendarCalls() {}

    private static final List<String> TYPES = Arrays.asList("visits", "calls", "others", "vc", "email");

    static void register(StandInServer server) {
        server.on("GET", "calander/get", (r, s) -> calendar(server, r, s));
    }

    private static Object calendar(StandInServer server, Request r, Store s) throws Exception {
        r.user(s);
        switch (r.param("trigger")) {
            case "init_calander":
                return marks(server, r, s);
            case "get_calendar_data":
                return dayList(server, r, s);
            case "get_modules_count":
                return counts(server, r, s);
            default:
                return Reply.json(400, Json.fail("Unknown trigger " + r.param("trigger")));
        }
    }

    /**
     * init_calander: start and end bound the range (empty: no bound); filter is an object with
     * event_type ("" all, leads, visits, calls, others, vc, email), activity_type ("" all, "true"
     * planned, "false" unplanned), district and users.
     */
    private static Object marks(StandInServer server, Request r, Store s) throws Exception {
        JsonObject filter = new JsonObject();
        if (r.param("filter").trim().startsWith("{")) filter = JsonParser.parseString(r.param("filter")).getAsJsonObject();
        String eventType = Json.str(filter, "event_type").toLowerCase();
        if (eventType.equals("events")) eventType = "others";
        if (eventType.equals("all")) eventType = "";
        String range = r.param("start").isEmpty() || r.param("end").isEmpty() ? "" : r.param("start") + "," + r.param("end");
        JsonObject data = new JsonObject();
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put("leads", "leads");
        keys.put("visits", "visits");
        keys.put("calls", "calls");
        keys.put("others", "events");
        keys.put("vc", "vc");
        keys.put("email", "email");
        for (Map.Entry<String, String> module : keys.entrySet()) {
            JsonArray days = new JsonArray();
            data.add(module.getValue(), days);
            if (!eventType.isEmpty() && !eventType.equals(module.getKey())) continue;
            boolean leads = module.getKey().equals("leads");
            String dateField = leads ? "probable_purchase_date" : "date_from";
            JsonArray filters = new JsonArray();
            if (!range.isEmpty()) filters.add(entry(dateField, range));
            for (String key : new String[] {"district", "users"}) {
                if (filter.has(key)) filters.add(entry(key, filter.get(key)));
            }
            String planned = Json.str(filter, "activity_type");
            if (!leads && !planned.isEmpty() && !planned.equalsIgnoreCase("All")) filters.add(entry("is_wtp", planned));
            for (JsonObject rec : records(server, r, s, module.getKey(), filters, dateField)) {
                // Only real dates mark a day (a lost lead's "NA" marks none).
                if (RecordCalls.date(Json.str(rec, dateField)) == null) continue;
                JsonObject day = new JsonObject();
                day.addProperty("id", Json.str(rec, "id"));
                day.addProperty(dateField, Json.str(rec, dateField));
                day.addProperty("title", Json.str(rec, leads ? "acc_name_text_show" : "title"));
                days.add(day);
            }
        }
        JsonObject answer = Json.ok("Calendar");
        answer.add("data", data);
        return answer;
    }

    /** get_calendar_data: one page of the module's records that pass the filter, as list rows. */
    private static Object dayList(StandInServer server, Request r, Store s) throws Exception {
        String module = r.param("module").toLowerCase();
        if (module.equals("events")) module = "others";
        if (!module.equals("leads") && !TYPES.contains(module)) return Reply.json(404, Json.fail("No calendar module " + module));
        List<JsonArray> rows = rows(server, r, s, module, filterArray(r), r.param("fields"));
        int limit = Math.max(1, r.intParam("limit", 100));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + limit); i++) data.add(rows.get(i));
        JsonObject answer = Json.ok(rows.size() + " records");
        answer.addProperty("total", rows.size());
        answer.add("data", data);
        return answer;
    }

    /** get_modules_count: the activities of each type that pass the filter. */
    private static Object counts(StandInServer server, Request r, Store s) throws Exception {
        JsonArray filters = filterArray(r);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        int all = 0;
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String type : TYPES) {
            int n = rows(server, r, s, type, filters, "date_from").size();
            counts.put(type, n);
            all += n;
        }
        answer.addProperty("all", all);
        for (Map.Entry<String, Integer> e : counts.entrySet()) answer.addProperty(e.getKey(), e.getValue());
        return answer;
    }

    private static JsonArray filterArray(Request r) {
        String filter = r.param("filter").trim();
        return filter.startsWith("[") ? JsonParser.parseString(filter).getAsJsonArray() : new JsonArray();
    }

    private static JsonObject entry(String slug, JsonElement value) {
        JsonObject f = new JsonObject();
        f.addProperty("slug", slug);
        f.add("value", value.deepCopy());
        return f;
    }

    private static JsonObject entry(String slug, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("slug", slug);
        f.addProperty("value", value);
        return f;
    }

    /** The records behind the rows of rows(...). */
    private static List<JsonObject> records(StandInServer server, Request r, Store s, String module, JsonArray filters,
                                            String fields) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        String collection = module.equals("leads") ? "leads" : "activities";
        for (JsonArray row : rows(server, r, s, module, filters, fields)) {
            if (row.size() == 0) continue;
            JsonObject rec = RecordCalls.byId(s, collection, Json.str(row.get(0).getAsJsonObject(), "id"));
            if (rec != null) found.add(rec);
        }
        return found;
    }

    /**
     * All list rows of the leads or of one activity type that the user may see and that pass the
     * filters. The calendar's filters are put in the records' terms first: users are the lead's
     * incharge or the activity's owner, a lead's district is its billing district, and is_wtp
     * ("true" planned, "false" unplanned) is applied here, since unplanned activities carry no
     * is_wtp at all.
     */
    private static List<JsonArray> rows(StandInServer server, Request r, Store s, String module, JsonArray filters,
                                        String fields) throws Exception {
        boolean leads = module.equals("leads");
        JsonArray translated = new JsonArray();
        String planned = "";
        for (JsonElement e : filters) {
            if (!e.isJsonObject()) continue;
            JsonObject f = e.getAsJsonObject().deepCopy();
            String slug = Json.str(f, "slug");
            if (slug.equals("is_wtp") || slug.equals("activity_type")) {
                JsonElement v = f.get("value");
                planned = v != null && v.isJsonArray() ? (v.getAsJsonArray().size() == 0 ? "" : v.getAsJsonArray().get(0).getAsString())
                        : Json.str(f, "value");
                if (planned.equalsIgnoreCase("All")) planned = "";
                continue;
            }
            if (slug.equals("users") || slug.equals("subordinates")) f.addProperty("slug", leads ? "lead_incharge" : "u_dataid");
            if (slug.equals("district") && leads) f.addProperty("slug", "billing_district");
            if (slug.equals("daterange") || slug.equals("event_type")) continue;
            translated.add(f);
        }
        Map<String, String> params = new HashMap<>();
        params.put("uidKey", r.param("uidKey"));
        params.put("ccode", r.param("ccode"));
        params.put("filter", translated.toString());
        params.put("fields", fields.isEmpty() ? (leads ? "probable_purchase_date" : "date_from") : fields);
        params.put("page", "1");
        params.put("limit", String.valueOf(Integer.MAX_VALUE));
        Request inner;
        if (leads) {
            params.put("trigger", "table_list_filter");
            inner = Request.internal("GET", "leads/get", params);
        } else {
            params.put("trigger", "activity_grid_list");
            params.put("activity_type", module);
            inner = Request.internal("GET", "activities/get", params);
        }
        Object answer = server.dispatch(inner, s);
        List<JsonArray> rows = new ArrayList<>();
        if (!(answer instanceof JsonObject)) return rows;
        for (JsonElement row : Json.array((JsonObject) answer, "data")) {
            if (!row.isJsonArray()) continue;
            if (!planned.isEmpty() && row.getAsJsonArray().size() > 0) {
                JsonObject rec = RecordCalls.byId(s, "activities", Json.str(row.getAsJsonArray().get(0).getAsJsonObject(), "id"));
                boolean isPlanned = rec != null && "true".equals(Json.str(rec, "is_wtp"));
                if (isPlanned != "true".equalsIgnoreCase(planned)) continue;
            }
            rows.add(row.getAsJsonArray());
        }
        return rows;
    }
}
