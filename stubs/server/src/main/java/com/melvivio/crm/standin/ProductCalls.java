/*
 * Stand-in CRM server (not the real one): products and packages (J21). Products ("products" in
 * the data file) belong to one company and carry their price, category and package options
 * (modules, combinations, bed sizes, users). "product_fields" holds each company's pricing form:
 * the price settings of the options (fields), the tax and discount fields (taxfields) and the
 * add-on blocks. A package ("packages") is a priced product the app made for a lead.
 * Calls: users/get trigger logged_user_products (the product list, paged), masters/get trigger
 * product, master/productfields/get, package/master/create, package/master/update,
 * package/master/get/single and package/master/update/single (a lead moved to a new package).
 * The check whether a lead already has the product is the records module's (leads/get).
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ProductCalls {
    private ProductCalls() {}

    static void register(StandInServer server) {
        server.on("GET", "users/get", (r, s) -> "logged_user_products".equals(r.param("trigger")) ? products(r, s) : null);
        server.on("GET", "masters/get", ProductCalls::masters);
        server.on("GET", "master/productfields/get", ProductCalls::productFields);
        server.on("POST", "package/master/create", (r, s) -> savePackage(r, s, false));
        server.on("POST", "package/master/update", (r, s) -> savePackage(r, s, true));
        server.on("GET", "package/master/get/single", ProductCalls::singlePackage);
        server.on("POST", "package/master/update/single", ProductCalls::moveLead);
    }

    /** The user's company's product with this id (product ids are unique within a company only). */
    private static JsonObject product(Store s, JsonObject user, String id) {
        for (JsonElement e : s.list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (Json.str(p, "id").equals(id) && Json.str(p, "ccode").equals(Json.str(user, "ccode"))) return p;
        }
        return null;
    }

    /** users/get, trigger logged_user_products: one page (page, limit) of the company's products by name. */
    private static Object products(Request r, Store s) {
        JsonObject user = r.user(s);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("products")) {
            if (Json.str(e.getAsJsonObject(), "ccode").equals(Json.str(user, "ccode"))) mine.add(e.getAsJsonObject());
        }
        mine.sort(Comparator.comparing(p -> Json.str(p, "name").toLowerCase()));
        int limit = Math.max(1, r.intParam("limit", 20));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * limit;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(mine.size(), from + limit); i++) {
            JsonObject p = mine.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("product_id", Json.str(p, "id"));
            item.addProperty("product", Json.str(p, "name"));
            item.addProperty("price", Json.str(p, "price"));
            item.addProperty("category_id", Json.str(p, "category"));
            item.addProperty("category_name", Json.str(p, "category_text_show"));
            item.addProperty("payment_type", Json.str(p, "payment_type"));
            item.addProperty("tech_type", Json.str(p, "tech_type"));
            JsonArray modules = new JsonArray();
            for (JsonElement m : Json.array(p, "modules")) modules.add(m.deepCopy());
            item.add("modules", modules);
            list.add(item);
        }
        JsonObject answer = Json.ok(mine.size() + " products");
        answer.addProperty("total", mine.size());
        answer.add("products", list);
        return answer;
    }

    /** masters/get, trigger product: the product's package options, each with id, name and price. */
    private static Object masters(Request r, Store s) {
        JsonObject user = r.user(s);
        if (!"product".equals(r.param("trigger"))) return Reply.json(400, Json.fail("Unknown trigger " + r.param("trigger")));
        JsonObject p = product(s, user, r.param("product_id"));
        if (p == null) return Reply.json(404, Json.fail("No product " + r.param("product_id")));
        JsonObject data = new JsonObject();
        for (String key : new String[] {"modules", "combinations", "bedsize", "productusers"}) data.add(key, Json.array(p, key).deepCopy());
        data.addProperty("product_id", Json.str(p, "id"));
        data.addProperty("name", Json.str(p, "name"));
        data.addProperty("price", Json.str(p, "price"));
        JsonObject answer = Json.ok("Product");
        answer.add("data", data);
        return answer;
    }

    /** master/productfields/get: the company's pricing form, as the app reads it: a JSON string under "fields". */
    private static Object productFields(Request r, Store s) {
        JsonObject user = r.user(s);
        JsonObject form = s.map("product_fields").getAsJsonObject(Json.str(user, "ccode"));
        JsonObject body = new JsonObject();
        for (String key : new String[] {"fields", "taxfields", "blocks"}) {
            body.add(key, form == null ? new JsonArray() : Json.array(form, key).deepCopy());
        }
        JsonObject answer = Json.ok("Product fields");
        answer.addProperty("fields", body.toString());
        return answer;
    }

    private static String number(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    private static double amount(JsonObject o, String key) {
        try {
            return Double.parseDouble(Json.str(o, key).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * package/master/create and package/master/update (package_id, and mod_id the lead whose
     * quotation follows): data is the package as JSON: products [the one priced product with its
     * chosen options], suggestedprice, finalprice, name, package_name, pricewithouttax,
     * prodbaseprice, defaultday. Answers the package's id, name and final price.
     */
    private static Object savePackage(Request r, Store s, boolean update) {
        JsonObject user = r.user(s);
        JsonElement parsed = r.param("data").trim().startsWith("{") ? JsonParser.parseString(r.param("data")) : null;
        if (parsed == null) return Reply.json(400, Json.fail("data must be the package as a JSON object"));
        JsonObject data = parsed.getAsJsonObject();
        JsonArray items = Json.array(data, "products");
        if (items.size() == 0 || !items.get(0).isJsonObject()) return refusal("422", "The package has no product");
        JsonObject item = items.get(0).getAsJsonObject();
        JsonObject p = product(s, user, Json.str(item, "product_id"));
        if (p == null) return refusal("404", "No product " + Json.str(item, "product_id"));
        double finalPrice = amount(data, "finalprice");
        double suggested = amount(data, "suggestedprice");
        if (Double.isNaN(finalPrice) || Double.isNaN(suggested) || finalPrice < 0) return refusal("422", "The package has no price");
        JsonArray packages = s.list("packages");
        JsonObject pack;
        if (update) {
            pack = Json.find(packages, "packageid", r.param("package_id"));
            if (pack == null || !Json.str(pack, "ccode").equals(Json.str(user, "ccode"))) {
                return Reply.json(404, Json.fail("No package " + r.param("package_id")));
            }
        } else {
            pack = new JsonObject();
            pack.addProperty("packageid", s.nextId("package", packages, "packageid"));
            pack.addProperty("ccode", Json.str(user, "ccode"));
            pack.addProperty("createby", Json.str(user, "dataid"));
            pack.addProperty("createon", Users.now());
            packages.add(pack);
        }
        pack.addProperty("product_id", Json.str(p, "id"));
        pack.addProperty("name", Json.str(data, "name").isEmpty() ? Json.str(p, "name") : Json.str(data, "name"));
        pack.addProperty("package_name", Json.str(data, "package_name"));
        pack.addProperty("suggestedprice", number(suggested));
        pack.addProperty("finalprice", number(finalPrice));
        for (String key : new String[] {"pricewithouttax", "prodbaseprice", "defaultday"}) pack.addProperty(key, Json.str(data, key));
        pack.add("products", items.deepCopy());
        pack.addProperty("updateon", Users.now());
        if (update && !r.param("mod_id").isEmpty()) {
            JsonObject lead = lead(s, user, r.param("mod_id"));
            if (lead != null && Json.str(lead, "package").equals(Json.str(pack, "packageid"))) {
                lead.addProperty("lead_quotation", Json.str(pack, "finalprice"));
                lead.addProperty("updateon", Users.now());
            }
        }
        JsonObject answer = Json.ok(update ? "Package updated successfully" : "Package created successfully");
        answer.addProperty("code", "200");
        JsonObject inside = new JsonObject();
        inside.addProperty("name", Json.str(pack, "name"));
        inside.addProperty("packageid", Json.str(pack, "packageid"));
        inside.addProperty("final_price", Json.str(pack, "finalprice"));
        answer.add("data", inside);
        return answer;
    }

    private static JsonObject refusal(String code, String message) {
        JsonObject fail = Json.fail(message);
        fail.addProperty("code", code);
        return fail;
    }

    private static JsonObject lead(Store s, JsonObject user, String id) {
        for (String collection : new String[] {"leads", "deals"}) {
            JsonObject lead = RecordCalls.byId(s, collection, id);
            if (lead != null && Json.str(lead, "ccode").equals(Json.str(user, "ccode"))) return lead;
        }
        return null;
    }

    /**
     * package/master/get/single: the package packageid with its prices and its product (id,
     * name) and chosen options, as the package screen reads it back (combinations' "combname" as
     * name).
     */
    private static Object singlePackage(Request r, Store s) {
        JsonObject user = r.user(s);
        JsonObject pack = Json.find(s.list("packages"), "packageid", r.param("packageid"));
        if (pack == null || !Json.str(pack, "ccode").equals(Json.str(user, "ccode"))) {
            return Reply.json(404, Json.fail("No package " + r.param("packageid")));
        }
        JsonArray meta = new JsonArray();
        for (JsonElement e : Json.array(pack, "products")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonObject p = product(s, user, Json.str(item, "product_id"));
            item.addProperty("id", Json.str(item, "product_id"));
            item.addProperty("name", p == null ? Json.str(pack, "name") : Json.str(p, "name"));
            for (JsonElement c : Json.array(item, "selectedcombinations")) {
                JsonObject combination = c.getAsJsonObject();
                if (!combination.has("name")) combination.addProperty("name", Json.str(combination, "combname"));
            }
            for (String key : new String[] {"selectedmodules", "selectedcombinations", "selectedtaxfields", "selectedbedsize",
                    "selectedproductusers", "selectedblockfields"}) {
                Json.array(item, key);
            }
            meta.add(item);
        }
        JsonObject body = new JsonObject();
        body.addProperty("packageid", Json.str(pack, "packageid"));
        body.addProperty("name", Json.str(pack, "name"));
        body.addProperty("package_name", Json.str(pack, "package_name"));
        body.addProperty("suggestedprice", Json.str(pack, "suggestedprice"));
        body.addProperty("finalprice", Json.str(pack, "finalprice"));
        body.addProperty("defaultday", Json.str(pack, "defaultday"));
        body.add("productmeta", meta);
        JsonObject answer = Json.ok("Package");
        answer.add("package", body);
        return answer;
    }

    /**
     * package/master/update/single: the lead lead_id moves from old_package_id to package_id: its
     * package, product and quotation (final_price) become the new package's.
     */
    private static Object moveLead(Request r, Store s) {
        JsonObject user = r.user(s);
        JsonObject lead = lead(s, user, r.param("lead_id"));
        if (lead == null) return Reply.json(404, Json.fail("No lead " + r.param("lead_id")));
        JsonObject pack = Json.find(s.list("packages"), "packageid", r.param("package_id"));
        if (pack == null || !Json.str(pack, "ccode").equals(Json.str(user, "ccode"))) {
            return Reply.json(404, Json.fail("No package " + r.param("package_id")));
        }
        String old = Json.str(lead, "package");
        if (!r.param("old_package_id").isEmpty() && !old.isEmpty() && !old.equals(r.param("old_package_id"))) {
            return Reply.json(409, Json.fail("The lead's package is no longer " + r.param("old_package_id")));
        }
        String name = r.param("name").isEmpty() ? Json.str(pack, "name") : r.param("name");
        lead.addProperty("package", Json.str(pack, "packageid"));
        lead.addProperty("package_text_show", name);
        JsonObject p = product(s, user, Json.str(pack, "product_id"));
        lead.addProperty("product_id", Json.str(pack, "product_id"));
        lead.addProperty("product_id_text_show", p == null ? name : Json.str(p, "name"));
        lead.addProperty("lead_quotation", r.param("final_price").isEmpty() ? Json.str(pack, "finalprice") : r.param("final_price"));
        if (!r.param("suggestion_price").isEmpty()) lead.addProperty("suggested_price", r.param("suggestion_price"));
        lead.addProperty("updateon", Users.now());
        JsonObject oldPack = Json.find(s.list("packages"), "packageid", r.param("old_package_id"));
        if (oldPack != null && oldPack != pack) oldPack.addProperty("replaced_by", Json.str(pack, "packageid"));
        JsonObject answer = Json.ok("Package of the lead changed to " + name);
        answer.addProperty("code", "200");
        return answer;
    }
}
