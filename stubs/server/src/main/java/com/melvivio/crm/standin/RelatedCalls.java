/*
 * Stand-in CRM server (not the real one): the related sections of a record's detail screen (J9):
 * get/meta with trigger meta_<lead|deal|account|contact|slug> (type, mod_id) answers
 * {data: {leads, deals, contacts, attachments}}: a lead's or deal's contacts (the primary one
 * marked), an account's leads, deals and contacts, a contact's leads and deals, and each
 * record's documents.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Answers get/meta calls whose trigger starts with meta_ with the lists related to one record, and
 * returns null for any other trigger. The module comes from type, or, when type is empty, from the
 * trigger's tail plus "s"; a record Changes.find misses gives 404. Leads and deals list their
 * embedded contacts and mark primary_contact, or the first contact when there is none. Accounts
 * list the leads and deals naming them in acc_name that seesLead passes, and same-company contacts
 * with that acc_id. Contacts list the leads and deals holding them among contacts. Every found
 * record also gets its attachments.
 */
final class RelatedCalls {
    private RelatedCalls() {}

    static void register(StandInServer server) {
        server.on("GET", "get/meta", RelatedCalls::related);
    }

    private static Object related(Request r, Store s) {
        String trigger = r.param("trigger");
        if (!trigger.startsWith("meta_")) return null;
        JsonObject user = r.user(s);
        String module = r.param("type");
        if (module.isEmpty()) module = trigger.substring(5) + "s";
        Changes.Found f = Changes.find(s, user, module, r.param("mod_id"));
        if (f == null) return Reply.json(404, Json.fail("No " + module + " record " + r.param("mod_id")));
        JsonObject data = new JsonObject();
        String id = f.id();
        switch (f.collection) {
            case "leads":
            case "deals":
                data.add("contacts", leadContacts(s, f.rec));
                break;
            case "accounts":
                data.add("leads", leads(s, user, "leads", "acc_name", id));
                data.add("deals", leads(s, user, "deals", "acc_name", id));
                data.add("contacts", accountContacts(s, user, id));
                break;
            case "contacts":
                data.add("leads", leads(s, user, "leads", "contacts", id));
                data.add("deals", leads(s, user, "deals", "contacts", id));
                break;
            default:
                break;
        }
        JsonArray attachments = new JsonArray();
        for (JsonObject a : AttachmentCalls.of(s, f.collection, id)) attachments.add(AttachmentCalls.item(s, a));
        data.add("attachments", attachments);
        JsonObject answer = Json.ok("Related records");
        answer.add("data", data);
        return answer;
    }

    /** A lead's contacts (its form's repeat group), the primary one marked: primary_contact, else the first. */
    private static JsonArray leadContacts(Store s, JsonObject lead) {
        JsonArray out = new JsonArray();
        String primary = Json.str(lead, "primary_contact");
        boolean first = true;
        for (JsonElement e : Json.array(lead, "contacts")) {
            if (!e.isJsonObject()) continue;
            JsonObject c = e.getAsJsonObject();
            String conId = Json.str(c, "con_id");
            JsonObject item = contact(s, conId, Json.str(c, "con_name"), Json.str(c, "con_type"), Json.str(c, "phone"), Json.str(c, "email"));
            item.addProperty("is_primary", primary.isEmpty() ? first : primary.equals(conId));
            first = false;
            out.add(item);
        }
        return out;
    }

    private static JsonArray accountContacts(Store s, JsonObject user, String account) {
        JsonArray out = new JsonArray();
        for (JsonElement e : RecordCalls.records(s, "contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (!Changes.sameCompany(user, c) || !Json.str(c, "acc_id").equals(account)) continue;
            JsonObject item = contact(s, Json.str(c, "id"), Json.str(c, "con_name"), Json.str(c, "con_type"), Json.str(c, "phone"), Json.str(c, "email"));
            item.addProperty("is_primary", false);
            out.add(item);
        }
        return out;
    }

    private static JsonObject contact(Store s, String conId, String name, String type, String phone, String email) {
        JsonObject item = new JsonObject();
        item.addProperty("_id", conId);
        item.addProperty("mod_id", conId);
        item.addProperty("slug", "contacts");
        item.addProperty("con_id", conId);
        item.addProperty("con_name", name);
        JsonObject known = RecordCalls.byId(s, "contacts", conId);
        String typeText = known != null && Json.str(known, "con_type").equals(type) ? Json.str(known, "con_type_text_show") : "";
        item.addProperty("con_type", typeText.isEmpty() ? type : typeText);
        item.addProperty("phone", phone);
        item.addProperty("email", email);
        item.addProperty("mod_phone", phone);
        item.addProperty("mod_email", email);
        item.addProperty("title", name);
        return item;
    }

    /** The leads or deals the user sees that name the record: an account (acc_name) or a contact (among contacts). */
    private static JsonArray leads(Store s, JsonObject user, String collection, String link, String id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : RecordCalls.records(s, collection)) {
            JsonObject rec = e.getAsJsonObject();
            if (!Changes.seesLead(s, user, rec)) continue;
            boolean named = false;
            if (link.equals("contacts")) {
                for (JsonElement c : Json.array(rec, "contacts")) {
                    if (c.isJsonObject() && Json.str(c.getAsJsonObject(), "con_id").equals(id)) named = true;
                }
            } else {
                named = Json.str(rec, link).equals(id);
            }
            if (!named) continue;
            JsonObject item = new JsonObject();
            item.addProperty("_id", Json.str(rec, "id"));
            item.addProperty("mod_id", Json.str(rec, "id"));
            item.addProperty("slug", collection);
            item.addProperty("title", Changes.title(collection, rec));
            item.addProperty("package_text_show", Json.str(rec, "package_text_show"));
            item.addProperty("lead_incharge_text_show", Json.str(rec, "lead_incharge_text_show"));
            item.addProperty("lead_status", Changes.shown(rec, "lead_status"));
            item.addProperty("lead_quotation", Json.str(rec, "lead_quotation"));
            item.addProperty("mod_phone", Json.str(rec, "phone"));
            item.addProperty("mod_email", Json.str(rec, "email"));
            item.addProperty("createon", Json.str(rec, "createdate"));
            out.add(item);
        }
        return out;
    }
}
