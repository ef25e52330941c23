/*
 * Stand-in CRM server (not the real one): the changes the detail screens make to a record (J9,
 * J11): {slug}/update, leads/update, {slug}/meta/update and leads/meta/update (one field: field,
 * value, mod_id), {slug}/bulk/update (data: [{field, value, label}]), leads/contact/primary and
 * leads/order/lost. A lead whose status becomes "won" is converted to a deal under the same id
 * (LeadToDealClass): it moves to the deals, and its comments, documents, timeline, favourites
 * and activities follow it. Each change is written to the record's timeline.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class UpdateCalls {
    private UpdateCalls() {}

    /** Lead statuses that close a lead as lost (DetailFragment.getSelectionValue opens the order-lost form for them). */
    static final List<String> ORDER_LOST = Arrays.asList("order lost", "order lost / delay", "order lost (reviewed)");

    static void register(StandInServer server) {
        server.on("POST", "{slug}/update", UpdateCalls::update);
        server.on("POST", "leads/update", UpdateCalls::update);
        server.on("POST", "{slug}/meta/update", UpdateCalls::update);
        server.on("POST", "leads/meta/update", UpdateCalls::update);
        server.on("POST", "{slug}/bulk/update", UpdateCalls::bulk);
        server.on("POST", "leads/contact/primary", UpdateCalls::primary);
        server.on("POST", "leads/order/lost", UpdateCalls::orderLost);
    }

    /** The module a call names: the path's first segment ({slug}, or "leads" for the leads calls). */
    private static String module(Request r) {
        return r.path.split("/")[0];
    }

    /** The record of mod_id the user may edit, or the refusal (404, 403) as a Reply. */
    private static Object editable(Store s, JsonObject user, String module, String id) {
        Changes.Found f = Changes.find(s, user, module, id);
        if (f == null) return Reply.json(404, Changes.refuse("No " + module + " record " + id, "404"));
        if (!Changes.may(user, f.collection, "edit")) return Changes.refuse("You have no right to edit " + f.collection, "403");
        return f;
    }

    /**
     * One field of a record (field, value, mod_id; label is the field's name). A lead's status
     * "won" converts the lead to a deal: the answer's data then carries redirect "deals".
     */
    private static Object update(Request r, Store s) {
        JsonObject user = r.user(s);
        String field = r.param("field").trim();
        if (field.isEmpty()) return Reply.json(400, Changes.refuse("field is needed", "400"));
        Object found = editable(s, user, module(r), r.param("mod_id"));
        if (!(found instanceof Changes.Found)) return found;
        Changes.Found f = (Changes.Found) found;
        String value = r.param("value");
        JsonObject def = Changes.anyField(s, f.form(), field);
        if (def != null && def.has("required") && def.get("required").getAsBoolean() && value.trim().isEmpty()) {
            return Changes.refuse(Json.str(def, "customLabel") + " can not be empty", "422");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", f.id());
        data.addProperty("field", field);
        if (f.collection.equals("leads") && field.equals("lead_status") && value.trim().equalsIgnoreCase("won")) {
            convert(s, user, f);
            data.addProperty("redirect", "deals");
            JsonObject answer = Changes.done("Lead converted to deal successfully");
            answer.add("data", data);
            return answer;
        }
        String label = r.param("label").isEmpty() ? (def == null ? field : Json.str(def, "customLabel")) : r.param("label");
        String before = Changes.set(s, f, field, Changes.parsed(value));
        if (before != null) {
            Changes.timeline(s, user, f.collection, f.id(), Changes.singular(f.collection) + " updated",
                    "<b>" + label + "</b> changed from <b>" + Changes.readable(before) + "</b> to <b>" + Changes.readable(Changes.shown(f.rec, field)) + "</b>");
        }
        JsonObject answer = Changes.done(before == null ? "No changes" : Changes.singular(f.collection) + " updated successfully");
        data.addProperty("value", Changes.shown(f.rec, field));
        answer.add("data", data);
        return answer;
    }

    /** {slug}/bulk/update: the fields of data ([{field, value, label}]) of record mod_id, in one change. */
    private static Object bulk(Request r, Store s) {
        JsonObject user = r.user(s);
        Object found = editable(s, user, module(r), r.param("mod_id"));
        if (!(found instanceof Changes.Found)) return found;
        Changes.Found f = (Changes.Found) found;
        JsonElement data = Changes.parsed(r.param("data"));
        if (!data.isJsonArray()) return Reply.json(400, Changes.refuse("data must be a JSON array", "400"));
        for (JsonElement e : data.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject item = e.getAsJsonObject();
            JsonObject def = Changes.field(s, f.form(), Json.str(item, "field"));
            if (def != null && def.has("required") && def.get("required").getAsBoolean()
                    && RecordCalls.flat(item.get("value")).trim().isEmpty()) {
                JsonObject fail = Changes.refuse(Json.str(def, "customLabel") + " can not be empty", "422");
                fail.addProperty("field", Json.str(item, "field"));
                return fail;
            }
        }
        List<String> changes = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject item = e.getAsJsonObject();
            String field = Json.str(item, "field");
            if (field.isEmpty() || field.equals("id") || field.equals("ccode")) continue;
            JsonElement value = item.get("value");
            if (value != null && value.isJsonPrimitive()) value = Changes.parsed(value.getAsString());
            String before = Changes.set(s, f, field, value);
            if (before != null) {
                String label = Json.str(item, "label").isEmpty() ? field : Json.str(item, "label");
                changes.add("<b>" + label + "</b> changed from <b>" + Changes.readable(before) + "</b> to <b>" + Changes.readable(Changes.shown(f.rec, field)) + "</b>");
            }
        }
        if (!changes.isEmpty()) {
            Changes.timeline(s, user, f.collection, f.id(), Changes.singular(f.collection) + " updated", String.join("<br/>", changes));
        }
        JsonObject answer = Changes.done(changes.isEmpty() ? "No changes" : Changes.singular(f.collection) + " updated successfully");
        JsonObject out = new JsonObject();
        out.addProperty("id", f.id());
        out.addProperty("changed", changes.size());
        answer.add("data", out);
        return answer;
    }

    /** leads/contact/primary: contact con_id (one of the lead's contacts) becomes lead_id's primary contact. */
    private static Object primary(Request r, Store s) {
        JsonObject user = r.user(s);
        Object found = editable(s, user, "leads", r.param("lead_id"));
        if (!(found instanceof Changes.Found)) return found;
        Changes.Found f = (Changes.Found) found;
        String contactId = r.param("con_id");
        JsonObject contact = null;
        for (JsonElement e : Json.array(f.rec, "contacts")) {
            if (e.isJsonObject() && Json.str(e.getAsJsonObject(), "con_id").equals(contactId)) contact = e.getAsJsonObject();
        }
        if (contact == null) return Changes.refuse("The contact is not a contact of this " + Changes.singular(f.collection).toLowerCase(), "404");
        f.rec.addProperty("primary_contact", contactId);
        for (String key : new String[] {"con_name", "phone", "email"}) {
            if (contact.get(key) != null && contact.get(key).isJsonPrimitive()) f.rec.addProperty(key, Json.str(contact, key));
        }
        f.rec.addProperty("updateon", Changes.now());
        Changes.timeline(s, user, f.collection, f.id(), "Primary contact changed",
                "<b>" + Json.str(contact, "con_name") + "</b> is now the primary contact");
        return Changes.done(Json.str(contact, "con_name") + " is now the primary contact");
    }

    /** leads/order/lost: the lead's status (lead_status) and the order-lost form's fields (data: [{field, value, label}]). */
    private static Object orderLost(Request r, Store s) {
        JsonObject user = r.user(s);
        Object found = editable(s, user, "leads", r.param("mod_id"));
        if (!(found instanceof Changes.Found)) return found;
        Changes.Found f = (Changes.Found) found;
        String status = r.param("lead_status").trim();
        if (!ORDER_LOST.contains(Changes.lower(status))) {
            return Reply.json(400, Changes.refuse("lead_status must be an order-lost status", "400"));
        }
        JsonElement data = Changes.parsed(r.param("data").isEmpty() ? "[]" : r.param("data"));
        if (!data.isJsonArray()) return Reply.json(400, Changes.refuse("data must be a JSON array", "400"));
        List<String> lines = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject item = e.getAsJsonObject();
            String field = Json.str(item, "field");
            if (field.isEmpty() || field.equals("id") || field.equals("ccode")) continue;
            JsonObject def = Changes.field(s, "order-lost", field);
            JsonElement value = item.get("value");
            if (value != null && value.isJsonPrimitive()) value = Changes.parsed(value.getAsString());
            if (def != null && def.has("required") && def.get("required").getAsBoolean() && RecordCalls.flat(value).trim().isEmpty()) {
                return Changes.refuse(Json.str(def, "customLabel") + " can not be empty", "422");
            }
            Changes.set(s, f, field, value);
            String text = Changes.label(s, "order-lost", field, value);
            if (!text.isEmpty()) f.rec.addProperty(field + "_text_show", text);
            String label = Json.str(item, "label").isEmpty() ? field : Json.str(item, "label");
            if (!Changes.shown(f.rec, field).isEmpty()) lines.add("<b>" + label + "</b>: " + Changes.shown(f.rec, field));
        }
        String before = Changes.set(s, f, "lead_status", new com.google.gson.JsonPrimitive(Changes.lower(status)));
        f.rec.addProperty("order_lost_by", Json.str(user, "dataid"));
        f.rec.addProperty("order_lost_on", Changes.now());
        lines.add(0, "<b>Lead Status</b> changed from <b>" + dash(before == null ? Changes.shown(f.rec, "lead_status") : before)
                + "</b> to <b>" + Changes.shown(f.rec, "lead_status") + "</b>");
        Changes.timeline(s, user, f.collection, f.id(), "Order lost", String.join("<br/>", lines));
        JsonObject answer = Changes.done("Order lost details saved");
        JsonObject out = new JsonObject();
        out.addProperty("id", f.id());
        out.addProperty("lead_status", Json.str(f.rec, "lead_status"));
        answer.add("data", out);
        return answer;
    }

    /**
     * A lead becomes a deal under its id: status "won", moved to the deals; the entries that name
     * it (comments, attachments, timeline, stars) and its activities (islead "1") follow it.
     */
    static void convert(Store s, JsonObject user, Changes.Found lead) {
        String id = lead.id();
        String before = Changes.shown(lead.rec, "lead_status");
        // Reserves the id for good: a lead made later must not take the id the deal keeps.
        s.nextId("record:leads", RecordCalls.records(s, "leads"), "id");
        RecordCalls.records(s, "leads").remove(lead.rec);
        RecordCalls.records(s, "deals").add(lead.rec);
        Changes.Found deal = new Changes.Found("deals", lead.rec);
        Changes.set(s, deal, "lead_status", new com.google.gson.JsonPrimitive("won"));
        if (Json.str(lead.rec, "lead_status_text_show").isEmpty()) lead.rec.addProperty("lead_status_text_show", "Won");
        lead.rec.addProperty("converted_from", "leads");
        lead.rec.addProperty("converted_on", Changes.now());
        lead.rec.addProperty("converted_by", Json.str(user, "dataid"));
        for (String list : new String[] {"comments", "attachments", "timeline", "stars"}) {
            for (JsonElement e : s.list(list)) {
                JsonObject entry = e.getAsJsonObject();
                if (Json.str(entry, "module").equals("leads") && Json.str(entry, "mod_id").equals(id)) entry.addProperty("module", "deals");
            }
        }
        for (JsonElement e : RecordCalls.records(s, Changes.ACTIVITIES)) {
            JsonObject act = e.getAsJsonObject();
            if (RecordCalls.values(act.get("lead_id")).contains(id) && !"1".equals(Json.str(act, "islead"))) act.addProperty("islead", "1");
        }
        Changes.timeline(s, user, "deals", id, "Lead converted to deal",
                "<b>Lead Status</b> changed from <b>" + dash(before) + "</b> to <b>Won</b>; the lead is now a deal");
    }

    private static String dash(String text) {
        return text == null || text.isEmpty() ? "-" : text;
    }
}
