/*
 * Stand-in CRM server (not the real one): weekly plans (J18). A plan ("wtp_plans" in the data
 * file) is one user's ISO week: its stage, its seven day types and its deadline approval. The
 * planned activities are activity records of the records module (is_wtp "true", wtp_plan,
 * wtp_day, wtp_status), so they also show in the activity lists and the calendar. Comments on a
 * plan are kept in "wtp_comments". A manager is anyone the plan's owner reports to (reports_to,
 * at any depth): they see and approve the plans of their team.
 *
 * Week stages: 1 Not Punched, 2 Saved as Draft, 3 Awaiting Approval, 4 On Hold, 5 Approved,
 * 6 Rejected, 7 Deadline Extended (editable again after a deadline approval).
 * Activity stages: 1 Awaiting Approval, 2 On Hold, 3 Rejected, 4 Approved, 5 Approved with the week.
 * The deadline of a week's plan is the Sunday before it at 14:00 (by the store's clock: this
 * machine's, unless a test sets another).
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class WeeklyPlanCalls {
    private WeeklyPlanCalls() {}

    static final List<String> DAYS = Arrays.asList("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday");

    private static final Map<String, String> WEEK_STAGES = new LinkedHashMap<>();
    private static final Map<String, String> ACTIVITY_STAGES = new LinkedHashMap<>();

    static {
        WEEK_STAGES.put("1", "Not Punched");
        WEEK_STAGES.put("2", "Saved as Draft");
        WEEK_STAGES.put("3", "Awaiting Approval");
        WEEK_STAGES.put("4", "On Hold");
        WEEK_STAGES.put("5", "Approved");
        WEEK_STAGES.put("6", "Rejected");
        WEEK_STAGES.put("7", "Deadline Extended");
        ACTIVITY_STAGES.put("1", "Awaiting Approval");
        ACTIVITY_STAGES.put("2", "On Hold");
        ACTIVITY_STAGES.put("3", "Rejected");
        ACTIVITY_STAGES.put("4", "Approved");
        ACTIVITY_STAGES.put("5", "Approved");
    }

    /** Stages in which the owner may change the plan (WpScreen's can_edit). */
    private static final List<String> EDITABLE = Arrays.asList("1", "2", "7");

    /** SingleWp's members that are strings (the others are read as any JSON). */
    private static final String[] STRING_FIELDS = {"acc_id", "acc_id_text_show", "purpose", "activity_type", "district_text_show",
            "district", "date_from", "date_to", "call_duration", "activity_ongoing_status", "activity_ongoing_status_text_show",
            "acc_description", "contact_text_show", "lead_id_text_show", "lead_id", "phone", "u_dataid_text_show", "u_dataid",
            "title", "description", "createon", "participants_text_show", "lead_followers_sales_text_show"};

    /** Members of a planned item the owner may write into its activity record. */
    private static final String[] WRITABLE = {"title", "purpose", "purpose_text_show", "acc_id", "acc_id_text_show", "lead_id",
            "lead_id_text_show", "district", "district_text_show", "date_from", "date_to", "description", "contact_text_show",
            "call_duration", "islead"};

    static void register(StandInServer server) {
        server.on("GET", "activities/get/wtp", WeeklyPlanCalls::get);
        server.on("POST", "wtp/create", WeeklyPlanCalls::create);
        server.on("POST", "wtp/comment", WeeklyPlanCalls::comment);
        server.on("POST", "wtp/update/activity/stage", WeeklyPlanCalls::activityStage);
        server.on("POST", "wtp/update/stage", WeeklyPlanCalls::weekStage);
        server.on("POST", "wtp/deadline/approval/given", WeeklyPlanCalls::deadlineGiven);
        server.on("POST", "wtp/obtain/deadline/approval", WeeklyPlanCalls::obtainDeadline);
        server.on("GET", "get/meta", (r, s) -> "wtp_comments".equals(r.param("trigger")) ? comments(r, s) : null);
    }

    // ---------------------------------------------------------------- weeks

    private static final class Week {
        final int year;
        final int week;

        Week(int year, int week) {
            this.year = year;
            this.week = week;
        }

        LocalDate monday() {
            return LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
        }

        LocalDate day(String name) {
            return monday().plusDays(DAYS.indexOf(name));
        }

        LocalDateTime deadline() {
            return monday().minusDays(1).atTime(14, 0);
        }
    }

    /** The week and year the call names, or null when they name no ISO week. */
    private static Week week(Request r) {
        int year = r.intParam("year", -1);
        int week = r.intParam("week", -1);
        if (year < 1900 || week < 1) return null;
        int weeks = LocalDate.of(year, 12, 28).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        return week > weeks ? null : new Week(year, week);
    }

    private static Reply badWeek(Request r) {
        return Reply.json(400, Json.fail("No week " + r.param("week") + " in year " + r.param("year")));
    }

    // ---------------------------------------------------------------- plans

    private static JsonObject plan(Store s, String uid, Week w) {
        for (JsonElement e : s.list("wtp_plans")) {
            JsonObject p = e.getAsJsonObject();
            if (Json.str(p, "uid").equals(uid) && Json.str(p, "year").equals(String.valueOf(w.year))
                    && Json.str(p, "week").equals(String.valueOf(w.week))) return p;
        }
        return null;
    }

    private static JsonObject planById(Store s, String id) {
        return Json.find(s.list("wtp_plans"), "id", id);
    }

    /** The user's plan of the week, made (Not Punched, default day types) when there is none. */
    private static JsonObject planOrNew(Store s, JsonObject user, Week w) {
        JsonObject p = plan(s, Json.str(user, "dataid"), w);
        if (p != null) return p;
        p = new JsonObject();
        p.addProperty("id", s.nextId("wtp_plan", s.list("wtp_plans"), "id"));
        p.addProperty("uid", Json.str(user, "dataid"));
        p.addProperty("ccode", Json.str(user, "ccode"));
        p.addProperty("year", String.valueOf(w.year));
        p.addProperty("week", String.valueOf(w.week));
        p.addProperty("stage", "1");
        p.addProperty("deadline_approval", "");
        JsonObject types = new JsonObject();
        for (String day : DAYS) types.addProperty(day, day.equals("sunday") ? "holiday" : "working");
        p.add("day_types", types);
        p.addProperty("updateon", Users.now());
        s.list("wtp_plans").add(p);
        return p;
    }

    private static String stage(JsonObject plan) {
        return plan == null ? "1" : Json.str(plan, "stage");
    }

    private static String dayType(JsonObject plan, String day) {
        String type = plan == null ? "" : Json.str(Json.object(plan, "day_types"), day);
        return type.isEmpty() ? (day.equals("sunday") ? "holiday" : "working") : type;
    }

    /** The plan's activities, by day and time. */
    private static List<JsonObject> planned(Store s, JsonObject plan) {
        List<JsonObject> list = new ArrayList<>();
        if (plan == null) return list;
        for (JsonElement e : RecordCalls.records(s, "activities")) {
            JsonObject act = e.getAsJsonObject();
            if (Json.str(act, "wtp_plan").equals(Json.str(plan, "id")) && !Json.str(act, "wtp_plan").isEmpty()
                    && !isTrashed(act)) list.add(act);
        }
        list.sort(Comparator.comparingInt((JsonObject a) -> DAYS.indexOf(Json.str(a, "wtp_day")))
                .thenComparing(a -> Json.str(a, "date_from")));
        return list;
    }

    private static boolean isTrashed(JsonObject act) {
        for (String key : new String[] {"trash", "is_trash", "trashed"}) {
            String v = Json.str(act, key);
            if (v.equals("1") || v.equalsIgnoreCase("true")) return true;
        }
        return false;
    }

    /** "0" in time, "1" past the deadline with no extension asked, "2" extension asked, "3" extension given. */
    private static String deadlineStatus(Store s, JsonObject plan, Week w) {
        String approval = plan == null ? "" : Json.str(plan, "deadline_approval");
        if (approval.equals("3")) return "3";
        if (approval.equals("2")) return "2";
        return LocalDateTime.now(s.clock).isBefore(w.deadline()) ? "0" : "1";
    }

    private static boolean mayView(Store s, JsonObject viewer, String uid) {
        return Json.str(viewer, "dataid").equals(uid) || Users.manages(s, viewer, uid);
    }

    // ---------------------------------------------------------------- activities/get/wtp

    private static Object get(Request r, Store s) {
        JsonObject user = r.user(s);
        String trigger = r.param("trigger");
        Week w = week(r);
        if (w == null) return badWeek(r);
        switch (trigger) {
            case "get_wtp_approvals_grid":
                return grid(s, user, w);
            case "get_single_wtp_list_logged":
            case "get_single_wtp_list_by_uid":
                return singleList(r, s, user, w);
            case "get_form_by_week":
                return form(s, user, w);
            case "check_activities_by_week_year":
                return openActivities(s, user, w);
            case "get_wtp_deadline_status":
                JsonObject answer = new JsonObject();
                answer.addProperty("status", deadlineStatus(s, plan(s, Json.str(user, "dataid"), w), w));
                return answer;
            default:
                return Reply.json(400, Json.fail("Unknown trigger " + trigger));
        }
    }

    /**
     * get_wtp_approvals_grid: for a manager, the week's plan of everyone in their team and their
     * own ("Me"); for anyone else, their own plans of the year and of the asked week. is_junior
     * tells the app the rows are the caller's juniors (the caller may approve them).
     */
    private static JsonObject grid(Store s, JsonObject user, Week w) {
        String uid = Json.str(user, "dataid");
        Set<String> team = Users.subordinates(s, uid);
        JsonArray rows = new JsonArray();
        if (!team.isEmpty()) {
            rows.add(gridRow(s, user, uid, w));
            for (String member : team) rows.add(gridRow(s, user, member, w));
        } else {
            Set<Integer> weeks = new java.util.TreeSet<>();
            weeks.add(w.week);
            for (JsonElement e : s.list("wtp_plans")) {
                JsonObject p = e.getAsJsonObject();
                if (Json.str(p, "uid").equals(uid) && Json.str(p, "year").equals(String.valueOf(w.year))) {
                    weeks.add(Integer.parseInt(Json.str(p, "week")));
                }
            }
            for (int week : weeks) rows.add(gridRow(s, user, uid, new Week(w.year, week)));
        }
        JsonObject answer = Json.ok(rows.size() + " plans");
        answer.addProperty("is_junior", !team.isEmpty());
        answer.addProperty("has_visibility", !team.isEmpty());
        answer.add("data", rows);
        return answer;
    }

    private static JsonObject gridRow(Store s, JsonObject viewer, String uid, Week w) {
        JsonObject plan = plan(s, uid, w);
        int visits = 0;
        int calls = 0;
        int others = 0;
        for (JsonObject act : planned(s, plan)) {
            String type = Json.str(act, "activity_type");
            if (type.equals("visits")) visits++;
            else if (type.equals("calls")) calls++;
            else others++;
        }
        boolean me = uid.equals(Json.str(viewer, "dataid"));
        JsonObject row = new JsonObject();
        row.addProperty("wtp_user", me ? "Me" : Users.name(s, uid));
        row.addProperty("wtp_user_id", uid);
        row.addProperty("week", String.valueOf(w.week));
        row.addProperty("year", String.valueOf(w.year));
        row.addProperty("wtp_status", stage(plan));
        row.addProperty("wtp_status_text_show", WEEK_STAGES.get(stage(plan)));
        row.addProperty("visits", String.valueOf(visits));
        row.addProperty("calls", String.valueOf(calls));
        row.addProperty("others", String.valueOf(others));
        row.addProperty("comments", String.valueOf(commentsOf(s, uid, String.valueOf(w.week)).size()));
        // The unlock request is shown to the manager who can give it.
        row.addProperty("deadline_approval", me || plan == null ? "" : Json.str(plan, "deadline_approval"));
        return row;
    }

    /** get_single_wtp_list_*: one user's plan of the week (uid empty: the caller's). */
    private static Object singleList(Request r, Store s, JsonObject user, Week w) {
        String uid = r.param("uid").isEmpty() ? Json.str(user, "dataid") : r.param("uid");
        if (s.userById(uid) == null) return Reply.json(404, Json.fail("No user " + uid));
        if (!mayView(s, user, uid)) return Reply.json(403, Json.fail("You can not see this weekly plan"));
        JsonObject plan = plan(s, uid, w);
        JsonArray data = new JsonArray();
        for (JsonObject act : planned(s, plan)) data.add(singleWp(s, act, plan));
        JsonArray days = new JsonArray();
        for (String day : DAYS) {
            JsonObject d = new JsonObject();
            d.addProperty("day_key", "selectedDayType" + day);
            d.addProperty("status", dayType(plan, day));
            days.add(d);
        }
        JsonObject answer = Json.ok(data.size() + " planned activities");
        answer.add("data", data);
        answer.add("day_status", days);
        answer.addProperty("wtp_status", stage(plan));
        answer.addProperty("wtp_status_text_show", WEEK_STAGES.get(stage(plan)));
        return answer;
    }

    /** get_form_by_week: the caller's plan as WpScreen edits it, with its stage and whether it may be edited. */
    private static JsonObject form(Store s, JsonObject user, Week w) {
        JsonObject plan = plan(s, Json.str(user, "dataid"), w);
        JsonObject form = new JsonObject();
        form.addProperty("year", String.valueOf(w.year));
        form.addProperty("week", String.valueOf(w.week));
        Map<String, JsonArray> byDay = new LinkedHashMap<>();
        for (String day : DAYS) byDay.put(day, new JsonArray());
        for (JsonObject act : planned(s, plan)) {
            JsonArray list = byDay.get(Json.str(act, "wtp_day"));
            if (list != null) list.add(singleWp(s, act, plan));
        }
        for (String day : DAYS) {
            form.add(day, byDay.get(day));
            form.addProperty("selectedDayType" + day, dayType(plan, day));
        }
        JsonObject answer = Json.ok("Weekly plan");
        answer.add("form_data", form);
        answer.addProperty("stage", stage(plan));
        answer.addProperty("stage_text_show", WEEK_STAGES.get(stage(plan)));
        answer.addProperty("can_edit", EDITABLE.contains(stage(plan)) ? "1" : "0");
        return answer;
    }

    /** check_activities_by_week_year: the caller's activities of that week that are still open (pending or rescheduled). */
    private static JsonObject openActivities(Store s, JsonObject user, Week w) {
        JsonArray data = new JsonArray();
        LocalDate monday = w.monday();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : RecordCalls.records(s, "activities")) {
            JsonObject act = e.getAsJsonObject();
            if (!Json.str(act, "u_dataid").equals(Json.str(user, "dataid")) || isTrashed(act)) continue;
            String status = Json.str(act, "activity_ongoing_status");
            if (!status.equals("1") && !status.equals("3")) continue;
            LocalDateTime at = RecordCalls.date(Json.str(act, "date_from"));
            if (at == null || at.toLocalDate().isBefore(monday) || at.toLocalDate().isAfter(monday.plusDays(6))) continue;
            found.add(act);
        }
        found.sort(Comparator.comparing(a -> Json.str(a, "date_from")));
        for (JsonObject act : found) data.add(singleWp(s, act, planById(s, Json.str(act, "wtp_plan"))));
        JsonObject answer = Json.ok(data.size() + " open activities");
        answer.addProperty("code", "200");
        answer.add("data", data);
        return answer;
    }

    /** One planned activity as SingleWp (and PendingActResponse's Data) reads it. */
    private static JsonObject singleWp(Store s, JsonObject act, JsonObject plan) {
        JsonObject wp = new JsonObject();
        for (String key : STRING_FIELDS) wp.addProperty(key, RecordCalls.flat(act.get(key)));
        String id = Json.str(act, "id");
        wp.addProperty("id", id);
        wp.addProperty("activity_id", id);
        if (Json.str(act, "purpose_text_show").length() > 0) wp.addProperty("purpose", Json.str(act, "purpose_text_show"));
        wp.addProperty("year", plan == null ? Json.str(act, "wtp_year") : Json.str(plan, "year"));
        String status = Json.str(act, "wtp_status");
        wp.addProperty("status", status);
        wp.addProperty("status_text_show", ACTIVITY_STAGES.getOrDefault(status, ""));
        String day = Json.str(act, "wtp_day");
        wp.addProperty("activity_day", day.isEmpty() ? "" : Character.toUpperCase(day.charAt(0)) + day.substring(1));
        wp.addProperty("createby", Json.str(act, "createby_text_show").isEmpty() ? Json.str(act, "createby") : Json.str(act, "createby_text_show"));
        JsonObject company = Json.find(s.list("companies"), "ccode", Json.str(act, "ccode"));
        wp.addProperty("uc_name", company == null ? Json.str(act, "ccode") : Json.str(company, "name"));
        wp.addProperty("acc_name", Json.str(act, "acc_id_text_show"));
        wp.addProperty("mandatory_act", Json.str(act, "mandatory_act"));
        wp.addProperty("contact", Json.str(act, "contact"));
        wp.addProperty("contact_key", Json.str(act, "contact"));
        JsonArray participants = new JsonArray();
        JsonArray keys = new JsonArray();
        for (String uid : RecordCalls.values(act.get("participants"))) {
            JsonObject p = new JsonObject();
            p.addProperty("name", Users.name(s, uid));
            p.addProperty("uid", uid);
            participants.add(p);
            keys.add(uid);
        }
        wp.add("participants", participants);
        wp.add("participants_key", keys);
        JsonObject lead = Json.str(act, "lead_id").isEmpty() ? null
                : RecordCalls.byId(s, "1".equals(Json.str(act, "islead")) ? "deals" : "leads", Json.str(act, "lead_id"));
        wp.addProperty("lead_incharge", lead == null ? "" : Json.str(lead, "lead_incharge"));
        wp.addProperty("lead_incharge_text_show", lead == null ? "" : Json.str(lead, "lead_incharge_text_show"));
        wp.addProperty("lead_status", lead == null ? Json.str(act, "lead_status") : Json.str(lead, "lead_status_text_show"));
        wp.addProperty("lead_quatation", lead == null ? "" : Json.str(lead, "lead_quotation"));
        wp.addProperty("final_price", lead == null ? "" : Json.str(lead, "lead_quotation"));
        wp.addProperty("probable_purchase_date", lead == null ? "" : Json.str(lead, "probable_purchase_date"));
        wp.addProperty("product_id", lead == null ? "" : Json.str(lead, "product_id"));
        wp.addProperty("product_id_text_show", lead == null ? "" : Json.str(lead, "product_id_text_show"));
        wp.addProperty("_package", lead == null ? "" : Json.str(lead, "package"));
        wp.addProperty("package_id_text_show", lead == null ? "" : Json.str(lead, "package_text_show"));
        JsonArray followers = new JsonArray();
        if (lead != null) for (String f : RecordCalls.values(lead.get("lead_followers_sales"))) followers.add(f);
        wp.add("lead_followers_sales", followers);
        if (lead != null) wp.addProperty("lead_followers_sales_text_show", Json.str(lead, "lead_followers_sales_text_show"));
        return wp;
    }

    // ---------------------------------------------------------------- wtp/create

    /**
     * wtp/create: the caller's plan of a week (data: FormData as JSON, with year, week, the seven
     * day lists and day types), saved as a draft (submit "draft") or sent for approval ("submit").
     * Each planned item becomes or updates an activity record; records the plan held that are no
     * longer in it are removed. A plan awaiting approval, on hold, approved or rejected can't be
     * changed; a submit needs an activity on every working day and, past the deadline, a given
     * deadline extension.
     */
    private static Object create(Request r, Store s) {
        JsonObject user = r.user(s);
        String submit = r.param("submit");
        if (!submit.equals("draft") && !submit.equals("submit")) return Reply.json(400, Json.fail("submit must be draft or submit"));
        JsonElement parsed = r.param("data").trim().startsWith("{") ? JsonParser.parseString(r.param("data")) : null;
        if (parsed == null) return Reply.json(400, Json.fail("data must be the weekly plan as a JSON object"));
        JsonObject form = parsed.getAsJsonObject();
        Map<String, String> weekParams = new LinkedHashMap<>();
        weekParams.put("year", Json.str(form, "year"));
        weekParams.put("week", Json.str(form, "week"));
        Week w = week(Request.internal("POST", "wtp/create", weekParams));
        if (w == null) return Reply.json(400, Json.fail("No week " + Json.str(form, "week") + " in year " + Json.str(form, "year")));
        JsonObject existing = plan(s, Json.str(user, "dataid"), w);
        if (!EDITABLE.contains(stage(existing))) {
            return refusal("403", "The weekly plan of week " + w.week + " is " + WEEK_STAGES.get(stage(existing)) + " and can not be changed");
        }
        Map<String, JsonArray> items = new LinkedHashMap<>();
        for (String day : DAYS) {
            JsonElement list = form.get(day);
            items.put(day, list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray());
        }
        for (String day : DAYS) {
            for (JsonElement e : items.get(day)) {
                if (!e.isJsonObject()) return Reply.json(400, Json.fail("The " + day + " list must hold activities"));
                JsonObject it = e.getAsJsonObject();
                String type = Json.str(it, "activity_type").isEmpty() ? "visits" : Json.str(it, "activity_type");
                if (!RecordCalls.ACTIVITY_TYPES.contains(type)) return refusal("422", "Unknown activity type " + type);
                String id = itemId(it);
                JsonObject rec = id.isEmpty() ? null : RecordCalls.byId(s, "activities", id);
                if (rec != null && !Json.str(rec, "u_dataid").equals(Json.str(user, "dataid"))) {
                    return refusal("403", "Activity " + id + " is not yours to plan");
                }
            }
        }
        if (submit.equals("submit")) {
            for (String day : DAYS) {
                String type = Json.str(form, "selectedDayType" + day);
                if ((type.isEmpty() || type.equalsIgnoreCase("working")) && items.get(day).size() == 0) {
                    return refusal("422", "Please Fill " + Character.toUpperCase(day.charAt(0)) + day.substring(1) + " First");
                }
            }
            String deadline = deadlineStatus(s, existing, w);
            if (deadline.equals("1")) return refusal("403", "The deadline of week " + w.week + " has passed. Obtain a deadline extension first");
            if (deadline.equals("2")) return refusal("403", "Deadline Extension Approval is pending by RO");
        }
        JsonObject plan = planOrNew(s, user, w);
        JsonObject types = Json.object(plan, "day_types");
        for (String day : DAYS) {
            String type = Json.str(form, "selectedDayType" + day);
            types.addProperty(day, type.isEmpty() ? dayType(plan, day) : type.toLowerCase());
        }
        Set<String> kept = new HashSet<>();
        for (String day : DAYS) {
            for (JsonElement e : items.get(day)) kept.add(Json.str(saveItem(s, user, plan, w, day, e.getAsJsonObject()), "id"));
        }
        JsonArray activities = RecordCalls.records(s, "activities");
        for (int i = activities.size() - 1; i >= 0; i--) {
            JsonObject act = activities.get(i).getAsJsonObject();
            if (!Json.str(act, "wtp_plan").equals(Json.str(plan, "id")) || kept.contains(Json.str(act, "id"))) continue;
            if ("true".equals(Json.str(act, "wtp_created"))) {
                activities.remove(i);
            } else {
                // An activity made before it was planned stays, unplanned again.
                for (String key : new String[] {"wtp_plan", "wtp_day", "wtp_week", "wtp_year", "wtp_status"}) act.remove(key);
                act.addProperty("is_wtp", "false");
            }
        }
        boolean sent = submit.equals("submit");
        if (sent) {
            plan.addProperty("stage", "3");
            for (JsonObject act : planned(s, plan)) act.addProperty("wtp_status", "1");
            plan.addProperty("submitted_on", Users.now());
            notifyPlan(s, user, Json.str(Users.manager(s, user), "dataid"), plan,
                    "Weekly plan for approval", Json.str(user, "name") + " sent the weekly plan of week " + w.week + " for approval", "wtp/list");
        } else if (!stage(plan).equals("7")) {
            plan.addProperty("stage", "2");
        }
        plan.addProperty("updateon", Users.now());
        JsonObject answer = Json.ok(sent ? "Weekly plan sent for approval" : "Weekly plan saved as draft");
        answer.addProperty("code", "200");
        JsonObject data = new JsonObject();
        data.addProperty("stage", stage(plan));
        data.addProperty("stage_text_show", WEEK_STAGES.get(stage(plan)));
        answer.add("data", data);
        return answer;
    }

    private static String itemId(JsonObject it) {
        return Json.str(it, "activity_id").isEmpty() ? Json.str(it, "id") : Json.str(it, "activity_id");
    }

    /** A planned item written into its activity record (made when the item has none yet). */
    private static JsonObject saveItem(Store s, JsonObject user, JsonObject plan, Week w, String day, JsonObject it) {
        JsonArray activities = RecordCalls.records(s, "activities");
        String id = itemId(it);
        JsonObject rec = id.isEmpty() ? null : RecordCalls.byId(s, "activities", id);
        String now = Users.now();
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("id", s.nextId("record:activities", activities, "id"));
            rec.addProperty("activity_ongoing_status", "1");
            rec.addProperty("activity_ongoing_status_text_show", "Pending");
            rec.addProperty("u_dataid", Json.str(user, "dataid"));
            rec.addProperty("u_dataid_text_show", Json.str(user, "name"));
            rec.addProperty("ccode", Json.str(user, "ccode"));
            rec.addProperty("createby", Json.str(user, "name"));
            rec.addProperty("createby_text_show", Json.str(user, "name"));
            rec.addProperty("createdate", now);
            rec.addProperty("createon", now);
            rec.addProperty("wtp_status", "1");
            rec.addProperty("wtp_created", "true");
            activities.add(rec);
        }
        rec.addProperty("activity_type", Json.str(it, "activity_type").isEmpty() ? "visits" : Json.str(it, "activity_type"));
        for (String key : WRITABLE) {
            JsonElement v = it.get(key);
            if (v != null && v.isJsonPrimitive() && !v.getAsString().isEmpty()) rec.addProperty(key, v.getAsString());
        }
        JsonElement contact = it.get("contact");
        if (contact != null && contact.isJsonPrimitive() && !contact.getAsString().isEmpty()) rec.addProperty("contact", contact.getAsString());
        List<String> participants = RecordCalls.values(it.get("participants"));
        if (participants.isEmpty()) participants = RecordCalls.values(rec.get("participants"));
        if (participants.isEmpty()) participants.add(Json.str(user, "dataid"));
        JsonArray uids = new JsonArray();
        JsonArray array = new JsonArray();
        List<String> names = new ArrayList<>();
        for (String uid : participants) {
            if (s.userById(uid) == null) continue;
            uids.add(uid);
            JsonObject p = new JsonObject();
            p.addProperty("name", Users.name(s, uid));
            p.addProperty("uid", uid);
            array.add(p);
            names.add(Users.name(s, uid));
        }
        rec.add("participants", uids);
        rec.add("participants_array", array);
        rec.addProperty("participants_text_show", String.join(", ", names));
        if (Json.str(rec, "purpose_text_show").isEmpty()) rec.addProperty("purpose_text_show", purposeLabel(s, rec));
        if (Json.str(rec, "title").isEmpty()) rec.addProperty("title", Json.str(rec, "purpose_text_show"));
        if (RecordCalls.date(Json.str(rec, "date_from")) == null) rec.addProperty("date_from", w.day(day) + "T10:00:00.000Z");
        if (RecordCalls.date(Json.str(rec, "date_to")) == null) rec.addProperty("date_to", w.day(day) + "T11:00:00.000Z");
        rec.addProperty("is_wtp", "true");
        rec.addProperty("wtp_plan", Json.str(plan, "id"));
        rec.addProperty("wtp_day", day);
        rec.addProperty("wtp_week", String.valueOf(w.week));
        rec.addProperty("wtp_year", String.valueOf(w.year));
        if (Json.str(rec, "wtp_status").isEmpty()) rec.addProperty("wtp_status", "1");
        rec.addProperty("updateon", now);
        return rec;
    }

    /** The label of the activity's purpose among its form's options (the value itself when none). */
    private static String purposeLabel(Store s, JsonObject rec) {
        String value = Json.str(rec, "purpose");
        JsonElement form = s.map("forms").get(Json.str(rec, "activity_type"));
        List<JsonObject> open = new ArrayList<>();
        if (form != null && form.isJsonArray()) for (JsonElement e : form.getAsJsonArray()) open.add(e.getAsJsonObject());
        while (!open.isEmpty()) {
            JsonObject container = open.remove(0);
            for (JsonElement b : members(container, "blocks")) open.add(b.getAsJsonObject());
            for (JsonElement f : members(container, "fields")) {
                if (!Json.str(f.getAsJsonObject(), "name").equals("purpose")) continue;
                JsonObject option = Json.find(members(f.getAsJsonObject(), "options"), "value", value);
                if (option != null) return Json.str(option, "label");
            }
        }
        return value;
    }

    /** An array member read without adding it when it is missing. */
    private static JsonArray members(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** A refusal the app shows (it reads the body's code and message of a 200 answer). */
    private static JsonObject refusal(String code, String message) {
        JsonObject fail = Json.fail(message);
        fail.addProperty("code", code);
        return fail;
    }

    // ---------------------------------------------------------------- stages

    /**
     * wtp/update/activity/stage: a manager sets one planned activity of their team member (uid)
     * to stageTo (1 awaiting, 2 on hold, 3 rejected, 4 approved) while the week awaits approval
     * or is on hold; stageFrom must be its stage now. A comment goes to the plan's comments.
     */
    private static Object activityStage(Request r, Store s) {
        JsonObject user = r.user(s);
        JsonObject act = RecordCalls.byId(s, "activities", r.param("activity_id"));
        if (act == null || Json.str(act, "wtp_plan").isEmpty()) return Reply.json(404, Json.fail("No planned activity " + r.param("activity_id")));
        JsonObject plan = planById(s, Json.str(act, "wtp_plan"));
        String owner = Json.str(plan, "uid");
        if (!r.param("uid").isEmpty() && !r.param("uid").equals(owner)) return Reply.json(400, Json.fail("The activity is not in that user's plan"));
        if (!Users.manages(s, user, owner)) return Reply.json(403, Json.fail("Only the manager of " + Users.name(s, owner) + " can change this"));
        String to = r.param("stageTo");
        if (!Arrays.asList("1", "2", "3", "4").contains(to)) return Reply.json(400, Json.fail("stageTo must be 1, 2, 3 or 4"));
        if (!stage(plan).equals("3") && !stage(plan).equals("4")) {
            return Reply.json(409, Json.fail("The weekly plan is " + WEEK_STAGES.get(stage(plan))));
        }
        if (!r.param("stageFrom").isEmpty() && !r.param("stageFrom").equals(Json.str(act, "wtp_status"))) {
            return Reply.json(409, Json.fail("The activity is " + ACTIVITY_STAGES.get(Json.str(act, "wtp_status")) + " now"));
        }
        act.addProperty("wtp_status", to);
        act.addProperty("updateon", Users.now());
        if (!r.param("comment").trim().isEmpty()) {
            addComment(s, user, owner, Json.str(plan, "week"), Json.str(plan, "year"), r.param("comment"));
        }
        notifyPlan(s, user, owner, plan, "Weekly plan activity " + ACTIVITY_STAGES.get(to),
                Json.str(user, "name") + ": " + Json.str(act, "title") + " is " + ACTIVITY_STAGES.get(to), "wtp-week");
        JsonObject answer = Json.ok("Activity " + ACTIVITY_STAGES.get(to).toLowerCase());
        answer.addProperty("code", "200");
        return answer;
    }

    /**
     * wtp/update/stage: the week's stage from stageFrom to stageTo. The manager of user_id puts an
     * awaiting plan on hold (4) or approves an awaiting or held plan (5), when no activity is on
     * hold; approving approves the activities not rejected. The owner sends a rejected plan (6)
     * for approval again (3), its rejected activities awaiting approval again.
     */
    private static Object weekStage(Request r, Store s) {
        JsonObject user = r.user(s);
        Week w = week(r);
        if (w == null) return badWeek(r);
        String owner = r.param("user_id").isEmpty() ? Json.str(user, "dataid") : r.param("user_id");
        JsonObject plan = plan(s, owner, w);
        if (plan == null) return Reply.json(404, Json.fail("No weekly plan of week " + w.week));
        String from = stage(plan);
        String to = r.param("stageTo");
        if (!r.param("stageFrom").isEmpty() && !r.param("stageFrom").equals(from)) {
            return Reply.json(409, Json.fail("The weekly plan is " + WEEK_STAGES.get(from) + " now"));
        }
        String message;
        if (to.equals("4") || to.equals("5")) {
            if (!Users.manages(s, user, owner)) return Reply.json(403, Json.fail("Only the manager of " + Users.name(s, owner) + " can change this"));
            if (!from.equals("3") && !(from.equals("4") && to.equals("5"))) {
                return Reply.json(409, Json.fail("A plan that is " + WEEK_STAGES.get(from) + " can not be set " + WEEK_STAGES.get(to)));
            }
            for (JsonObject act : planned(s, plan)) {
                if (Json.str(act, "wtp_status").equals("2")) return Reply.json(409, Json.fail("Please Change Hold activity status to Approved or rejected"));
            }
            if (to.equals("5")) {
                for (JsonObject act : planned(s, plan)) {
                    if (!Json.str(act, "wtp_status").equals("3")) act.addProperty("wtp_status", "5");
                }
            }
            message = to.equals("5") ? "Weekly plan approved" : "Weekly plan put on hold";
            plan.addProperty("stage", to);
            notifyPlan(s, user, owner, plan, message, Json.str(user, "name") + ": weekly plan of week " + w.week + " " + WEEK_STAGES.get(to), "wtp-week");
        } else if (to.equals("3")) {
            if (!owner.equals(Json.str(user, "dataid"))) return Reply.json(403, Json.fail("Only the plan's owner can send it again"));
            if (!from.equals("6")) return Reply.json(409, Json.fail("A plan that is " + WEEK_STAGES.get(from) + " can not be sent again"));
            for (JsonObject act : planned(s, plan)) {
                if (Json.str(act, "wtp_status").equals("3")) act.addProperty("wtp_status", "1");
            }
            message = "Weekly plan sent for approval again";
            plan.addProperty("stage", to);
            notifyPlan(s, user, Json.str(Users.manager(s, user), "dataid"), plan, "Weekly plan for approval",
                    Json.str(user, "name") + " sent the weekly plan of week " + w.week + " for approval again", "wtp/list");
        } else {
            return Reply.json(400, Json.fail("stageTo must be 3, 4 or 5"));
        }
        plan.addProperty("updateon", Users.now());
        JsonObject answer = Json.ok(message);
        answer.addProperty("code", "200");
        return answer;
    }

    // ---------------------------------------------------------------- deadline

    /** wtp/obtain/deadline/approval: past the deadline, the caller asks their manager for more time. */
    private static Object obtainDeadline(Request r, Store s) {
        JsonObject user = r.user(s);
        Week w = week(r);
        if (w == null) return badWeek(r);
        JsonObject plan = plan(s, Json.str(user, "dataid"), w);
        if (!EDITABLE.contains(stage(plan))) {
            return refusal("409", "The weekly plan of week " + w.week + " is " + WEEK_STAGES.get(stage(plan)) + " already");
        }
        switch (deadlineStatus(s, plan, w)) {
            case "0":
                return refusal("409", "The deadline of week " + w.week + " has not passed yet");
            case "2":
                return refusal("409", "Deadline Extension Approval is pending by RO");
            case "3":
                return refusal("409", "A deadline extension for week " + w.week + " is already given");
            default:
                break;
        }
        JsonObject manager = Users.manager(s, user);
        if (manager == null) return refusal("409", "You report to nobody who could give a deadline extension");
        plan = planOrNew(s, user, w);
        plan.addProperty("deadline_approval", "2");
        plan.addProperty("updateon", Users.now());
        notifyPlan(s, user, Json.str(manager, "dataid"), plan, "Weekly plan unlock request",
                Json.str(user, "name") + " asks for more time for the weekly plan of week " + w.week, "wtp-week");
        JsonObject answer = Json.ok("Deadline extension requested from " + Json.str(manager, "name"));
        answer.addProperty("code", "200");
        return answer;
    }

    /** wtp/deadline/approval/given: the manager of uid gives the asked extension; the plan becomes editable (7). */
    private static Object deadlineGiven(Request r, Store s) {
        JsonObject user = r.user(s);
        Week w = week(r);
        if (w == null) return badWeek(r);
        String owner = r.param("uid");
        if (!Users.manages(s, user, owner)) return refusal("403", "Only the manager of " + Users.name(s, owner) + " can give more time");
        JsonObject plan = plan(s, owner, w);
        if (plan == null || !Json.str(plan, "deadline_approval").equals("2")) {
            return refusal("409", Users.name(s, owner) + " asked for no deadline extension for week " + w.week);
        }
        plan.addProperty("deadline_approval", "3");
        if (EDITABLE.contains(stage(plan))) plan.addProperty("stage", "7");
        plan.addProperty("updateon", Users.now());
        notifyPlan(s, user, owner, plan, "Weekly plan unlocked",
                Json.str(user, "name") + " gave more time for the weekly plan of week " + w.week, "wtp-week");
        JsonObject answer = Json.ok("Deadline extension given to " + Users.name(s, owner) + " for week " + w.week);
        answer.addProperty("code", "200");
        return answer;
    }

    // ---------------------------------------------------------------- comments

    private static List<JsonObject> commentsOf(Store s, String uid, String week) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("wtp_comments")) {
            JsonObject c = e.getAsJsonObject();
            if (Json.str(c, "uid").equals(uid) && Json.str(c, "week").equals(week)) list.add(c);
        }
        list.sort(Comparator.comparing(c -> Json.str(c, "create_at")));
        return list;
    }

    private static void addComment(Store s, JsonObject by, String uid, String week, String year, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("uid", uid);
        c.addProperty("week", week);
        c.addProperty("year", year);
        c.addProperty("comment", text);
        c.addProperty("by", Json.str(by, "dataid"));
        c.addProperty("by_name", Json.str(by, "name"));
        c.addProperty("email", Json.str(by, "email"));
        c.addProperty("create_at", Users.now());
        s.list("wtp_comments").add(c);
    }

    /**
     * wtp/comment: a comment on the weekly plan of uid (the caller's own when absent) for a week,
     * by its owner or their manager; the other side is notified. The app sends no year: the
     * comment belongs to that user's latest plan of the week number.
     */
    private static Object comment(Request r, Store s) {
        JsonObject user = r.user(s);
        String uid = r.param("uid").isEmpty() ? Json.str(user, "dataid") : r.param("uid");
        String week = r.param("week").trim();
        if (r.param("comment").trim().isEmpty()) return Reply.json(400, Json.fail("The comment is empty"));
        if (!week.matches("\\d+")) return Reply.json(400, Json.fail("week is needed"));
        if (s.userById(uid) == null) return Reply.json(404, Json.fail("No user " + uid));
        if (!mayView(s, user, uid)) return Reply.json(403, Json.fail("You can not comment on this weekly plan"));
        String year = String.valueOf(LocalDate.now(s.clock).get(IsoFields.WEEK_BASED_YEAR));
        JsonObject latest = null;
        for (JsonElement e : s.list("wtp_plans")) {
            JsonObject p = e.getAsJsonObject();
            if (Json.str(p, "uid").equals(uid) && Json.str(p, "week").equals(week)
                    && (latest == null || Json.str(p, "year").compareTo(Json.str(latest, "year")) > 0)) latest = p;
        }
        if (latest != null) year = Json.str(latest, "year");
        addComment(s, user, uid, week, year, r.param("comment"));
        String to = uid.equals(Json.str(user, "dataid")) ? Json.str(Users.manager(s, user), "dataid") : uid;
        JsonObject meta = new JsonObject();
        meta.addProperty("uid", uid);
        meta.addProperty("uname", Users.name(s, uid));
        meta.addProperty("week", week);
        meta.addProperty("year", year);
        meta.addProperty("comment", r.param("comment"));
        meta.addProperty("action", "comment");
        meta.addProperty("slug", "wtp-week");
        meta.addProperty("module", "wtp-week");
        Users.notify(s, to, user, "Comment on a weekly plan", Json.str(user, "name") + " commented on the weekly plan of week " + week, meta);
        JsonObject answer = Json.ok("Comment added");
        answer.addProperty("code", "200");
        return answer;
    }

    /** get/meta, trigger wtp_comments: the comments on the weekly plan of uid (the caller's when absent) for a week, oldest first. */
    private static Object comments(Request r, Store s) {
        JsonObject user = r.user(s);
        String uid = r.param("uid").isEmpty() ? Json.str(user, "dataid") : r.param("uid");
        if (!mayView(s, user, uid)) return Reply.json(403, Json.fail("You can not see this weekly plan"));
        JsonArray list = new JsonArray();
        for (JsonObject c : commentsOf(s, uid, r.param("week").trim())) {
            JsonObject item = new JsonObject();
            for (String key : new String[] {"comment", "email", "by_name", "create_at"}) item.addProperty(key, Json.str(c, key));
            list.add(item);
        }
        JsonObject answer = Json.ok(list.size() + " comments");
        answer.addProperty("has_junior", !Users.subordinates(s, Json.str(user, "dataid")).isEmpty());
        answer.add("comments", list);
        return answer;
    }

    private static void notifyPlan(Store s, JsonObject by, String to, JsonObject plan, String subject, String msg, String slug) {
        JsonObject meta = new JsonObject();
        String owner = Json.str(plan, "uid");
        meta.addProperty("uid", owner);
        meta.addProperty("uname", Users.name(s, owner));
        meta.addProperty("week", Json.str(plan, "week"));
        meta.addProperty("year", Json.str(plan, "year"));
        meta.addProperty("wtp_status", stage(plan));
        meta.addProperty("wtp_status_text_show", WEEK_STAGES.get(stage(plan)));
        meta.addProperty("action", "wtp");
        meta.addProperty("slug", slug);
        meta.addProperty("module", slug);
        meta.addProperty("fillid", Json.str(plan, "ccode"));
        Users.notify(s, to, by, subject, msg, meta);
    }
}
