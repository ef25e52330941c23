/*
 * Stand-in CRM server (not the real one): the pickers of the form, detail and comment screens
 * (J8, J9, J11): form/autocomplete/data (a field's choices from its form options or its source:
 * accounts, contacts, leads and deals, competitors, users, places, products), list/{place}
 * (countries, states, districts, cities under their parent), formdata/get (deal statuses),
 * {slug}/getasoptions, competitors/contact/get, competitors/product/model, users/get
 * (users_by_company_group) and get/meta (get_document_types). Competitors' contacts and product
 * models are the data file's "competitor_contacts" and "competitor_products", document types its
 * "doc_types".
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PickerCalls {
    private PickerCalls() {}

    private static final List<String> PLACES = Arrays.asList("countries", "states", "districts", "cities");

    /** The parent a place list is narrowed by (SelectionScreen.getPlaceDataFromApi). */
    private static final Map<String, String> PARENT = new LinkedHashMap<>();

    static {
        PARENT.put("states", "country_id");
        PARENT.put("districts", "state_id");
        PARENT.put("cities", "district_id");
    }

    static void register(StandInServer server) {
        server.on("GET", "form/autocomplete/data", PickerCalls::autocomplete);
        server.on("GET", "list/{place}", PickerCalls::places);
        server.on("GET", "formdata/get", PickerCalls::statuses);
        server.on("GET", "{slug}/getasoptions", PickerCalls::options);
        server.on("GET", "competitors/contact/get", PickerCalls::competitorContacts);
        server.on("GET", "competitors/product/model", PickerCalls::competitorModels);
        server.on("GET", "users/get", PickerCalls::users);
        server.on("GET", "get/meta", PickerCalls::documentTypes);
    }

    // ---------------------------------------------------------------- form/autocomplete/data

    /**
     * The choices of a form field (slug, field): its form options, else the records, users,
     * places or products its source names, narrowed by param (the related field's value: an
     * account's contacts, a state's districts ...) and keyword. Users come under "users", all
     * else under "data".
     */
    private static Object autocomplete(Request r, Store s) {
        JsonObject user = r.user(s);
        String slug = r.param("slug");
        String field = r.param("field");
        String param = r.param("param").trim();
        String keyword = Changes.lower(r.param("keyword").trim());
        // Forms filled for a weekly-plan user (AddFormScreen.isWtpUserid) list what that user sees.
        JsonObject viewer = user;
        JsonObject other = s.userById(r.param("uid"));
        if (other != null && Changes.sameCompany(user, other)) viewer = other;

        String form = slug;
        String name = field;
        if (field.equals("get_lead_status")) {
            form = "leads";
            name = "lead_status";
        } else if (field.equals("get_deal_status")) {
            form = "deals";
            name = "lead_status";
        }
        JsonArray data = new JsonArray();
        JsonObject answer = new JsonObject();
        JsonObject def = Changes.field(s, form, name);
        if (def != null && Json.array(def, "options").size() > 0) {
            for (JsonElement e : Json.array(def, "options")) data.add(option(e.getAsJsonObject()));
            answer.add("data", filter(data, keyword, false));
            return answer;
        } else {
            JsonObject source = Changes.source(s, form, name);
            if (source == null && slug.equals("docs") && field.equals("group")) {
                data = groups(s, user);
            } else if (source == null) {
                data = new JsonArray();
            } else if (source.has("users")) {
                answer.add("users", filter(users(s, user, "team".equals(Json.str(source, "users"))), keyword));
                return answer;
            } else if (source.has("places")) {
                data = places(s, Json.str(source, "places"), def != null && !Json.str(def, "relatedField").isEmpty() ? param : "");
            } else if (source.has("products")) {
                data = "categories".equals(Json.str(source, "products"))
                        ? categories(s, user, r.param("selected_ccode")) : products(s, user, r.param("category_id"));
            } else {
                String module = Json.str(source, "module");
                boolean related = def != null && !Json.str(def, "relatedField").isEmpty() || field.equals("contact");
                data = records(s, viewer, module, related ? param : "");
            }
        }
        answer.add("data", filter(data, keyword));
        return answer;
    }

    /** A form option as a choice: value as id and value, label as label and name, with its comment rule. */
    private static JsonObject option(JsonObject o) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Json.str(o, "value"));
        item.addProperty("value", Json.str(o, "value"));
        item.addProperty("label", Json.str(o, "label"));
        item.addProperty("name", Json.str(o, "label"));
        item.addProperty("is_comment", o.has("is_comment") && o.get("is_comment").getAsBoolean());
        item.addProperty("comment_length", Json.str(o, "comment_length"));
        return item;
    }

    /** Choices whose label holds the keyword, in label order (form options keep the form's order). */
    private static JsonArray filter(JsonArray items, String keyword) {
        return filter(items, keyword, true);
    }

    private static JsonArray filter(JsonArray items, String keyword, boolean sort) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (keyword.isEmpty() || Changes.lower(Json.str(item, "label")).contains(keyword)) kept.add(item);
        }
        if (sort) kept.sort(Comparator.comparing(item -> Changes.lower(Json.str(item, "label"))));
        JsonArray out = new JsonArray();
        for (JsonObject item : kept) out.add(item);
        return out;
    }

    /** The users of the company (or the user's team), as choices with their e-mail and picture. */
    private static JsonArray users(Store s, JsonObject user, boolean teamOnly) {
        Set<String> team = Changes.team(s, Json.str(user, "dataid"));
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!Changes.sameCompany(user, u) || (teamOnly && !team.contains(Json.str(u, "dataid")))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(u, "dataid"));
            item.addProperty("label", Json.str(u, "name"));
            item.addProperty("name", Json.str(u, "name"));
            item.addProperty("email", Json.str(u, "email"));
            item.addProperty("phone", Json.str(u, "phone"));
            item.addProperty("profileimage", Json.str(u, "profileimage"));
            out.add(item);
        }
        return out;
    }

    /** The user groups of the company (document sharing). */
    private static JsonArray groups(Store s, JsonObject user) {
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : s.list("users")) {
            JsonObject u = e.getAsJsonObject();
            String group = Json.str(u, "group");
            if (!Changes.sameCompany(user, u) || group.isEmpty() || seen.contains(group)) continue;
            seen.add(group);
            JsonObject item = new JsonObject();
            item.addProperty("id", group);
            item.addProperty("label", group);
            item.addProperty("name", group);
            out.add(item);
        }
        return out;
    }

    /** The places of a list, those under the parent when one is named. */
    private static JsonArray places(Store s, String list, String parent) {
        JsonArray out = new JsonArray();
        String parentKey = PARENT.get(list);
        for (JsonElement e : Json.array(s.map("places"), list)) {
            JsonObject p = e.getAsJsonObject();
            if (!parent.isEmpty() && parentKey != null && !Json.str(p, parentKey).equals(parent)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(p, "id"));
            item.addProperty("label", Json.str(p, "name"));
            item.addProperty("name", Json.str(p, "name"));
            out.add(item);
        }
        return out;
    }

    /** The company's products (of one category when category_id is sent), priced. */
    private static JsonArray products(Store s, JsonObject user, String category) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (!Changes.sameCompany(user, p) || (!category.isEmpty() && !Json.str(p, "category").equals(category))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(p, "id"));
            item.addProperty("value", Json.str(p, "id"));
            item.addProperty("label", Json.str(p, "name"));
            item.addProperty("name", Json.str(p, "name"));
            item.addProperty("package_id", Json.str(p, "id"));
            item.addProperty("final_price", Json.str(p, "price"));
            out.add(item);
        }
        return out;
    }

    /** The product categories of the companies named (selected_ccode), else of the user's company. */
    private static JsonArray categories(Store s, JsonObject user, String companies) {
        List<String> ccodes = new ArrayList<>();
        for (String c : companies.split(",")) if (!c.trim().isEmpty()) ccodes.add(c.trim());
        if (ccodes.isEmpty()) ccodes.add(Json.str(user, "ccode"));
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : s.list("products")) {
            JsonObject p = e.getAsJsonObject();
            String category = Json.str(p, "category");
            if (!ccodes.contains(Json.str(p, "ccode")) || category.isEmpty() || seen.contains(category)) continue;
            seen.add(category);
            JsonObject item = new JsonObject();
            item.addProperty("id", category);
            item.addProperty("label", Json.str(p, "category_text_show").isEmpty() ? category : Json.str(p, "category_text_show"));
            item.addProperty("name", Json.str(item, "label"));
            out.add(item);
        }
        return out;
    }

    /** Records of a module as choices; contacts of one account when the account is sent. */
    private static JsonArray records(Store s, JsonObject user, String module, String account) {
        JsonArray out = new JsonArray();
        if (module.equals("leads")) {
            for (String collection : new String[] {"leads", "deals"}) {
                for (JsonElement e : RecordCalls.records(s, collection)) {
                    JsonObject rec = e.getAsJsonObject();
                    if (Changes.seesLead(s, user, rec)) out.add(lead(collection, rec));
                }
            }
            return out;
        }
        if (RecordCalls.collection(s, module) == null) return out;
        for (JsonElement e : RecordCalls.records(s, module)) {
            JsonObject rec = e.getAsJsonObject();
            if (!Changes.sameCompany(user, rec)) continue;
            if (module.equals("contacts") && !account.isEmpty() && !Json.str(rec, "acc_id").equals(account)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(rec, "id"));
            item.addProperty("label", Changes.title(module, rec));
            item.addProperty("name", Changes.title(module, rec));
            if (module.equals("accounts")) {
                for (String key : new String[] {"acc_type", "acc_type_text_show", "acc_incharge", "billing_street", "billing_code",
                        "billing_country", "billing_country_text_show", "billing_state", "billing_state_text_show",
                        "billing_district", "billing_district_text_show", "billing_city", "billing_city_text_show"}) {
                    item.addProperty(key, Json.str(rec, key));
                }
                item.addProperty("email", Json.str(rec, "owner_email"));
                item.addProperty("phone", Json.str(rec, "owner_contact"));
            } else if (module.equals("contacts")) {
                item.addProperty("con_id", Json.str(rec, "id"));
                item.addProperty("con_name", Json.str(rec, "con_name"));
                item.addProperty("con_type", Json.str(rec, "con_type"));
                item.addProperty("con_type_select", Json.str(rec, "con_type_text_show"));
                item.addProperty("phone", Json.str(rec, "phone"));
                item.addProperty("email", Json.str(rec, "email"));
                item.addProperty("acc_id", Json.str(rec, "acc_id"));
                item.addProperty("acc_id_text_show", Json.str(rec, "acc_id_text_show"));
            }
            out.add(item);
        }
        return out;
    }

    /** A lead or deal as a choice of an activity's "Lead / Deal" field, with what the activity form copies from it. */
    private static JsonObject lead(String collection, JsonObject rec) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Json.str(rec, "id"));
        item.addProperty("label", Changes.title(collection, rec));
        item.addProperty("name", Changes.title(collection, rec));
        item.addProperty("is_deal", collection.equals("deals"));
        item.addProperty("lead_status", Json.str(rec, "lead_status"));
        item.addProperty("lead_status_val", Json.str(rec, "lead_status"));
        item.addProperty("lead_incharge", Json.str(rec, "lead_incharge"));
        item.addProperty("conversion_probability", Json.str(rec, "conversion_probability"));
        // The activity form parses a lead's date as yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (AddFormScreen.4); "NA" stays a deal's.
        String date = Json.str(rec, "probable_purchase_date");
        boolean iso = date.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}Z");
        item.addProperty("probable_purchase_date", iso || collection.equals("deals") ? date : "");
        item.addProperty("final_price", Json.str(rec, "lead_quotation"));
        item.addProperty("package_id", Json.str(rec, "package"));
        item.addProperty("acc_id", Json.str(rec, "acc_name"));
        item.addProperty("acc_id_text_show", Json.str(rec, "acc_name_text_show"));
        JsonArray followers = new JsonArray();
        if (rec.has("lead_followers_sales_array") && rec.get("lead_followers_sales_array").isJsonArray()) {
            followers = rec.getAsJsonArray("lead_followers_sales_array").deepCopy();
        }
        item.add("lead_followers_sales_array", followers);
        return item;
    }

    // ---------------------------------------------------------------- list/{place}

    /** list/{countries|states|districts|cities}: the places under the parent sent (country_id, state_id, district_id). */
    private static Object places(Request r, Store s) {
        r.user(s);
        String list = r.param("place");
        JsonObject answer = new JsonObject();
        if (!PLACES.contains(list)) {
            answer.addProperty("success", false);
            answer.addProperty("code", 404);
            answer.addProperty("message", "No place list " + list);
            return Reply.json(404, answer);
        }
        String parentKey = PARENT.get(list);
        JsonArray data = places(s, list, parentKey == null ? "" : r.param(parentKey).trim());
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(data, "")) {
            JsonObject place = new JsonObject();
            place.addProperty("id", Json.str(e.getAsJsonObject(), "id"));
            place.addProperty("name", Json.str(e.getAsJsonObject(), "name"));
            out.add(place);
        }
        answer.addProperty("success", true);
        answer.addProperty("code", 200);
        answer.addProperty("message", out.size() + " " + list);
        answer.add("data", out);
        return answer;
    }

    // ---------------------------------------------------------------- formdata/get

    /** formdata/get, trigger deals (or another module with a status field): the statuses as {name, value}. */
    private static Object statuses(Request r, Store s) {
        r.user(s);
        String module = r.param("trigger");
        JsonObject def = Changes.field(s, module, "lead_status");
        if (def == null) return Reply.json(400, Json.fail("Unknown trigger " + module));
        JsonArray status = new JsonArray();
        for (JsonElement e : Json.array(def, "options")) {
            JsonObject item = new JsonObject();
            item.addProperty("name", Json.str(e.getAsJsonObject(), "label"));
            item.addProperty("value", Json.str(e.getAsJsonObject(), "value"));
            status.add(item);
        }
        JsonObject answer = Json.ok(status.size() + " statuses");
        answer.add("status", status);
        return answer;
    }

    // ---------------------------------------------------------------- competitors

    /** {slug}/getasoptions: the company's records of the module as choices (competitors, vendors). */
    private static Object options(Request r, Store s) {
        JsonObject user = r.user(s);
        String module = r.param("slug");
        if (RecordCalls.collection(s, module) == null || module.equals(Changes.ACTIVITIES)) {
            return Reply.json(404, Json.fail("No module " + module));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", filter(records(s, user, module, ""), ""));
        return answer;
    }

    /** competitors/contact/get: the contacts of the competitor id, one page of limit. */
    private static Object competitorContacts(Request r, Store s) {
        JsonObject user = r.user(s);
        String competitor = r.param("id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("competitor_contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (Changes.sameCompany(user, c) && Json.str(c, "competitor_id").equals(competitor)) found.add(c);
        }
        found.sort(Comparator.comparing(c -> Changes.lower(Json.str(c, "con_name"))));
        int limit = Math.max(1, r.intParam("limit", 20));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + limit); i++) {
            JsonObject c = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(c, "id"));
            item.addProperty("con_id", Json.str(c, "id"));
            item.addProperty("con_name", Json.str(c, "con_name"));
            item.addProperty("label", Json.str(c, "con_name"));
            item.addProperty("name", Json.str(c, "con_name"));
            item.addProperty("phone", Json.str(c, "phone"));
            item.addProperty("email", Json.str(c, "email"));
            data.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.add("data", data);
        return answer;
    }

    /** competitors/product/model: the competitor's (id) models of the product or category prod_cat. */
    private static Object competitorModels(Request r, Store s) {
        JsonObject user = r.user(s);
        String competitor = r.param("id");
        String product = Changes.lower(r.param("prod_cat").trim());
        JsonObject ours = Json.find(s.list("products"), "id", r.param("prod_cat").trim());
        String category = ours == null ? product : Changes.lower(Json.str(ours, "category"));
        JsonArray data = new JsonArray();
        for (JsonElement e : s.list("competitor_products")) {
            JsonObject m = e.getAsJsonObject();
            if (!Changes.sameCompany(user, m) || !Json.str(m, "competitor_id").equals(competitor)) continue;
            if (!product.isEmpty() && !Changes.lower(Json.str(m, "category")).equals(category)
                    && !Changes.lower(Json.str(m, "product_id")).equals(product)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(m, "id"));
            item.addProperty("model", Json.str(m, "model"));
            item.addProperty("label", Json.str(m, "model"));
            item.addProperty("name", Json.str(m, "model"));
            data.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", filter(data, ""));
        return answer;
    }

    // ---------------------------------------------------------------- users/get, get/meta

    /** users/get, trigger users_by_company_group: the other users of the company, for tagging ({id, label}). */
    private static Object users(Request r, Store s) {
        if (!"users_by_company_group".equals(r.param("trigger"))) return null;
        JsonObject user = r.user(s);
        JsonArray users = new JsonArray();
        for (JsonElement e : filter(users(s, user, false), "")) {
            JsonObject u = e.getAsJsonObject();
            if (Json.str(u, "id").equals(Json.str(user, "dataid"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(u, "id"));
            item.addProperty("label", Json.str(u, "label"));
            users.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    /** get/meta, trigger get_document_types: the document types of the company, the default one selected. */
    private static Object documentTypes(Request r, Store s) {
        if (!"get_document_types".equals(r.param("trigger"))) return null;
        JsonObject user = r.user(s);
        JsonArray types = new JsonArray();
        for (JsonElement e : s.list("doc_types")) {
            JsonObject t = e.getAsJsonObject();
            if (!Json.str(t, "ccode").isEmpty() && !Changes.sameCompany(user, t)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(t, "id"));
            item.addProperty("doc_type", Json.str(t, "doc_type"));
            item.addProperty("selected", t.has("default") && t.get("default").getAsBoolean());
            item.addProperty("is_deleted", false);
            types.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("doc_types", types);
        return answer;
    }
}
