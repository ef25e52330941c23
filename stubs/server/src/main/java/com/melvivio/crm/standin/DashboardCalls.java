/*
 * Stand-in CRM server (not the real one): the dashboard (J5). dashboard/get lists the company's
 * custom widgets ("dashboard_widgets" in the data file) with the user's choice of which are on,
 * and the user's activities (trigger dashboard_activities); users/settings saves the widgets the
 * user turned on (dashboardModulesOrder), kept per user in "user_settings".
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class DashboardCalls {
    private DashboardCalls() {}

    static void register(StandInServer server) {
        server.on("GET", "dashboard/get", DashboardCalls::dashboard);
        server.on("POST", "users/settings", DashboardCalls::settings);
    }

    private static Object dashboard(Request r, Store s) {
        JsonObject user = r.user(s);
        switch (r.param("trigger")) {
            case "dashboard_widgets":
                return widgets(s, user);
            case "dashboard_activities":
                return activities(r, s, user);
            default:
                return Reply.json(400, Json.fail("Unknown trigger " + r.param("trigger")));
        }
    }

    /** The company's widgets, each on (disable true, the app's flag for a shown tab) when the user chose it. */
    private static JsonObject widgets(Store s, JsonObject user) {
        JsonObject settings = s.map("user_settings").getAsJsonObject(Json.str(user, "dataid"));
        Set<String> chosen = null;
        if (settings != null && settings.has("dashboardModulesOrder")) {
            chosen = new HashSet<>(RecordCalls.values(settings.get("dashboardModulesOrder")));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : s.list("dashboard_widgets")) {
            JsonObject w = e.getAsJsonObject();
            String ccode = Json.str(w, "ccode");
            if (!ccode.isEmpty() && !ccode.equals(Json.str(user, "ccode"))) continue;
            boolean on = chosen == null ? w.has("enabled") && w.get("enabled").getAsBoolean() : chosen.contains(Json.str(w, "id"));
            JsonObject widget = new JsonObject();
            widget.addProperty("id", Json.str(w, "id"));
            widget.addProperty("widget_name", Json.str(w, "widget_name"));
            widget.addProperty("isheader", false);
            widget.addProperty("disable", on);
            widget.addProperty("custom", true);
            list.add(widget);
        }
        JsonObject answer = Json.ok(list.size() + " widgets");
        answer.add("widgets", list);
        return answer;
    }

    /**
     * The activities of the user (type "me": made by or with the user) or of the user's team
     * (any other type), narrowed by the filter, newest first, one page.
     */
    private static JsonObject activities(Request r, Store s, JsonObject user) {
        String uid = Json.str(user, "dataid");
        Set<String> people = new HashSet<>();
        people.add(uid);
        if (!"me".equals(r.param("type"))) people.addAll(Users.subordinates(s, uid));
        JsonArray filters = new JsonArray();
        if (r.param("filter").trim().startsWith("[")) filters = JsonParser.parseString(r.param("filter")).getAsJsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : RecordCalls.records(s, "activities")) {
            JsonObject act = e.getAsJsonObject();
            if (!Json.str(act, "ccode").equals(Json.str(user, "ccode"))) continue;
            boolean mine = people.contains(Json.str(act, "u_dataid"));
            for (String p : RecordCalls.values(act.get("participants"))) mine |= people.contains(p);
            if (mine && RecordCalls.matches(s, "activities", act, filters)) found.add(act);
        }
        found.sort(Comparator.comparing((JsonObject a) -> {
            LocalDateTime at = RecordCalls.date(Json.str(a, "date_from"));
            return at == null ? LocalDateTime.MIN : at;
        }).reversed());
        int limit = Math.max(1, r.intParam("limit", 10));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + limit); i++) data.add(row(s, found.get(i)));
        JsonObject answer = Json.ok(found.size() + " activities");
        answer.addProperty("total", found.size());
        answer.add("data", data);
        return answer;
    }

    /** One activity as DashActivity reads it (every member a string). */
    private static JsonObject row(Store s, JsonObject act) {
        JsonObject row = new JsonObject();
        String id = Json.str(act, "id");
        row.addProperty("id", id);
        row.addProperty("_id", id);
        row.addProperty("activity_id", id);
        for (String key : new String[] {"activity_type", "acc_id", "acc_id_text_show", "createon", "date_from", "date_to",
                "description", "district_text_show", "lead_id_text_show", "activity_ongoing_status",
                "activity_ongoing_status_text_show", "email"}) {
            row.addProperty(key, RecordCalls.flat(act.get(key)));
        }
        row.addProperty("con_name", Json.str(act, "contact_text_show"));
        LocalDateTime at = RecordCalls.date(Json.str(act, "date_from"));
        row.addProperty("activity_day", at == null ? "" : at.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
        row.addProperty("approve", Json.str(act, "wtp_status"));
        String status = Json.str(act, "activity_ongoing_status_text_show");
        row.addProperty("status_text_show", status);
        JsonObject lead = Json.str(act, "lead_id").isEmpty() ? null
                : RecordCalls.byId(s, "1".equals(Json.str(act, "islead")) ? "deals" : "leads", Json.str(act, "lead_id"));
        row.addProperty("lead_quotation", lead == null ? "" : Json.str(lead, "lead_quotation"));
        row.addProperty("lead_incharge_text_show", lead == null ? "" : Json.str(lead, "lead_incharge_text_show"));
        row.addProperty("direct_status", lead == null ? "" : Json.str(lead, "direct_status"));
        JsonObject account = RecordCalls.byId(s, "accounts", Json.str(act, "acc_id"));
        row.addProperty("billing_city_text_show", account == null ? "" : Json.str(account, "billing_city_text_show"));
        return row;
    }

    /**
     * users/settings: dashboardModulesOrder, the ids of the widgets the user turned on, as the app
     * writes a list ("[leads, accounts]") or as a JSON array; kept for the user.
     */
    private static Object settings(Request r, Store s) {
        JsonObject user = r.user(s);
        if (!r.params.containsKey("dashboardModulesOrder")) return Reply.json(400, Json.fail("dashboardModulesOrder is needed"));
        String order = r.param("dashboardModulesOrder").trim();
        JsonArray ids = new JsonArray();
        if (order.startsWith("[") && order.endsWith("]")) order = order.substring(1, order.length() - 1);
        for (String id : order.split(",")) {
            String clean = id.trim().replace("\"", "");
            if (!clean.isEmpty()) ids.add(clean);
        }
        JsonObject settings = Json.object(s.map("user_settings"), Json.str(user, "dataid"));
        settings.add("dashboardModulesOrder", ids);
        JsonObject answer = Json.ok("Dashboard saved");
        answer.addProperty("code", "200");
        JsonObject data = new JsonObject();
        data.add("dashboardModulesOrder", ids.deepCopy());
        answer.add("data", data);
        return answer;
    }
}
