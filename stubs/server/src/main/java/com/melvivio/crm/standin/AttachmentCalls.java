/*
 * Stand-in CRM server (not the real one): documents of records and activities (J10, J12):
 * attachments/add (a multipart file "myfile" with its name, doc type and record), attachments/add/link,
 * get/attachments, and files/get, which serves a stored file back by the link the app builds
 * (Utils makeImageLink: files/get?uidKey&ccode&file&module&mode; profile pictures are files too).
 * Attachments are the data file's "attachments" ({id, module, mod_id, type file|link, title,
 * filename, ext, file, link, doc_type, uploadby, createdate, ccode}); the bytes are its "files"
 * ({file, filename, content_type, ccode, uid, size, data: base64}), kept in memory.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class AttachmentCalls {
    private AttachmentCalls() {}

    static void register(StandInServer server) {
        server.on("POST", "attachments/add", AttachmentCalls::upload);
        server.on("POST", "attachments/add/link", AttachmentCalls::link);
        server.on("GET", "get/attachments", AttachmentCalls::list);
        server.on("GET", "files/get", AttachmentCalls::file);
    }

    /** Where an attachment goes: a record of the user's company, or a documents folder ("docs"); null when neither. */
    private static String[] target(Store s, JsonObject user, String moduleType, String moduleId) {
        if (moduleType.equals("docs")) {
            return Changes.may(user, "documents", "create") ? new String[] {"docs", moduleId} : null;
        }
        Changes.Found f = Changes.find(s, user, moduleType, moduleId);
        return f == null ? null : new String[] {f.collection, f.id()};
    }

    /** An answer the upload screens read: request "success" or "fail" and a reason (UploadAttachments, ExternalShare). */
    private static JsonObject outcome(boolean success, String reason) {
        JsonObject answer = success ? Json.ok(reason) : Json.fail(reason);
        answer.addProperty("request", success ? "success" : "fail");
        answer.addProperty("reason", reason);
        return answer;
    }

    /** attachments/add: the file "myfile" stored under a new key and listed among the record's documents. */
    private static Object upload(Request r, Store s) {
        JsonObject user = r.user(s);
        Request.Part part = r.files.get("myfile");
        if (part == null && !r.files.isEmpty()) part = r.files.values().iterator().next();
        if (part == null || part.bytes.length == 0) return outcome(false, "No file was sent.");
        String[] target = target(s, user, r.param("module_type"), r.param("module_id"));
        if (target == null) return outcome(false, "No " + r.param("module_type") + " record " + r.param("module_id") + " to attach to.");
        String filename = r.param("filename").trim().isEmpty() ? part.filename : r.param("filename").trim();
        String ext = extension(filename).isEmpty() ? extension(part.filename) : extension(filename);
        String key = store(s, user, part.bytes, filename, ext, part.contentType);
        JsonArray attachments = s.list("attachments");
        JsonObject a = new JsonObject();
        a.addProperty("id", s.nextId("attachment", attachments, "id"));
        a.addProperty("module", target[0]);
        a.addProperty("mod_id", target[1]);
        a.addProperty("type", "file");
        a.addProperty("title", filename);
        a.addProperty("filename", filename);
        a.addProperty("ext", ext);
        a.addProperty("file", key);
        a.addProperty("doc_type", r.param("doc_type"));
        a.addProperty("uploadby", Json.str(user, "dataid"));
        a.addProperty("createdate", Changes.now());
        a.addProperty("ccode", Json.str(user, "ccode"));
        attachments.add(a);
        Changes.timeline(s, user, target[0], target[1], "Document added", "<b>" + filename + "</b> uploaded");
        JsonObject answer = outcome(true, "File uploaded successfully.");
        JsonObject data = new JsonObject();
        data.addProperty("id", Json.str(a, "id"));
        data.addProperty("file", key);
        data.addProperty("filename", filename);
        answer.add("data", data);
        return answer;
    }

    /** The bytes kept under a new URL-safe key (file-<n>.<ext>), which files/get serves. */
    static String store(Store s, JsonObject user, byte[] bytes, String filename, String ext, String sentType) {
        JsonArray files = s.list("files");
        JsonArray numbers = new JsonArray();
        for (JsonElement e : files) {
            JsonObject number = new JsonObject();
            String key = Json.str(e.getAsJsonObject(), "file");
            number.addProperty("id", key.startsWith("file-") ? key.substring(5).replaceAll("\\..*$", "") : "");
            numbers.add(number);
        }
        String key = "file-" + s.nextId("file", numbers, "id") + (ext.isEmpty() ? "" : "." + ext);
        String type = URLConnection.guessContentTypeFromName(filename);
        if (type == null && ext.equals("pdf")) type = "application/pdf";
        if (type == null) type = sentType == null || sentType.contains("*") ? "application/octet-stream" : sentType;
        JsonObject f = new JsonObject();
        f.addProperty("file", key);
        f.addProperty("filename", filename);
        f.addProperty("content_type", type);
        f.addProperty("ccode", Json.str(user, "ccode"));
        f.addProperty("uid", Json.str(user, "dataid"));
        f.addProperty("size", bytes.length);
        f.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        files.add(f);
        return key;
    }

    private static String extension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** attachments/add/link: a link (title, link) among the record's or folder's documents; params in the query or a JSON body. */
    private static Object link(Request r, Store s) {
        JsonObject user = r.user(s);
        String link = r.param("link").trim();
        if (link.isEmpty()) return outcome(false, "A link is needed.");
        String[] target = target(s, user, r.param("module_type"), r.param("module_id"));
        if (target == null) return outcome(false, "No " + r.param("module_type") + " record " + r.param("module_id") + " to add the link to.");
        String title = r.param("title").trim().isEmpty() ? link : r.param("title").trim();
        JsonArray attachments = s.list("attachments");
        JsonObject a = new JsonObject();
        a.addProperty("id", s.nextId("attachment", attachments, "id"));
        a.addProperty("module", target[0]);
        a.addProperty("mod_id", target[1]);
        a.addProperty("type", "link");
        a.addProperty("title", title);
        a.addProperty("filename", link);
        a.addProperty("ext", "");
        a.addProperty("file", "");
        a.addProperty("link", link);
        a.addProperty("doc_type", "");
        a.addProperty("is_public", r.param("is_public"));
        a.addProperty("uploadby", Json.str(user, "dataid"));
        a.addProperty("createdate", Changes.now());
        a.addProperty("ccode", Json.str(user, "ccode"));
        attachments.add(a);
        Changes.timeline(s, user, target[0], target[1], "Link added", "<b>" + title + "</b>: " + link);
        JsonObject answer = outcome(true, "Link added successfully.");
        JsonObject data = new JsonObject();
        data.addProperty("id", Json.str(a, "id"));
        answer.add("data", data);
        return answer;
    }

    /** The attachments of a record (module as the entries name it), newest first. */
    static List<JsonObject> of(Store s, String module, String id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.list("attachments")) {
            JsonObject a = e.getAsJsonObject();
            if (Json.str(a, "module").equals(module) && Json.str(a, "mod_id").equals(id)) out.add(a);
        }
        out.sort(Comparator.comparing((JsonObject a) -> Json.str(a, "createdate")).reversed());
        return out;
    }

    /** The name of a document type id (or the text sent when it is no id). */
    static String docType(Store s, String id) {
        JsonObject type = Json.find(s.list("doc_types"), "id", id);
        return type == null ? id : Json.str(type, "doc_type");
    }

    /** An attachment as a row of a record's Documents section (ItemDetail). */
    static JsonObject item(Store s, JsonObject a) {
        JsonObject item = new JsonObject();
        boolean link = "link".equals(Json.str(a, "type"));
        item.addProperty("_id", Json.str(a, "id"));
        item.addProperty("mod_id", Json.str(a, "mod_id"));
        item.addProperty("slug", "documents");
        item.addProperty("type", Json.str(a, "type"));
        item.addProperty("title", Json.str(a, "title"));
        item.addProperty("filename", Json.str(a, "filename"));
        item.addProperty("ext", Json.str(a, "ext"));
        item.addProperty("fileorigin", link ? Json.str(a, "link") : Json.str(a, "file"));
        item.addProperty("doc_type", docType(s, Json.str(a, "doc_type")));
        item.addProperty("uploadby", Json.str(s.userById(Json.str(a, "uploadby")), "name"));
        item.addProperty("lastmodify", Json.str(a, "createdate"));
        return item;
    }

    /** get/attachments: the documents of a record (type "activity" or a module, mod_id) as {attachments: [...]}. */
    private static Object list(Request r, Store s) {
        JsonObject user = r.user(s);
        String type = r.param("type").isEmpty() ? "activity" : r.param("type");
        Changes.Found f = Changes.find(s, user, type, r.param("mod_id"));
        if (f == null) return Reply.json(404, Json.fail("No " + type + " record " + r.param("mod_id")));
        JsonArray attachments = new JsonArray();
        for (JsonObject a : of(s, f.collection, f.id())) {
            boolean link = "link".equals(Json.str(a, "type"));
            JsonObject d = new JsonObject();
            d.addProperty("filename", Json.str(a, "filename"));
            d.addProperty("message", Json.str(a, "title"));
            d.addProperty("uploadby", Json.str(s.userById(Json.str(a, "uploadby")), "name"));
            d.addProperty("filetype", Json.str(a, "ext"));
            d.addProperty("related", Json.str(a, "mod_id"));
            d.addProperty("lastmodify", Json.str(a, "createdate"));
            d.addProperty("doc_type", docType(s, Json.str(a, "doc_type")));
            d.addProperty("type", Json.str(a, "type"));
            d.addProperty("fileorigin", link ? Json.str(a, "link") : Json.str(a, "file"));
            attachments.add(d);
        }
        JsonObject answer = Json.ok(attachments.size() + " attachments");
        answer.add("attachments", attachments);
        return answer;
    }

    /** files/get: the bytes of a stored file of the user's company (mode view or download; module is not needed to find it). */
    private static Object file(Request r, Store s) {
        JsonObject user = r.user(s);
        JsonObject f = Json.find(s.list("files"), "file", r.param("file"));
        if (f == null || !Changes.sameCompany(user, f)) return Reply.json(404, Json.fail("No file " + r.param("file")));
        return Reply.file(Json.str(f, "content_type"), Base64.getDecoder().decode(Json.str(f, "data")));
    }
}
