/*
 * Stand-in CRM server (not the real one): the records of each module (leads, deals, accounts,
 * contacts, competitors and the activities visits, calls, others, vc and email) for the list,
 * form, detail, favourites and search screens (J6-J9, J15, J22): form/get, {slug}/get,
 * activities/get, {slug}/create, activity/{type}/create, set/record/star, favorite/get and
 * search/get. Records live in the data file's "records" (one array per module, activities in
 * one array with their activity_type), form definitions in "forms", favourites in "stars".
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RecordCalls {
    private RecordCalls() {}

    static final List<String> ACTIVITY_TYPES = Arrays.asList("visits", "calls", "others", "vc", "email");
    private static final String ACTIVITIES = "activities";

    /** The list columns a module shows when the app sends no fields (Constant.addPreDefinedFieldsInDatabaseFor*Grid). */
    private static final Map<String, List<String>> DEFAULT_COLUMNS = new HashMap<>();

    static {
        DEFAULT_COLUMNS.put("accounts", Arrays.asList("acc_name", "acc_type", "billing_city", "acc_owner", "owner_contact"));
        DEFAULT_COLUMNS.put("leads", Arrays.asList("package", "billing_city", "acc_name", "lead_status", "lead_quotation"));
        DEFAULT_COLUMNS.put("deals", Arrays.asList("package", "billing_city", "acc_name", "lead_quotation", "lead_status"));
        DEFAULT_COLUMNS.put("contacts", Arrays.asList("con_name", "con_type", "phone", "acc_id", "billing_city"));
        DEFAULT_COLUMNS.put("competitors", Arrays.asList("competitor_name", "native_country", "native_city", "founding_year", "total_employee_count"));
        DEFAULT_COLUMNS.put(ACTIVITIES, Arrays.asList("purpose", "acc_id", "district", "activity_ongoing_status", "participants"));
    }

    /** activity_ongoing_status codes (GetDynamicForm.addMoreFieldForActivity). */
    private static final Map<String, String> ACTIVITY_STATUS = new LinkedHashMap<>();

    static {
        ACTIVITY_STATUS.put("1", "Pending");
        ACTIVITY_STATUS.put("2", "Closed");
        ACTIVITY_STATUS.put("3", "Re-Schedule");
        ACTIVITY_STATUS.put("5", "Cancelled");
        ACTIVITY_STATUS.put("7", "Convert");
    }

    /** The field naming a record's incharge (owner), per module. */
    private static final Map<String, String> INCHARGE = new HashMap<>();

    static {
        INCHARGE.put("leads", "lead_incharge");
        INCHARGE.put("deals", "lead_incharge");
        INCHARGE.put("accounts", "acc_incharge");
        INCHARGE.put("contacts", "con_incharge");
        INCHARGE.put(ACTIVITIES, "u_dataid");
    }

    /** Fields whose values are user dataids; their _text_show is the users' names. */
    private static final List<String> USER_FIELDS = Arrays.asList(
            "lead_incharge", "acc_incharge", "con_incharge", "participants", "lead_followers_sales", "u_dataid");

    private static final Map<String, String> CODE_PREFIX = new HashMap<>();

    static {
        CODE_PREFIX.put("leads", "LD");
        CODE_PREFIX.put("deals", "DL");
        CODE_PREFIX.put("accounts", "AC");
        CODE_PREFIX.put("contacts", "CT");
        CODE_PREFIX.put("competitors", "CP");
    }

    static void register(StandInServer server) {
        server.on("GET", "form/get", RecordCalls::form);
        server.on("GET", "activities/get", (r, s) -> activities(r, s, r.user(s)));
        server.on("GET", "activity/get", RecordCalls::activity);
        server.on("GET", "favorite/get", RecordCalls::favorites);
        server.on("GET", "search/get", RecordCalls::search);
        server.on("POST", "set/record/star", RecordCalls::star);
        server.on("POST", "activity/{type}/create", RecordCalls::createActivity);
        server.on("GET", "{slug}/get", RecordCalls::moduleGet);
        server.on("POST", "{slug}/create", RecordCalls::create);
    }

    // ---------------------------------------------------------------- form/get

    /** form/get: the module's form definition; trigger get_form_fields lists its fields instead. */
    private static Object form(Request r, Store s) {
        r.user(s);
        String form = r.param("form");
        JsonElement definition = s.map("forms").get(form);
        JsonArray sections = definition != null && definition.isJsonArray() ? definition.getAsJsonArray() : new JsonArray();
        if ("get_form_fields".equals(r.param("trigger"))) {
            JsonArray fields = new JsonArray();
            List<String> columns = DEFAULT_COLUMNS.getOrDefault(collection(s, form), new ArrayList<>());
            int position = 0;
            for (JsonObject field : fields(sections)) {
                JsonObject entity = new JsonObject();
                entity.addProperty("name", Json.str(field, "name"));
                entity.addProperty("slug", form);
                entity.addProperty("position", ++position);
                entity.addProperty("customLabel", Json.str(field, "customLabel"));
                entity.addProperty("fieldshowinApp", !field.has("fieldshowinApp") || field.get("fieldshowinApp").getAsBoolean());
                entity.addProperty("showingrid", columns.contains(Json.str(field, "name")));
                entity.addProperty("isSelected", false);
                fields.add(entity);
            }
            JsonObject answer = new JsonObject();
            answer.add("fields", fields);
            return answer;
        }
        return sections.deepCopy();
    }

    /** Every field of a form definition: each section's blocks (nested) and then its own fields. */
    private static List<JsonObject> fields(JsonArray sections) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement section : sections) collectFields(section.getAsJsonObject(), all);
        return all;
    }

    private static void collectFields(JsonObject container, List<JsonObject> into) {
        for (JsonElement block : Json.array(container, "blocks")) collectFields(block.getAsJsonObject(), into);
        for (JsonElement field : Json.array(container, "fields")) into.add(field.getAsJsonObject());
    }

    private static JsonObject formField(Store s, String form, String name) {
        JsonElement definition = s.map("forms").get(form);
        if (definition == null || !definition.isJsonArray()) return null;
        for (JsonObject field : fields(definition.getAsJsonArray())) {
            if (Json.str(field, "name").equals(name)) return field;
        }
        return null;
    }

    // ---------------------------------------------------------------- {slug}/get and activities/get

    private static Object moduleGet(Request r, Store s) {
        JsonObject user = r.user(s);
        String slug = r.param("slug");
        String collection = collection(s, slug);
        if (collection == null) return Reply.json(404, Json.fail("No module " + slug));
        if (collection.equals(ACTIVITIES)) return activities(r, s, user);
        String trigger = r.param("trigger");
        if (trigger.endsWith("_by_id")) return detail(r, s, user, slug, collection);
        if (trigger.equals("pre_check_duplicate_lead") && collection.equals("leads")) return duplicateLead(r, s, user);
        switch (trigger) {
            case "":
            case "table_list_by_ccode":
            case "table_list_by_group":
            case "table_list_filter":
                return list(r, s, user, collection, null);
            case "data_by_grouping":
                return groups(r, s, user, collection, null);
            default:
                return Reply.json(400, Json.fail("Unknown trigger " + trigger));
        }
    }

    /** activities/get: the activity lists and counts of the activity screen, and a record's activities. */
    private static Object activities(Request r, Store s, JsonObject user) {
        String trigger = r.param("trigger");
        String type = r.param("activity_type");
        switch (trigger) {
            case "activity_grid_list":
                return list(r, s, user, ACTIVITIES, type);
            case "data_by_grouping":
                return groups(r, s, user, ACTIVITIES, type);
            case "activity_grid_list_count":
                return activityCounts(r, s, user);
            case "list_by_lead":
            case "list_by_contact":
            case "list_by_account":
                return activitiesOfRecord(r, s, user);
            default:
                return Reply.json(400, Json.fail("Unknown trigger " + trigger));
        }
    }

    /** One page of a module's records the user may see, filtered, newest first, with the total. */
    private static Object list(Request r, Store s, JsonObject user, String collection, String activityType) {
        List<JsonObject> records = selected(r, s, user, collection, activityType);
        List<String> columns = columns(r, collection);
        int limit = Math.max(1, r.intParam("limit", 20));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * limit;
        JsonArray rows = new JsonArray();
        for (int i = from; i < Math.min(records.size(), from + limit); i++) {
            rows.add(row(s, user, collection, records.get(i), columns));
        }
        JsonObject answer = Json.ok(records.size() + " records");
        answer.addProperty("total", records.size());
        answer.add("data", rows);
        return answer;
    }

    /**
     * data_by_grouping: the page's records grouped by the value of group_by (groups in ascending
     * order for order_by 1, else descending; records newest first within a group).
     */
    private static Object groups(Request r, Store s, JsonObject user, String collection, String activityType) {
        String type = ACTIVITY_TYPES.contains(activityType) ? activityType : null;
        List<JsonObject> records = selected(r, s, user, collection, type);
        String groupBy = r.param("group_by");
        boolean ascending = "1".equals(r.param("order_by"));
        Comparator<JsonObject> byGroup = Comparator.comparing(rec -> groupValue(rec, groupBy).toLowerCase(Locale.ROOT));
        records.sort((ascending ? byGroup : byGroup.reversed()).thenComparing(newestFirst(collection)));
        List<String> columns = columns(r, collection);
        int limit = Math.max(1, r.intParam("limit", 20));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * limit;
        Map<String, JsonArray> grouped = new LinkedHashMap<>();
        for (int i = from; i < Math.min(records.size(), from + limit); i++) {
            JsonObject rec = records.get(i);
            grouped.computeIfAbsent(groupValue(rec, groupBy), k -> new JsonArray()).add(row(s, user, collection, rec, columns));
        }
        JsonArray groupData = new JsonArray();
        for (Map.Entry<String, JsonArray> e : grouped.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("group_name", e.getKey());
            group.add("data", e.getValue());
            groupData.add(group);
        }
        JsonObject answer = Json.ok(records.size() + " records");
        answer.addProperty("total", records.size());
        answer.add("group_data", groupData);
        return answer;
    }

    private static String groupValue(JsonObject rec, String groupBy) {
        return groupBy.isEmpty() ? "" : flat(rec.get(groupBy));
    }

    /** activity_grid_list_count: the number of activities of each type that pass the filters. */
    private static Object activityCounts(Request r, Store s, JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        int all = 0;
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String type : ACTIVITY_TYPES) counts.put(type, 0);
        for (JsonObject rec : selected(r, s, user, ACTIVITIES, null)) {
            String type = Json.str(rec, "activity_type");
            if (counts.containsKey(type)) counts.put(type, counts.get(type) + 1);
            all++;
        }
        answer.addProperty("all", all);
        for (Map.Entry<String, Integer> e : counts.entrySet()) answer.addProperty(e.getKey(), e.getValue());
        return answer;
    }

    /** list_by_lead, list_by_contact, list_by_account: the activities of one record, oldest first. */
    private static Object activitiesOfRecord(Request r, Store s, JsonObject user) {
        String type = r.param("type");
        String id = r.param("modid");
        String link = linkField(type);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : records(s, ACTIVITIES)) {
            JsonObject act = e.getAsJsonObject();
            if (sameCompany(user, act) && link != null && links(act, type, link, id)) found.add(act);
        }
        found.sort(newestFirst(ACTIVITIES).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject act : found) {
            JsonObject item = new JsonObject();
            item.addProperty("activity_id", Json.str(act, "id"));
            item.addProperty("activity_type", Json.str(act, "activity_type"));
            item.addProperty("title", Json.str(act, "title"));
            item.addProperty("purpose", Json.str(act, "purpose_text_show").isEmpty() ? Json.str(act, "purpose") : Json.str(act, "purpose_text_show"));
            item.addProperty("description", Json.str(act, "description"));
            item.addProperty("date_from", Json.str(act, "date_from"));
            item.addProperty("date_to", Json.str(act, "date_to"));
            LocalDateTime made = date(Json.str(act, "createon"));
            item.addProperty("createon", made == null ? "" : made.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            item.addProperty("creatrby", Json.str(act, "u_dataid_text_show"));
            item.addProperty("u_dataid_text_show", Json.str(act, "u_dataid_text_show"));
            list.add(item);
        }
        JsonObject answer = Json.ok(found.size() + " activities");
        answer.add("activities", list);
        return answer;
    }

    /** {lead|deal|account|contact|...}_by_id: one record under _source, with the user's star (and status_array). */
    private static Object detail(Request r, Store s, JsonObject user, String slug, String collection) {
        String id = r.param("mod_id");
        JsonObject rec = byId(s, collection, id);
        if (rec == null && "lead_by_id".equals(r.param("trigger"))) rec = byId(s, "deals", id);
        if (rec == null || !sameCompany(user, rec)) return Reply.json(404, Json.fail("No " + slug + " record " + id));
        JsonObject source = rec.deepCopy();
        source.addProperty("star", starred(s, user, starModule(s, slug), id));
        source.addProperty("uc_code", Json.str(rec, "ccode"));
        source.addProperty("app_title", Changes.title(collection, rec));
        String incharge = INCHARGE.get(collection);
        source.addProperty("app_incharge", incharge == null ? "" : Json.str(rec, incharge + "_text_show"));
        JsonObject answer = Json.ok("Record");
        answer.addProperty("_id", id);
        answer.add("_source", source);
        // A lead's or deal's statuses for the status spinner of its detail (DetailFragment posts them).
        JsonObject status = formField(s, collection, "lead_status");
        if (status != null && status.has("options")) {
            JsonArray statuses = new JsonArray();
            for (JsonElement e : status.getAsJsonArray("options")) {
                JsonObject option = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("label", Json.str(option, "label"));
                item.addProperty("id", Json.str(option, "value"));
                item.addProperty("is_comment", "true".equals(Json.str(option, "is_comment")));
                item.addProperty("comment_length", Json.str(option, "comment_length"));
                statuses.add(item);
            }
            answer.add("status_array", statuses);
        }
        return answer;
    }

    /** activity/get, trigger activity_by_id: one activity under data, with the user's star. */
    private static Object activity(Request r, Store s) {
        JsonObject user = r.user(s);
        if (!"activity_by_id".equals(r.param("trigger"))) return Reply.json(400, Json.fail("Unknown trigger " + r.param("trigger")));
        String id = r.param("activity_id");
        JsonObject rec = byId(s, ACTIVITIES, id);
        if (rec == null || !sameCompany(user, rec)) return Reply.json(404, Json.fail("No activity " + id));
        JsonObject data = rec.deepCopy();
        // ActivityDetailFragment reads a list field as [{uid or id, name}]: its K_array form.
        for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
            if (e.getValue().isJsonArray() && rec.has(e.getKey() + "_array")) data.add(e.getKey(), rec.get(e.getKey() + "_array").deepCopy());
        }
        data.addProperty("star", starred(s, user, ACTIVITIES, id));
        data.addProperty("uc_code", Json.str(rec, "ccode"));
        data.addProperty("is_deal", "1".equals(Json.str(rec, "islead")));
        JsonObject answer = Json.ok("Activity");
        answer.add("data", data);
        return answer;
    }

    /** Lead statuses after which a lead is closed (FormAdapter.listStatusNaProb). */
    private static final List<String> CLOSED_LEAD = Arrays.asList(
            "no requirement", "plan drop", "order lost", "order lost / delay", "order lost (reviewed)");

    /**
     * leads/get, trigger pre_check_duplicate_lead: whether the account (acc_id) already has an open
     * lead for the product (product_id), with that lead's owner, product, status and contact.
     */
    private static Object duplicateLead(Request r, Store s, JsonObject user) {
        String account = r.param("acc_id");
        String product = r.param("product_id");
        JsonArray found = new JsonArray();
        for (JsonElement e : records(s, "leads")) {
            JsonObject lead = e.getAsJsonObject();
            if (!sameCompany(user, lead) || !Json.str(lead, "acc_name").equals(account)) continue;
            if (!Json.str(lead, "product_id").equals(product) && !Json.str(lead, "package").equals(product)) continue;
            if (CLOSED_LEAD.contains(Json.str(lead, "lead_status").toLowerCase(Locale.ROOT))) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[] {"acc_owner", "owner_contact", "package_text_show", "phone", "con_name"}) {
                item.addProperty(key, Json.str(lead, key));
            }
            item.addProperty("lead_status", Json.str(lead, "lead_status_text_show").isEmpty()
                    ? Json.str(lead, "lead_status") : Json.str(lead, "lead_status_text_show"));
            found.add(item);
        }
        JsonObject answer = Json.ok(found.size() == 0 ? "No open lead" : "An open lead exists");
        answer.addProperty("exist", found.size() > 0);
        answer.add("data", found);
        return answer;
    }

    // ---------------------------------------------------------------- selection, visibility, filters

    /** The records of a collection the user may see, narrowed by topfilter, type and filter, newest first. */
    private static List<JsonObject> selected(Request r, Store s, JsonObject user, String collection, String activityType) {
        String scope = r.param("topfilter");
        boolean byGroup = "table_list_by_group".equals(r.param("trigger"));
        JsonArray filters = new JsonArray();
        String filter = r.param("filter").trim();
        if (filter.startsWith("[")) filters = JsonParser.parseString(filter).getAsJsonArray();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : records(s, collection)) {
            JsonObject rec = e.getAsJsonObject();
            if (!visible(s, user, collection, rec, byGroup)) continue;
            if (!inScope(s, user, collection, rec, scope)) continue;
            if (activityType != null && ACTIVITY_TYPES.contains(activityType)
                    && !activityType.equals(Json.str(rec, "activity_type"))) continue;
            if (!matches(s, collection, rec, filters)) continue;
            out.add(rec);
        }
        out.sort(newestFirst(collection));
        return out;
    }

    /**
     * Leads and deals: those the user, a subordinate or a follower has in charge, and those the
     * user takes part in through an activity. Activities: those the user or a subordinate made,
     * or the user takes part in. Accounts by group: those of users in the caller's group. Other
     * records: all of the user's company.
     */
    private static boolean visible(Store s, JsonObject user, String collection, JsonObject rec, boolean byGroup) {
        if (!sameCompany(user, rec)) return false;
        String uid = Json.str(user, "dataid");
        Set<String> team = team(s, uid);
        switch (collection) {
            case "leads":
            case "deals":
                return team.contains(Json.str(rec, "lead_incharge")) || team.contains(Json.str(rec, "createby"))
                        || values(rec.get("lead_followers_sales")).contains(uid) || participates(s, uid, collection, rec);
            case ACTIVITIES:
                return team.contains(Json.str(rec, "u_dataid")) || values(rec.get("participants")).contains(uid);
            case "accounts":
                if (!byGroup) return true;
                JsonObject incharge = s.userById(Json.str(rec, "acc_incharge"));
                return incharge != null && Json.str(incharge, "group").equals(Json.str(user, "group"));
            default:
                return true;
        }
    }

    /** The leads and deals type spinner: all, myleads, subordinateleads / subordinatedeals, participating, following. */
    private static boolean inScope(Store s, JsonObject user, String collection, JsonObject rec, String scope) {
        if (!collection.equals("leads") && !collection.equals("deals")) return true;
        String uid = Json.str(user, "dataid");
        String incharge = Json.str(rec, "lead_incharge");
        switch (scope) {
            case "myleads":
                return incharge.equals(uid);
            case "subordinateleads":
            case "subordinatedeals":
                return !incharge.equals(uid) && team(s, uid).contains(incharge);
            case "participating":
                return participates(s, uid, collection, rec);
            case "following":
                return values(rec.get("lead_followers_sales")).contains(uid);
            default:
                return true;
        }
    }

    /** The user and everyone who reports to them, directly or further down. */
    private static Set<String> team(Store s, String uid) {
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

    /** Whether the user is a participant of an activity of this lead or deal. */
    private static boolean participates(Store s, String uid, String collection, JsonObject rec) {
        for (JsonElement e : records(s, ACTIVITIES)) {
            JsonObject act = e.getAsJsonObject();
            if (links(act, collection, "lead_id", Json.str(rec, "id")) && values(act.get("participants")).contains(uid)) return true;
        }
        return false;
    }

    /** Whether an activity belongs to a record; a deal's activities carry islead "1". */
    private static boolean links(JsonObject act, String module, String link, String id) {
        if (!values(act.get(link)).contains(id)) return false;
        if (module.equals("deals")) return "1".equals(Json.str(act, "islead"));
        if (module.equals("leads")) return !"1".equals(Json.str(act, "islead"));
        return true;
    }

    private static String linkField(String module) {
        switch (module) {
            case "leads":
            case "deals":
                return "lead_id";
            case "accounts":
                return "acc_id";
            case "contacts":
                return "contact";
            default:
                return null;
        }
    }

    private static boolean sameCompany(JsonObject user, JsonObject rec) {
        return Json.str(rec, "ccode").equals(Json.str(user, "ccode"));
    }

    /**
     * The filters of the module settings and the activity spinners: [{slug, value}], value a
     * string or an array. A "start,end" date pair is a range on the field (due_date_filter on
     * date_from); visit_count and call_count take ranges ("1-5", "Above 20"); an array matches
     * when one of its values is the record's value or label; a string also matches a part of
     * it. "All" and empty values filter nothing.
     */
    static boolean matches(Store s, String collection, JsonObject rec, JsonArray filters) {
        for (JsonElement e : filters) {
            if (!e.isJsonObject()) continue;
            JsonObject f = e.getAsJsonObject();
            String field = Json.str(f, "slug");
            JsonElement value = f.get("value");
            List<String> wanted = new ArrayList<>();
            boolean isArray = value != null && value.isJsonArray();
            if (isArray) {
                for (JsonElement v : value.getAsJsonArray()) if (!v.isJsonNull()) wanted.add(v.isJsonPrimitive() ? v.getAsString() : v.toString());
            } else if (value != null && !value.isJsonNull()) {
                wanted.add(value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            wanted.removeIf(v -> v.trim().isEmpty() || v.equalsIgnoreCase("All"));
            if (wanted.isEmpty() || field.isEmpty()) continue;
            if (field.equals("due_date_filter")) field = "date_from";
            if (field.equals("product_id") && !rec.has("product_id")) field = "package";
            LocalDateTime[] range = wanted.size() == 1 ? range(wanted.get(0)) : null;
            if (range != null) {
                LocalDateTime at = date(Json.str(rec, field));
                if (at == null || at.isBefore(range[0]) || at.isAfter(range[1])) return false;
                continue;
            }
            if (field.equals("visit_count") || field.equals("call_count")) {
                int count = linkedActivities(s, collection, rec, field.equals("visit_count") ? "visits" : "calls");
                boolean inRange = false;
                for (String w : wanted) inRange |= countIn(count, w);
                if (!inRange) return false;
                continue;
            }
            List<String> have = filterValues(s, collection, rec, field);
            boolean hit = false;
            for (String w : wanted) {
                for (String h : have) {
                    if (h.equalsIgnoreCase(w.trim()) || (!isArray && h.toLowerCase(Locale.ROOT).contains(w.trim().toLowerCase(Locale.ROOT)))) {
                        hit = true;
                    }
                }
            }
            if (!hit) return false;
        }
        return true;
    }

    /** The values a filter on this field compares with: the field, its label, and a few derived fields. */
    private static List<String> filterValues(Store s, String collection, JsonObject rec, String field) {
        List<String> have = values(rec.get(field));
        have.addAll(values(rec.get(field + "_text_show")));
        if (field.endsWith("_text_show")) have.addAll(values(rec.get(field.substring(0, field.length() - "_text_show".length()))));
        switch (field) {
            case "subordinates":
                String owner = INCHARGE.get(collection);
                if (owner != null) have.addAll(values(rec.get(owner)));
                break;
            case "uc_name":
                have.add(Json.str(rec, "ccode"));
                JsonObject company = Json.find(s.list("companies"), "ccode", Json.str(rec, "ccode"));
                if (company != null) have.add(Json.str(company, "name"));
                break;
            case "reshcdule":
                boolean rescheduled = "3".equals(Json.str(rec, "activity_ongoing_status")) || number(Json.str(rec, "rescheduled_count")) > 0;
                have.add(String.valueOf(rescheduled));
                break;
            default:
                break;
        }
        return have;
    }

    /** "1-5", "6-10" ... or "Above 20". */
    private static boolean countIn(int count, String range) {
        Matcher m = Pattern.compile("^\\s*(\\d+)\\s*-\\s*(\\d+)\\s*$").matcher(range);
        if (m.find()) return count >= Integer.parseInt(m.group(1)) && count <= Integer.parseInt(m.group(2));
        m = Pattern.compile("(?i)^\\s*above\\s+(\\d+)\\s*$").matcher(range);
        return m.find() && count > Integer.parseInt(m.group(1));
    }

    /** The record's activities of one type (visits or calls), counted for its list row and filters. */
    private static int linkedActivities(Store s, String collection, JsonObject rec, String type) {
        String link = linkField(collection);
        if (link == null) return 0;
        int count = 0;
        for (JsonElement e : records(s, ACTIVITIES)) {
            JsonObject act = e.getAsJsonObject();
            if (Json.str(act, "ccode").equals(Json.str(rec, "ccode")) && type.equals(Json.str(act, "activity_type"))
                    && links(act, collection, link, Json.str(rec, "id"))) count++;
        }
        return count;
    }

    private static final Pattern ISO = Pattern.compile("^\\s*(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2}))?)?");
    private static final Pattern TEXT = Pattern.compile("^\\s*[A-Za-z]{3},? ([A-Za-z]{3}) (\\d{1,2}) (\\d{4})(?: (\\d{2}):(\\d{2}):(\\d{2}))?");
    private static final List<String> MONTHS = Arrays.asList("jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec");

    /** A date of the record or of a filter: ISO (2026-12-17T11:00:00.000Z) or "Thu Dec 17 2026 00:00:00". */
    static LocalDateTime date(String text) {
        Matcher m = ISO.matcher(text);
        if (m.find()) {
            return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        }
        m = TEXT.matcher(text);
        if (m.find()) {
            int month = MONTHS.indexOf(m.group(1).toLowerCase(Locale.ROOT)) + 1;
            if (month == 0) return null;
            return LocalDateTime.of(Integer.parseInt(m.group(3)), month, Integer.parseInt(m.group(2)),
                    m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        }
        return null;
    }

    /** "start,end" with two dates, else null. */
    static LocalDateTime[] range(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        LocalDateTime start = date(parts[0]);
        LocalDateTime end = date(parts[1]);
        return start == null || end == null ? null : new LocalDateTime[] {start, end};
    }

    private static Comparator<JsonObject> newestFirst(String collection) {
        String field = collection.equals(ACTIVITIES) ? "date_from" : "updateon";
        Comparator<JsonObject> byDate = Comparator.comparing(rec -> {
            LocalDateTime at = date(Json.str(rec, field));
            return at == null ? LocalDateTime.MIN : at;
        });
        Comparator<JsonObject> byId = Comparator.comparingLong(rec -> number(Json.str(rec, "id")));
        return byDate.thenComparing(byId).reversed();
    }

    private static long number(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- list rows

    private static List<String> columns(Request r, String collection) {
        List<String> columns = new ArrayList<>();
        for (String name : r.param("fields").split(",")) if (!name.trim().isEmpty()) columns.add(name.trim());
        return columns.isEmpty() ? DEFAULT_COLUMNS.getOrDefault(collection, new ArrayList<>()) : columns;
    }

    /**
     * One list row: a cell per column (key, value, text_show and the form's label), each carrying
     * the record's id, fill (its company), the user's star and the counts of its calls, visits,
     * comments and attachments.
     */
    private static JsonArray row(Store s, JsonObject user, String collection, JsonObject rec, List<String> columns) {
        String id = Json.str(rec, "id");
        String form = collection.equals(ACTIVITIES) ? Json.str(rec, "activity_type") : collection;
        String module = collection.equals(ACTIVITIES) ? ACTIVITIES : collection;
        boolean star = starred(s, user, module, id);
        int calls = linkedActivities(s, collection, rec, "calls");
        int visits = linkedActivities(s, collection, rec, "visits");
        int notes = related(s, "comments", collection, form, id);
        int attachs = related(s, "attachments", collection, form, id);
        JsonArray row = new JsonArray();
        for (String key : columns) {
            JsonObject cell = new JsonObject();
            cell.addProperty("key", key);
            cell.addProperty("value", flat(rec.get(key)));
            cell.addProperty("text_show", Json.str(rec, key + "_text_show"));
            JsonObject field = formField(s, form, key);
            cell.addProperty("label", field == null ? "" : Json.str(field, "customLabel"));
            cell.addProperty("id", id);
            cell.addProperty("fill", Json.str(rec, "ccode"));
            cell.addProperty("star", star);
            cell.addProperty("calls", calls);
            cell.addProperty("visits", visits);
            cell.addProperty("notes", notes);
            cell.addProperty("attachs", attachs);
            cell.addProperty("notes_read", true);
            if (key.equals("deal_bal_days")) cell.addProperty("deal_bal_days", flat(rec.get(key)));
            if (key.equals("prod_module")) {
                JsonArray modules = new JsonArray();
                for (String v : values(rec.get(key))) modules.add(v);
                cell.add("prod_module", modules);
            }
            row.add(cell);
        }
        return row;
    }

    /** Entries of a top-level list (comments, attachments) that name this record by module and mod_id. */
    private static int related(Store s, String list, String collection, String form, String id) {
        if (!s.data.has(list) || !s.data.get(list).isJsonArray()) return 0;
        int count = 0;
        for (JsonElement e : s.data.getAsJsonArray(list)) {
            if (!e.isJsonObject()) continue;
            String module = Json.str(e.getAsJsonObject(), "module");
            if ((module.equals(collection) || module.equals(form)) && Json.str(e.getAsJsonObject(), "mod_id").equals(id)) count++;
        }
        return count;
    }

    /** A value as one string: arrays joined with ", ", objects as their JSON. */
    static String flat(JsonElement value) {
        if (value == null || value.isJsonNull()) return "";
        if (value.isJsonPrimitive()) return value.getAsString();
        if (value.isJsonArray()) return String.join(", ", values(value));
        return value.toString();
    }

    /** The values of a field: array elements (uid, value or id of objects) or the comma-separated parts of a string. */
    static List<String> values(JsonElement value) {
        List<String> out = new ArrayList<>();
        if (value == null || value.isJsonNull()) return out;
        if (value.isJsonArray()) {
            for (JsonElement v : value.getAsJsonArray()) {
                if (v.isJsonPrimitive()) out.add(v.getAsString().trim());
                else if (v.isJsonObject()) {
                    JsonObject o = v.getAsJsonObject();
                    out.add(o.has("uid") ? Json.str(o, "uid") : o.has("value") ? Json.str(o, "value") : Json.str(o, "id"));
                }
            }
        } else if (value.isJsonPrimitive()) {
            for (String part : value.getAsString().split(",")) if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    // ---------------------------------------------------------------- create

    /** {slug}/create: the form's JSON saved as a new record of the module (AddFormScreen.saveFormOnServer). */
    private static Object create(Request r, Store s) {
        JsonObject user = r.user(s);
        String slug = r.param("slug");
        String collection = collection(s, slug);
        if (collection == null || collection.equals(ACTIVITIES)) return Reply.json(404, Json.fail("No module " + slug));
        if (r.json == null || !r.json.isJsonObject()) return Reply.json(400, Json.fail("The record must be a JSON object"));
        JsonObject denied = mayCreate(user, slug);
        if (denied != null) return denied;
        JsonObject fields = r.json.getAsJsonObject().deepCopy();
        JsonObject missing = missingRequired(s, slug, fields);
        if (missing != null) return missing;
        JsonObject rec = newRecord(s, user, collection, fields);
        if (collection.equals("leads") || collection.equals("deals")) primaryContact(s, rec);
        records(s, collection).add(rec);
        JsonObject answer = Json.ok(singular(slug) + " created successfully");
        answer.addProperty("code", "200");
        JsonObject data = new JsonObject();
        data.addProperty("id", Json.str(rec, "id"));
        data.addProperty("user_code", Json.str(rec, "user_code"));
        answer.add("data", data);
        return answer;
    }

    /** activity/{type}/create: the activity JSON of the "data" parameter saved as a new activity. */
    private static Object createActivity(Request r, Store s) {
        JsonObject user = r.user(s);
        String type = r.param("type");
        if (!ACTIVITY_TYPES.contains(type)) return Reply.json(404, Json.fail("No activity type " + type));
        JsonObject denied = mayCreate(user, "activity-list");
        if (denied != null) return denied;
        JsonObject fields;
        if (!r.param("data").trim().isEmpty()) {
            JsonElement data = JsonParser.parseString(r.param("data"));
            if (!data.isJsonObject()) return Reply.json(400, Json.fail("data must be a JSON object"));
            fields = data.getAsJsonObject();
        } else {
            fields = new JsonObject();
            for (Map.Entry<String, String> e : r.params.entrySet()) fields.addProperty(e.getKey(), e.getValue());
        }
        fields.remove("uidKey");
        fields.remove("ccode");
        fields.remove("data");
        JsonObject missing = missingRequired(s, type, fields);
        if (missing != null) return missing;
        fields.addProperty("activity_type", type);
        if (Json.str(fields, "activity_ongoing_status").isEmpty()) fields.addProperty("activity_ongoing_status", "1");
        String status = Json.str(fields, "activity_ongoing_status");
        if (Json.str(fields, "activity_ongoing_status_text_show").isEmpty() && ACTIVITY_STATUS.containsKey(status)) {
            fields.addProperty("activity_ongoing_status_text_show", ACTIVITY_STATUS.get(status));
        }
        labelFromOptions(s, type, fields, "purpose");
        if (Json.str(fields, "title").isEmpty()) {
            fields.addProperty("title", Json.str(fields, "purpose_text_show").isEmpty() ? Json.str(fields, "purpose") : Json.str(fields, "purpose_text_show"));
        }
        if (values(fields.get("participants")).isEmpty()) fields.addProperty("participants", Json.str(user, "dataid"));
        JsonObject rec = newRecord(s, user, ACTIVITIES, fields);
        rec.addProperty("u_dataid", Json.str(user, "dataid"));
        rec.addProperty("u_dataid_text_show", Json.str(user, "name"));
        rec.addProperty("createon", Json.str(rec, "createdate"));
        linkLead(s, user, rec);
        records(s, ACTIVITIES).add(rec);
        JsonObject answer = Json.ok(singular(type) + " created successfully");
        answer.addProperty("code", "200");
        JsonObject data = new JsonObject();
        data.addProperty("id", Json.str(rec, "id"));
        answer.add("data", data);
        return answer;
    }

    /** The refusal when the user's permissions hold no "create" for the module, else null. */
    private static JsonObject mayCreate(JsonObject user, String module) {
        JsonObject permissions = Json.object(user, "permissions");
        if (permissions.has(module) && permissions.get(module).isJsonArray()
                && permissions.getAsJsonArray(module).contains(new com.google.gson.JsonPrimitive("create"))) return null;
        JsonObject fail = Json.fail("You have no right to create " + module);
        fail.addProperty("code", "403");
        return fail;
    }

    /** The answer naming the first required field of the form left empty, or null when all are filled. */
    private static JsonObject missingRequired(Store s, String form, JsonObject fields) {
        JsonElement definition = s.map("forms").get(form);
        if (definition == null || !definition.isJsonArray()) return null;
        for (JsonElement section : definition.getAsJsonArray()) {
            JsonObject sec = section.getAsJsonObject();
            if (sec.has("isRepeat") && sec.get("isRepeat").getAsBoolean()) continue;
            List<JsonObject> own = new ArrayList<>();
            collectFields(sec, own);
            for (JsonObject field : own) {
                boolean required = field.has("required") && field.get("required").getAsBoolean();
                if (required && flat(fields.get(Json.str(field, "name"))).trim().isEmpty()) {
                    JsonObject fail = Json.fail(Json.str(field, "customLabel") + " can not be empty");
                    fail.addProperty("code", "422");
                    fail.addProperty("field", Json.str(field, "name"));
                    return fail;
                }
            }
        }
        return null;
    }

    /** A new record from the fields sent: its id, code, company, creator, dates, incharge and user names. */
    private static JsonObject newRecord(Store s, JsonObject user, String collection, JsonObject fields) {
        JsonObject rec = new JsonObject();
        String id = s.nextId("record:" + collection, records(s, collection), "id");
        rec.addProperty("id", id);
        if (CODE_PREFIX.containsKey(collection)) rec.addProperty("user_code", String.format("%s-%04d", CODE_PREFIX.get(collection), Integer.parseInt(id)));
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("uidKey") && !e.getKey().equals("ccode")) rec.add(e.getKey(), e.getValue());
        }
        String now = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        rec.addProperty("ccode", Json.str(user, "ccode"));
        // Activity screens show createby as the creator's name; other records keep the dataid with its name.
        rec.addProperty("createby", Json.str(user, collection.equals(ACTIVITIES) ? "name" : "dataid"));
        rec.addProperty("createby_text_show", Json.str(user, "name"));
        rec.addProperty("createdate", now);
        rec.addProperty("updateon", now);
        String incharge = INCHARGE.get(collection);
        if (incharge != null && !collection.equals(ACTIVITIES) && values(rec.get(incharge)).isEmpty()) {
            rec.addProperty(incharge, Json.str(user, "dataid"));
        }
        for (String field : USER_FIELDS) {
            if (!rec.has(field)) continue;
            List<String> names = new ArrayList<>();
            JsonArray array = new JsonArray();
            for (String uid : values(rec.get(field))) {
                JsonObject u = s.userById(uid);
                if (u == null) continue;
                names.add(Json.str(u, "name"));
                JsonObject item = new JsonObject();
                item.addProperty("name", Json.str(u, "name"));
                item.addProperty("uid", uid);
                array.add(item);
            }
            if (names.isEmpty()) continue;
            rec.addProperty(field + "_text_show", String.join(", ", names));
            if (field.equals("participants") || field.equals("lead_followers_sales")) rec.add(field + "_array", array);
        }
        return rec;
    }

    /** A select field's chosen label as _text_show, from the form's options, when the app sent none. */
    private static void labelFromOptions(Store s, String form, JsonObject rec, String name) {
        if (!Json.str(rec, name + "_text_show").isEmpty()) return;
        JsonObject field = formField(s, form, name);
        if (field == null) return;
        JsonObject option = Json.find(Json.array(field, "options"), "value", Json.str(rec, name));
        if (option != null) rec.addProperty(name + "_text_show", Json.str(option, "label"));
    }

    /** A lead's first contact (the form's repeat group "contacts") as its primary con_name, phone and email. */
    private static void primaryContact(Store s, JsonObject rec) {
        JsonArray contacts = rec.has("contacts") && rec.get("contacts").isJsonArray() ? rec.getAsJsonArray("contacts") : null;
        if (contacts == null || contacts.size() == 0 || !contacts.get(0).isJsonObject()) return;
        JsonObject first = contacts.get(0).getAsJsonObject();
        JsonElement name = first.get("con_name");
        if (name != null && name.isJsonObject()) {
            JsonObject known = byId(s, "contacts", Json.str(name.getAsJsonObject(), "value"));
            if (known != null) {
                first.addProperty("con_id", Json.str(known, "id"));
                first.addProperty("con_name", Json.str(known, "con_name"));
                if (Json.str(first, "phone").isEmpty()) first.addProperty("phone", Json.str(known, "phone"));
                if (Json.str(first, "email").isEmpty()) first.addProperty("email", Json.str(known, "email"));
            }
        }
        for (String key : new String[] {"con_name", "phone", "email"}) {
            if (Json.str(rec, key).isEmpty() && first.get(key) != null && first.get(key).isJsonPrimitive()) rec.addProperty(key, Json.str(first, key));
        }
    }

    /**
     * An activity on a lead or deal: the lead's name when the app sent none, and the lead status
     * the activity records becomes the lead's status.
     */
    private static void linkLead(Store s, JsonObject user, JsonObject act) {
        String leadId = Json.str(act, "lead_id");
        if (leadId.isEmpty()) return;
        JsonObject lead = byId(s, "1".equals(Json.str(act, "islead")) ? "deals" : "leads", leadId);
        if (lead == null || !sameCompany(user, lead)) return;
        if (Json.str(act, "lead_id_text_show").isEmpty()) act.addProperty("lead_id_text_show", Changes.title("leads", lead));
        if (Json.str(act, "acc_id").isEmpty() && !Json.str(lead, "acc_name").isEmpty()) {
            act.addProperty("acc_id", Json.str(lead, "acc_name"));
            act.addProperty("acc_id_text_show", Json.str(lead, "acc_name_text_show"));
        }
        String status = Json.str(act, "lead_status");
        if (!status.isEmpty() && !status.equals(Json.str(lead, "lead_status"))) {
            lead.addProperty("lead_status", status);
            String label = Json.str(act, "lead_status_text_show");
            lead.addProperty("lead_status_text_show", label.isEmpty() ? status : label);
            lead.addProperty("updateon", Json.str(act, "createdate"));
        }
    }

    private static String singular(String slug) {
        switch (slug) {
            case "leads": return "Lead";
            case "deals": return "Deal";
            case "accounts": return "Account";
            case "contacts": return "Contact";
            case "competitors": return "Competitor";
            case "visits": return "Visit";
            case "calls": return "Call";
            case "others": return "Event";
            case "vc": return "Video call";
            case "email": return "Email";
            default: return "Record";
        }
    }

    // ---------------------------------------------------------------- favourites

    /** set/record/star: star "1" adds the record to the user's favourites, "0" takes it out. */
    private static Object star(Request r, Store s) {
        JsonObject user = r.user(s);
        String module = r.param("module");
        String id = r.param("mod_id");
        if (module.isEmpty() || id.isEmpty()) return Reply.json(400, Json.fail("module and mod_id are needed"));
        String collection = collection(s, module);
        if (collection != null) {
            JsonObject rec = byId(s, collection, id);
            if (rec == null || !sameCompany(user, rec)) return Reply.json(404, Json.fail("No " + module + " record " + id));
        }
        String starModule = starModule(s, module);
        boolean on = "1".equals(r.param("star"));
        JsonArray stars = s.list("stars");
        JsonObject existing = null;
        for (JsonElement e : stars) {
            JsonObject st = e.getAsJsonObject();
            if (Json.str(st, "uid").equals(Json.str(user, "dataid")) && Json.str(st, "module").equals(starModule)
                    && Json.str(st, "mod_id").equals(id)) existing = st;
        }
        if (on && existing == null) {
            JsonObject st = new JsonObject();
            st.addProperty("uid", Json.str(user, "dataid"));
            st.addProperty("module", starModule);
            st.addProperty("mod_id", id);
            stars.add(st);
        } else if (!on && existing != null) {
            stars.remove(existing);
        }
        JsonObject answer = Json.ok(on ? "Added to favourites" : "Removed from favourites");
        answer.addProperty("code", "200");
        JsonObject data = new JsonObject();
        data.addProperty("star", on ? "1" : "0");
        data.addProperty("field", id);
        answer.add("data", data);
        return answer;
    }

    /** favorite/get: get_fav_data lists the user's favourites of a module; get_modules_count counts them per module. */
    private static Object favorites(Request r, Store s) {
        JsonObject user = r.user(s);
        String trigger = r.param("trigger");
        if ("get_modules_count".equals(trigger)) {
            JsonObject answer = Json.ok("Favourites");
            int all = 0;
            for (String module : new String[] {"leads", "deals", "accounts", "contacts", "competitors"}) {
                int n = favouriteRecords(s, user, module, null).size();
                answer.addProperty(module, n);
                all += n;
            }
            for (String type : ACTIVITY_TYPES) {
                int n = favouriteRecords(s, user, ACTIVITIES, type).size();
                answer.addProperty(type, n);
                all += n;
            }
            answer.addProperty("all", all);
            return answer;
        }
        if (!"get_fav_data".equals(trigger)) return Reply.json(400, Json.fail("Unknown trigger " + trigger));
        String module = r.param("module");
        String collection = collection(s, module);
        if (collection == null) return Reply.json(404, Json.fail("No module " + module));
        List<JsonObject> records = favouriteRecords(s, user, collection, ACTIVITY_TYPES.contains(module) ? module : null);
        records.sort(newestFirst(collection));
        List<String> columns = columns(r, collection);
        int limit = Math.max(1, r.intParam("limit", 10));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * limit;
        JsonArray rows = new JsonArray();
        for (int i = from; i < Math.min(records.size(), from + limit); i++) rows.add(row(s, user, collection, records.get(i), columns));
        JsonObject answer = Json.ok(records.size() + " favourites");
        answer.addProperty("total", records.size());
        answer.add("data", rows);
        return answer;
    }

    private static List<JsonObject> favouriteRecords(Store s, JsonObject user, String collection, String activityType) {
        List<JsonObject> out = new ArrayList<>();
        String module = collection.equals(ACTIVITIES) ? ACTIVITIES : collection;
        for (JsonElement e : s.list("stars")) {
            JsonObject st = e.getAsJsonObject();
            if (!Json.str(st, "uid").equals(Json.str(user, "dataid")) || !Json.str(st, "module").equals(module)) continue;
            JsonObject rec = byId(s, collection, Json.str(st, "mod_id"));
            if (rec == null || !sameCompany(user, rec)) continue;
            if (activityType != null && !activityType.equals(Json.str(rec, "activity_type"))) continue;
            out.add(rec);
        }
        return out;
    }

    private static boolean starred(Store s, JsonObject user, String module, String id) {
        for (JsonElement e : s.list("stars")) {
            JsonObject st = e.getAsJsonObject();
            if (Json.str(st, "uid").equals(Json.str(user, "dataid")) && Json.str(st, "module").equals(module)
                    && Json.str(st, "mod_id").equals(id)) return true;
        }
        return false;
    }

    /** Favourites of the activity types are kept under "activities", so a starred activity stays starred when its type changes. */
    private static String starModule(Store s, String module) {
        String collection = collection(s, module);
        return collection == null ? module : collection;
    }

    // ---------------------------------------------------------------- global search

    /**
     * search/get, trigger global_search: the records of the modules asked for (comma-separated
     * menu hrefs) that the user may see and that hold the keyword in one of their values; each
     * module's matches follow a header row.
     */
    private static Object search(Request r, Store s) {
        JsonObject user = r.user(s);
        if (!"global_search".equals(r.param("trigger"))) return Reply.json(400, Json.fail("Unknown trigger " + r.param("trigger")));
        String keyword = r.param("keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        int total = 0;
        Set<String> done = new HashSet<>();
        for (String module : r.param("modules").split(",")) {
            String collection = collection(s, module.trim());
            if (collection == null || keyword.isEmpty() || !done.add(collection)) continue;
            String slug = collection.equals(ACTIVITIES) ? ACTIVITIES : collection;
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : records(s, collection)) {
                JsonObject rec = e.getAsJsonObject();
                if (visible(s, user, collection, rec, false) && holds(rec, keyword)) hits.add(rec);
            }
            if (hits.isEmpty()) continue;
            hits.sort(newestFirst(collection));
            JsonObject header = new JsonObject();
            header.addProperty("is_header", 1);
            header.addProperty("slug", slug);
            header.addProperty("activity_type", "");
            header.addProperty("searchname", "");
            header.addProperty("slugid", "");
            header.addProperty("uc_code", "");
            header.addProperty("headerName", slug);
            data.add(header);
            for (JsonObject rec : hits) {
                JsonObject hit = new JsonObject();
                hit.addProperty("is_header", 0);
                hit.addProperty("slug", slug);
                hit.addProperty("activity_type", Json.str(rec, "activity_type"));
                hit.addProperty("searchname", Changes.title(collection, rec));
                hit.addProperty("slugid", Json.str(rec, "id"));
                hit.addProperty("uc_code", Json.str(rec, "ccode"));
                hit.addProperty("headerName", slug);
                data.add(hit);
                total++;
            }
        }
        JsonObject answer = Json.ok(total + " records");
        answer.addProperty("total", total);
        answer.add("data", data);
        return answer;
    }

    private static boolean holds(JsonElement value, String keyword) {
        if (value == null || value.isJsonNull()) return false;
        if (value.isJsonPrimitive()) return value.getAsString().toLowerCase(Locale.ROOT).contains(keyword);
        if (value.isJsonArray()) {
            for (JsonElement v : value.getAsJsonArray()) if (holds(v, keyword)) return true;
            return false;
        }
        for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
            if (!e.getKey().equals("ccode") && holds(e.getValue(), keyword)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- store access

    /** The records array a module slug names: the activity types and activity-list share "activities". */
    static String collection(Store s, String module) {
        if (module == null || module.isEmpty()) return null;
        if (ACTIVITY_TYPES.contains(module) || module.equals(ACTIVITIES) || module.equals("activity-list")) return ACTIVITIES;
        JsonObject records = s.map("records");
        return records.has(module) && records.get(module).isJsonArray() ? module : null;
    }

    static JsonArray records(Store s, String collection) {
        return Json.array(s.map("records"), collection);
    }

    static JsonObject byId(Store s, String collection, String id) {
        return Json.find(records(s, collection), "id", id);
    }
}
