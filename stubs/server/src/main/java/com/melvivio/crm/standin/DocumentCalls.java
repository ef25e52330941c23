/*
 * Stand-in CRM server (not the real one): the documents module (J20). Folders ("doc_folders"),
 * files ("doc_files", bytes base64 in memory) and links ("doc_links") of the data file, of one
 * company each. A user's right on a folder (owner, edit, trash, view) is theirs as creator or
 * owner, from the folder's user rights, all-users right, group rights (the user's group) or
 * all-groups right, else the right on its parent folder; files and links take their folder's.
 * Calls: docs/folders/get (parent_id "document_count": the document types of a folder with their
 * file counts; else the folder's folders (type f) or files and links (type d) of that document
 * type, filtered and sorted), docs/editshare (create a top folder or edit one's name and rights),
 * docs/rename/folder (rename a folder, or create a sub-folder when no folder is named),
 * docs/delete, docs/upload/file, attachments/add/link and timeline/get for module "docs", and the
 * downloads the app builds: fileUrl/files/get?file=<file id> and folderUrl/docs/downloadfolder.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class DocumentCalls {
    private DocumentCalls() {}

    private static final List<String> RIGHTS = Arrays.asList("view", "edit", "trash", "owner");
    private static final String ROOT = "0";

    static void register(StandInServer server) {
        server.on("GET", "docs/folders/get", DocumentCalls::folders);
        server.on("POST", "docs/editshare", DocumentCalls::editShare);
        server.on("POST", "docs/rename/folder", DocumentCalls::renameFolder);
        server.on("POST", "docs/delete", DocumentCalls::delete);
        server.on("POST", "docs/upload/file", DocumentCalls::upload);
        server.on("POST", "attachments/add/link", (r, s) -> "docs".equals(r.param("module_type")) ? addLink(r, s) : null);
        server.on("GET", "timeline/get", (r, s) -> "docs".equals(r.param("type")) ? timeline(r, s) : null);
        server.on("GET", "form/autocomplete/data", (r, s) -> "docs".equals(r.param("slug")) && r.param("field").startsWith("group") ? groups(r, s) : null);
        server.on("GET", "files/get", DocumentCalls::downloadFile);
        server.on("GET", "docs/downloadfolder", DocumentCalls::downloadFolder);
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".txt")) return "text/plain";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- rights

    private static JsonObject folder(Store s, String id) {
        return Json.find(s.list("doc_folders"), "id", id);
    }

    private static boolean isRoot(String id) {
        return id.isEmpty() || id.equals(ROOT);
    }

    private static boolean truthy(JsonObject o, String key) {
        String v = Json.str(o, key);
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    /** The user's right on a folder: owner, trash, edit, view or "" (none). */
    static String right(Store s, JsonObject user, JsonObject folder) {
        String uid = Json.str(user, "dataid");
        for (JsonObject f = folder; f != null; f = isRoot(Json.str(f, "parent")) ? null : folder(s, Json.str(f, "parent"))) {
            if (!Json.str(f, "ccode").equals(Json.str(user, "ccode"))) return "";
            if (Json.str(f, "createby").equals(uid) || Json.str(f, "doc_owner").equals(uid)) return "owner";
            for (JsonElement e : Json.array(f, "userrights")) {
                if (Json.str(e.getAsJsonObject(), "uid").equals(uid)) return Json.str(e.getAsJsonObject(), "right").toLowerCase(Locale.ROOT);
            }
            if (truthy(f, "is_allusers")) return Json.str(f, "all_users_right").isEmpty() ? "view" : Json.str(f, "all_users_right");
            for (JsonElement e : Json.array(f, "grouprights")) {
                if (Json.str(e.getAsJsonObject(), "group_id").equals(Json.str(user, "group"))) {
                    return Json.str(e.getAsJsonObject(), "right").toLowerCase(Locale.ROOT);
                }
            }
            if (truthy(f, "is_allgroups")) return Json.str(f, "all_groups_right").isEmpty() ? "view" : Json.str(f, "all_groups_right");
        }
        return "";
    }

    /** The right on the folder id, the top level (where a user with the documents create permission may add) included. */
    private static String rightOn(Store s, JsonObject user, String folderId) {
        if (isRoot(folderId)) {
            JsonObject permissions = Json.object(user, "permissions");
            return permissions.has("documents") && permissions.getAsJsonArray("documents").contains(new com.google.gson.JsonPrimitive("create")) ? "edit" : "view";
        }
        JsonObject f = folder(s, folderId);
        return f == null ? "" : right(s, user, f);
    }

    /** The right on a file or link: the creator owns it, others have the right on its folder (none at the top level). */
    private static String itemRight(Store s, JsonObject user, JsonObject item) {
        if (!Json.str(item, "ccode").equals(Json.str(user, "ccode"))) return "";
        if (Json.str(item, "createby").equals(Json.str(user, "dataid"))) return "owner";
        String parent = Json.str(item, "parent");
        return isRoot(parent) ? (truthy(item, "is_public") ? "view" : "") : rightOn(s, user, parent);
    }

    private static boolean mayEdit(String right) {
        return RIGHTS.indexOf(right) >= 1;
    }

    private static boolean mayRemove(String right) {
        return RIGHTS.indexOf(right) >= 2;
    }

    private static void flags(JsonObject item, String right) {
        item.addProperty("is_view", right.isEmpty() ? "0" : "1");
        item.addProperty("is_edit", mayEdit(right) ? "1" : "0");
        item.addProperty("is_remove", mayRemove(right) ? "1" : "0");
    }

    // ---------------------------------------------------------------- docs/folders/get

    private static Object folders(Request r, Store s) {
        JsonObject user = r.user(s);
        String at = r.param("id");
        if (!isRoot(at) && folder(s, at) == null) return Reply.json(404, Json.fail("No folder " + at));
        String right = rightOn(s, user, at);
        if (right.isEmpty()) return Reply.json(403, Json.fail("You can not open this folder"));
        List<JsonObject> folders = new ArrayList<>();
        List<JsonObject> files = new ArrayList<>();
        for (JsonElement e : s.list("doc_folders")) {
            JsonObject f = e.getAsJsonObject();
            if (sameParent(f, at) && !right(s, user, f).isEmpty()) folders.add(folderItem(s, user, f));
        }
        for (String list : new String[] {"doc_files", "doc_links"}) {
            for (JsonElement e : s.list(list)) {
                JsonObject item = e.getAsJsonObject();
                if (sameParent(item, at) && !itemRight(s, user, item).isEmpty()) {
                    files.add(list.equals("doc_files") ? fileItem(s, user, item) : linkItem(s, user, item));
                }
            }
        }
        if ("document_count".equals(r.param("parent_id"))) return documentTypes(s, files);
        JsonArray filters = r.param("filter").trim().startsWith("[")
                ? JsonParser.parseString(r.param("filter")).getAsJsonArray() : new JsonArray();
        String docType = r.param("parent_id");
        List<JsonObject> shown = new ArrayList<>();
        String type = r.param("type");
        if (!type.equals("d")) shown.addAll(folders);
        if (!type.equals("f")) {
            for (JsonObject item : files) {
                if (isAll(docType) || (item.get("type").getAsString().equals("d") && Json.str(item, "doc_type").equals(docType))) shown.add(item);
            }
        }
        shown.removeIf(item -> !RecordCalls.matches(s, "documents", item, filters));
        String sort = r.param("sort").toLowerCase(Locale.ROOT);
        String key = sort.equals("modified") || sort.equals("updated") ? "last_updated" : sort.equals("name") ? "mod_name" : "createon";
        Comparator<JsonObject> order = Comparator.comparing(item -> Json.str(item, key).toLowerCase(Locale.ROOT));
        shown.sort("ASC".equalsIgnoreCase(r.param("sortby")) ? order : order.reversed());
        JsonArray data = new JsonArray();
        for (JsonObject item : shown) data.add(item);
        JsonObject answer = Json.ok(data.size() + " documents");
        answer.add("data", data);
        answer.addProperty("folder_count", String.valueOf(folders.size()));
        answer.addProperty("file_count", String.valueOf(files.size()));
        flags(answer, right);
        return answer;
    }

    private static boolean isAll(String docType) {
        return docType.isEmpty() || docType.equalsIgnoreCase("all") || docType.equals(ROOT);
    }

    private static boolean sameParent(JsonObject item, String at) {
        String parent = Json.str(item, "parent");
        return isRoot(at) ? isRoot(parent) : parent.equals(at);
    }

    /** The folder's document types with their file counts, "All" first (landingPage). */
    private static JsonObject documentTypes(Store s, List<JsonObject> files) {
        JsonArray data = new JsonArray();
        int all = 0;
        for (JsonObject item : files) if (item.get("type").getAsString().equals("d")) all++;
        JsonObject first = new JsonObject();
        first.addProperty("label", "All");
        first.addProperty("value", "");
        first.addProperty("total", String.valueOf(all));
        data.add(first);
        for (JsonElement e : s.list("document_types")) {
            JsonObject t = e.getAsJsonObject();
            int n = 0;
            for (JsonObject item : files) if (Json.str(item, "doc_type").equals(Json.str(t, "value")) && item.get("type").getAsString().equals("d")) n++;
            JsonObject row = new JsonObject();
            row.addProperty("label", Json.str(t, "label"));
            row.addProperty("value", Json.str(t, "value"));
            row.addProperty("total", String.valueOf(n));
            data.add(row);
        }
        JsonObject answer = Json.ok("Document types");
        answer.add("data", data);
        return answer;
    }

    private static boolean starred(Store s, JsonObject user, String id) {
        for (JsonElement e : s.list("stars")) {
            JsonObject st = e.getAsJsonObject();
            if (Json.str(st, "uid").equals(Json.str(user, "dataid")) && Json.str(st, "module").equals("documents")
                    && Json.str(st, "mod_id").equals(id)) return true;
        }
        return false;
    }

    private static JsonObject base(Store s, JsonObject user, JsonObject source, String id, String modId, String type, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("mod_id", modId);
        item.addProperty("type", type);
        item.addProperty("mod_name", name);
        item.addProperty("mod_name_title", name);
        String parent = Json.str(source, "parent");
        item.addProperty("parent", isRoot(parent) ? ROOT : parent);
        JsonObject parentFolder = folder(s, parent);
        item.addProperty("parent_name", parentFolder == null ? "" : Json.str(parentFolder, "name"));
        item.addProperty("createby", Users.name(s, Json.str(source, "createby")));
        item.addProperty("u_dataid", Json.str(source, "createby"));
        item.addProperty("createon", Json.str(source, "createon"));
        item.addProperty("last_updated", Json.str(source, "updateon").isEmpty() ? Json.str(source, "createon") : Json.str(source, "updateon"));
        item.addProperty("is_fav", starred(s, user, type.equals("l") ? id : modId));
        item.addProperty("icon", "");
        item.addProperty("icon_code", "");
        item.addProperty("is_highlight", "0");
        item.add("user_data", new JsonArray());
        item.add("group_data", new JsonArray());
        return item;
    }

    private static JsonObject folderItem(Store s, JsonObject user, JsonObject f) {
        String id = Json.str(f, "id");
        JsonObject item = base(s, user, f, id, id, "f", Json.str(f, "name"));
        boolean children = false;
        for (String list : new String[] {"doc_folders", "doc_files", "doc_links"}) {
            for (JsonElement e : s.list(list)) children |= Json.str(e.getAsJsonObject(), "parent").equals(id);
        }
        item.addProperty("isParent", children);
        item.addProperty("doc_owner", Json.str(f, "doc_owner").isEmpty() ? Json.str(f, "createby") : Json.str(f, "doc_owner"));
        item.addProperty("doc_type", "");
        item.addProperty("doc_groupid", "");
        item.addProperty("ext", "");
        item.addProperty("size", "");
        JsonArray users = new JsonArray();
        for (JsonElement e : Json.array(f, "userrights")) {
            JsonObject u = s.userById(Json.str(e.getAsJsonObject(), "uid"));
            if (u == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", Json.str(u, "dataid"));
            row.addProperty("label", Json.str(u, "name"));
            row.addProperty("email", Json.str(u, "email"));
            flags(row, Json.str(e.getAsJsonObject(), "right").toLowerCase(Locale.ROOT));
            users.add(row);
        }
        JsonArray groups = new JsonArray();
        for (JsonElement e : Json.array(f, "grouprights")) {
            String gid = Json.str(e.getAsJsonObject(), "group_id");
            JsonObject g = Json.find(s.list("groups"), "id", gid);
            JsonObject row = new JsonObject();
            row.addProperty("id", gid);
            row.addProperty("label", g == null ? gid : Json.str(g, "name"));
            row.addProperty("email", "");
            flags(row, Json.str(e.getAsJsonObject(), "right").toLowerCase(Locale.ROOT));
            groups.add(row);
        }
        item.add("user_data", users);
        item.add("group_data", groups);
        boolean shared = users.size() > 0 || groups.size() > 0 || truthy(f, "is_allusers") || truthy(f, "is_allgroups");
        item.addProperty("isShared", shared ? "1" : "0");
        item.addProperty("sharetype", Json.str(f, "folder_type"));
        item.addProperty("sharewith", truthy(f, "is_allusers") ? "all users" : truthy(f, "is_allgroups") ? "all groups" : "");
        flags(item, right(s, user, f));
        return item;
    }

    private static JsonObject fileItem(Store s, JsonObject user, JsonObject file) {
        String name = Json.str(file, "name");
        int dot = name.lastIndexOf('.');
        JsonObject item = base(s, user, file, Json.str(file, "id"), Json.str(file, "id"), "d", dot < 0 ? name : name.substring(0, dot));
        item.addProperty("isParent", false);
        item.addProperty("doc_owner", Json.str(file, "createby"));
        item.addProperty("doc_type", Json.str(file, "doc_type"));
        item.addProperty("doc_groupid", "");
        item.addProperty("ext", dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT));
        item.addProperty("size", Json.str(file, "size"));
        item.addProperty("isShared", "0");
        item.addProperty("sharetype", "");
        item.addProperty("sharewith", "");
        flags(item, itemRight(s, user, file));
        return item;
    }

    private static JsonObject linkItem(Store s, JsonObject user, JsonObject link) {
        JsonObject item = base(s, user, link, Json.str(link, "id"), Json.str(link, "id"), "l", Json.str(link, "title"));
        item.addProperty("mod_name_title", Json.str(link, "link"));
        item.addProperty("isParent", false);
        item.addProperty("doc_owner", Json.str(link, "createby"));
        item.addProperty("doc_type", "");
        item.addProperty("doc_groupid", "");
        item.addProperty("ext", "url");
        item.addProperty("size", "");
        item.addProperty("isShared", "0");
        item.addProperty("sharetype", "");
        item.addProperty("sharewith", "");
        flags(item, itemRight(s, user, link));
        return item;
    }

    // ---------------------------------------------------------------- folders: create, edit, rename

    private static JsonObject refusal(String code, String message) {
        JsonObject fail = Json.fail(message);
        fail.addProperty("code", code);
        return fail;
    }

    /** A sibling folder of that name (another than except), or null. */
    private static JsonObject sibling(Store s, JsonObject user, String parent, String name, JsonObject except) {
        for (JsonElement e : s.list("doc_folders")) {
            JsonObject f = e.getAsJsonObject();
            if (f != except && Json.str(f, "ccode").equals(Json.str(user, "ccode")) && sameParent(f, parent)
                    && Json.str(f, "name").equalsIgnoreCase(name)) return f;
        }
        return null;
    }

    private static JsonObject newFolder(Store s, JsonObject user, String name, String parent) {
        JsonObject f = new JsonObject();
        f.addProperty("id", s.nextId("doc_folder", s.list("doc_folders"), "id"));
        f.addProperty("name", name);
        f.addProperty("parent", isRoot(parent) ? ROOT : parent);
        f.addProperty("ccode", Json.str(user, "ccode"));
        f.addProperty("createby", Json.str(user, "dataid"));
        f.addProperty("doc_owner", Json.str(user, "dataid"));
        f.addProperty("createon", Users.now());
        f.addProperty("updateon", Users.now());
        f.add("userrights", new JsonArray());
        f.add("grouprights", new JsonArray());
        f.addProperty("is_allusers", false);
        f.addProperty("is_allgroups", false);
        s.list("doc_folders").add(f);
        return f;
    }

    /**
     * docs/editshare: folder_id "0" creates folder_name under parent ("0": the top level) with the
     * rights given (userrights [{uid, right}], grouprights [{group_id, right}], is_allusers,
     * is_allgroups, doc_owner, folder_type, is_public); another folder_id edits that folder's name
     * and rights (the caller needs its edit right). A share without one of the rights is refused.
     */
    private static Object editShare(Request r, Store s) {
        JsonObject user = r.user(s);
        String name = r.param("folder_name").trim();
        if (name.isEmpty()) return refusal("422", "Please enter the folder name");
        // every user and group shared with needs one of the rights
        for (String list : new String[] {"userrights", "grouprights"}) {
            for (JsonElement e : array(r.param(list))) {
                String right = Json.str(e.getAsJsonObject(), "right").toLowerCase(Locale.ROOT);
                if (!RIGHTS.contains(right)) return refusal("422", "Please choose a right (view, edit or trash) for each user and group");
            }
        }
        String id = r.param("folder_id");
        JsonObject f;
        if (isRoot(id)) {
            String parent = r.param("parent");
            if (!isRoot(parent) && folder(s, parent) == null) return Reply.json(404, Json.fail("No folder " + parent));
            if (!mayEdit(rightOn(s, user, parent))) return refusal("403", "You can not create a folder here");
            if (sibling(s, user, parent, name, null) != null) return refusal("409", "A folder named " + name + " already exists");
            f = newFolder(s, user, name, parent);
        } else {
            f = folder(s, id);
            if (f == null) return Reply.json(404, Json.fail("No folder " + id));
            if (!mayEdit(right(s, user, f))) return refusal("403", "You can not change this folder");
            if (sibling(s, user, Json.str(f, "parent"), name, f) != null) return refusal("409", "A folder named " + name + " already exists");
            f.addProperty("name", name);
        }
        JsonArray users = new JsonArray();
        String allUsersRight = "";
        for (JsonElement e : array(r.param("userrights"))) {
            JsonObject u = e.getAsJsonObject();
            String uid = Json.str(u, "uid");
            String right = Json.str(u, "right").toLowerCase(Locale.ROOT);
            if (s.userById(uid) == null || uid.equals(Json.str(f, "createby"))) continue;
            if (!RIGHTS.contains(right)) right = "view";
            if (right.equals("owner")) right = "edit";
            if (allUsersRight.isEmpty()) allUsersRight = right;
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("right", right);
            users.add(row);
        }
        JsonArray groups = new JsonArray();
        String allGroupsRight = "";
        for (JsonElement e : array(r.param("grouprights"))) {
            JsonObject g = e.getAsJsonObject();
            String right = Json.str(g, "right").toLowerCase(Locale.ROOT);
            if (Json.str(g, "group_id").isEmpty()) continue;
            if (!RIGHTS.contains(right) || right.equals("owner")) right = "view";
            if (allGroupsRight.isEmpty()) allGroupsRight = right;
            JsonObject row = new JsonObject();
            row.addProperty("group_id", Json.str(g, "group_id"));
            row.addProperty("right", right);
            groups.add(row);
        }
        f.add("userrights", users);
        f.add("grouprights", groups);
        f.addProperty("is_allusers", "true".equalsIgnoreCase(r.param("is_allusers")));
        f.addProperty("is_allgroups", "true".equalsIgnoreCase(r.param("is_allgroups")));
        f.addProperty("all_users_right", allUsersRight.isEmpty() ? "view" : allUsersRight);
        f.addProperty("all_groups_right", allGroupsRight.isEmpty() ? "view" : allGroupsRight);
        f.addProperty("folder_type", r.param("folder_type"));
        f.addProperty("is_public", r.param("is_public"));
        String owner = r.param("doc_owner");
        if (s.userById(owner) != null) f.addProperty("doc_owner", owner);
        f.addProperty("updateon", Users.now());
        log(s, user, Json.str(f, "id"), isRoot(id) ? "Folder created" : "Folder shared", name);
        JsonObject answer = Json.ok(isRoot(id) ? "Folder created successfully" : "Folder updated successfully");
        answer.addProperty("code", "200");
        JsonObject data = new JsonObject();
        data.addProperty("id", Json.str(f, "id"));
        answer.add("data", data);
        return answer;
    }

    private static JsonArray array(String text) {
        JsonArray out = new JsonArray();
        if (!text.trim().startsWith("[")) return out;
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) if (e.isJsonObject()) out.add(e);
        return out;
    }

    /**
     * docs/rename/folder: with folder_id (or id) the folder gets folder_name; without, folder_name
     * becomes a sub-folder of parent (the caller needs the edit right on it).
     */
    private static Object renameFolder(Request r, Store s) {
        JsonObject user = r.user(s);
        String name = r.param("folder_name").trim();
        if (name.isEmpty()) return refusal("422", "Please enter the folder name");
        String id = r.param("folder_id").isEmpty() ? r.param("id") : r.param("folder_id");
        if (!isRoot(id)) {
            JsonObject f = folder(s, id);
            if (f == null) return Reply.json(404, Json.fail("No folder " + id));
            if (!mayEdit(right(s, user, f))) return refusal("403", "You can not rename this folder");
            if (sibling(s, user, Json.str(f, "parent"), name, f) != null) return refusal("409", "A folder named " + name + " already exists");
            String old = Json.str(f, "name");
            f.addProperty("name", name);
            f.addProperty("updateon", Users.now());
            log(s, user, id, "Folder renamed", old + " to " + name);
            JsonObject answer = Json.ok("Folder renamed successfully");
            answer.addProperty("code", "200");
            return answer;
        }
        String parent = r.param("parent");
        if (isRoot(parent) || folder(s, parent) == null) return Reply.json(404, Json.fail("No folder " + parent));
        if (!mayEdit(rightOn(s, user, parent))) return refusal("403", "You can not create a folder here");
        if (sibling(s, user, parent, name, null) != null) return refusal("409", "A folder named " + name + " already exists");
        JsonObject f = newFolder(s, user, name, parent);
        log(s, user, parent, "Sub-folder created", name);
        log(s, user, Json.str(f, "id"), "Folder created", name);
        JsonObject answer = Json.ok("Sub-folder created successfully");
        answer.addProperty("code", "200");
        JsonObject data = new JsonObject();
        data.addProperty("id", Json.str(f, "id"));
        answer.add("data", data);
        return answer;
    }

    // ---------------------------------------------------------------- delete

    /**
     * docs/delete: type_id of doc_type f (folder, with everything in it), d (file) or l (link),
     * for a caller with the trash right on it. Refused with 403 (the app drops the row on a 200).
     */
    private static Object delete(Request r, Store s) {
        JsonObject user = r.user(s);
        String id = r.param("type_id");
        String type = r.param("doc_type");
        String list = type.equals("f") ? "doc_folders" : type.equals("d") ? "doc_files" : type.equals("l") ? "doc_links" : null;
        if (list == null) return Reply.json(400, Json.fail("doc_type must be f, d or l"));
        JsonObject item = Json.find(s.list(list), "id", id);
        if (item == null || !Json.str(item, "ccode").equals(Json.str(user, "ccode"))) return Reply.json(404, Json.fail("No document " + id));
        String right = type.equals("f") ? right(s, user, item) : itemRight(s, user, item);
        if (!mayRemove(right)) return Reply.json(403, Json.fail("You have no right to delete this"));
        String name = type.equals("l") ? Json.str(item, "title") : Json.str(item, "name");
        if (type.equals("f")) {
            removeFolder(s, id);
        } else {
            s.list(list).remove(item);
        }
        log(s, user, Json.str(item, "parent"), type.equals("f") ? "Folder deleted" : type.equals("d") ? "File deleted" : "Link deleted", name);
        JsonObject answer = Json.ok((type.equals("f") ? "Folder" : type.equals("d") ? "File" : "Link") + " deleted successfully");
        answer.addProperty("code", "200");
        return answer;
    }

    private static void removeFolder(Store s, String id) {
        for (JsonElement e : new ArrayList<>(toList(s.list("doc_folders")))) {
            if (Json.str(e.getAsJsonObject(), "parent").equals(id)) removeFolder(s, Json.str(e.getAsJsonObject(), "id"));
        }
        for (String list : new String[] {"doc_files", "doc_links"}) {
            JsonArray items = s.list(list);
            for (int i = items.size() - 1; i >= 0; i--) {
                if (Json.str(items.get(i).getAsJsonObject(), "parent").equals(id)) items.remove(i);
            }
        }
        s.list("doc_folders").remove(folder(s, id));
    }

    private static List<JsonElement> toList(JsonArray array) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e);
        return out;
    }

    // ---------------------------------------------------------------- upload, links

    /**
     * docs/upload/file (multipart): the file "myfile" into the folder parent ("0": the top level)
     * as document type doc_type, for a caller with the edit right there. Answers request
     * "success" or "fail" with a reason.
     */
    private static Object upload(Request r, Store s) {
        JsonObject user = r.user(s);
        Request.Part file = r.files.get("myfile");
        if (file == null && !r.files.isEmpty()) file = r.files.values().iterator().next();
        String parent = r.param("parent").equals("null") ? ROOT : r.param("parent");
        JsonObject answer = new JsonObject();
        String reason = null;
        if (file == null || file.bytes.length == 0) reason = "No file was sent";
        else if (!isRoot(parent) && folder(s, parent) == null) reason = "No folder " + parent;
        else if (!mayEdit(rightOn(s, user, parent))) reason = "You can not upload into this folder";
        else if (!r.param("doc_type").isEmpty() && Json.find(s.list("document_types"), "value", r.param("doc_type")) == null) reason = "No document type " + r.param("doc_type");
        if (reason != null) {
            answer.addProperty("request", "fail");
            answer.addProperty("reason", reason);
            return answer;
        }
        JsonArray files = s.list("doc_files");
        int max = 0;
        for (JsonElement e : files) {
            String id = Json.str(e.getAsJsonObject(), "id");
            if (id.matches("docf\\d+")) max = Math.max(max, Integer.parseInt(id.substring(4)));
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", "docf" + (max + 1));
        f.addProperty("name", file.filename);
        f.addProperty("parent", isRoot(parent) ? ROOT : parent);
        f.addProperty("doc_type", r.param("doc_type"));
        f.addProperty("ccode", Json.str(user, "ccode"));
        f.addProperty("createby", Json.str(user, "dataid"));
        f.addProperty("createon", Users.now());
        f.addProperty("updateon", Users.now());
        f.addProperty("size", String.valueOf(file.bytes.length));
        f.addProperty("content_type", file.contentType);
        f.addProperty("content_base64", Base64.getEncoder().encodeToString(file.bytes));
        files.add(f);
        log(s, user, Json.str(f, "id"), "File uploaded", file.filename);
        if (!isRoot(parent)) log(s, user, parent, "File uploaded", file.filename);
        answer.addProperty("request", "success");
        answer.addProperty("reason", file.filename + " uploaded");
        answer.addProperty("id", Json.str(f, "id"));
        return answer;
    }

    /** attachments/add/link for module_type docs: the link (title, link) into the folder module_id. */
    private static Object addLink(Request r, Store s) {
        JsonObject user = r.user(s);
        String parent = r.param("module_id");
        String link = r.param("link").trim();
        String title = r.param("title").trim();
        JsonObject answer;
        if (link.isEmpty() || title.isEmpty()) {
            answer = refusal("422", "Please enter the title and the link");
        } else if (!isRoot(parent) && folder(s, parent) == null) {
            return Reply.json(404, Json.fail("No folder " + parent));
        } else if (!mayEdit(rightOn(s, user, parent))) {
            answer = refusal("403", "You can not add a link here");
        } else {
            JsonArray links = s.list("doc_links");
            int max = 0;
            for (JsonElement e : links) {
                String id = Json.str(e.getAsJsonObject(), "id");
                if (id.matches("docl\\d+")) max = Math.max(max, Integer.parseInt(id.substring(4)));
            }
            JsonObject l = new JsonObject();
            l.addProperty("id", "docl" + (max + 1));
            l.addProperty("title", title);
            l.addProperty("link", link);
            l.addProperty("parent", isRoot(parent) ? ROOT : parent);
            l.addProperty("is_public", r.param("is_public"));
            l.addProperty("ccode", Json.str(user, "ccode"));
            l.addProperty("createby", Json.str(user, "dataid"));
            l.addProperty("createon", Users.now());
            l.addProperty("updateon", Users.now());
            links.add(l);
            log(s, user, Json.str(l, "id"), "Link added", title);
            if (!isRoot(parent)) log(s, user, parent, "Link added", title);
            answer = Json.ok("Link added successfully");
            answer.addProperty("code", "200");
            answer.addProperty("request", "success");
            return answer;
        }
        answer.addProperty("request", "fail");
        answer.addProperty("reason", Json.str(answer, "message"));
        return answer;
    }

    // ---------------------------------------------------------------- groups

    /** form/autocomplete/data for slug docs, field groups: the user groups of the caller's company whose name holds the keyword. */
    private static Object groups(Request r, Store s) {
        JsonObject user = r.user(s);
        String keyword = r.param("keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        for (JsonElement e : s.list("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (!Json.str(g, "ccode").equals(Json.str(user, "ccode"))) continue;
            if (!keyword.isEmpty() && !Json.str(g, "name").toLowerCase(Locale.ROOT).contains(keyword)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", Json.str(g, "id"));
            item.addProperty("value", Json.str(g, "id"));
            item.addProperty("label", Json.str(g, "name"));
            item.addProperty("name", Json.str(g, "name"));
            data.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    // ---------------------------------------------------------------- timeline

    private static void log(Store s, JsonObject user, String related, String title, String message) {
        JsonObject t = new JsonObject();
        t.addProperty("related", related);
        t.addProperty("title", title);
        t.addProperty("message", message);
        t.addProperty("by", Json.str(user, "name"));
        t.addProperty("email", Json.str(user, "email"));
        t.addProperty("image", Json.str(user, "profileimage"));
        t.addProperty("create_at", Users.now());
        t.addProperty("is_seen", "0");
        s.list("doc_timeline").add(t);
    }

    /** timeline/get for type docs: the entries of the folder, file or link related, newest first, one page. */
    private static Object timeline(Request r, Store s) {
        r.user(s);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("doc_timeline")) {
            if (Json.str(e.getAsJsonObject(), "related").equals(r.param("related"))) found.add(e.getAsJsonObject());
        }
        found.sort(Comparator.comparing((JsonObject t) -> Json.str(t, "create_at")).reversed());
        int limit = Math.max(1, r.intParam("limit", 20));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * limit;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + limit); i++) list.add(found.get(i).deepCopy());
        JsonObject answer = Json.ok(found.size() + " entries");
        answer.add("timeline", list);
        return answer;
    }

    // ---------------------------------------------------------------- downloads

    /** files/get?file=<document file id>: the file's bytes, for a user who may see it (other files are other modules'). */
    private static Object downloadFile(Request r, Store s) {
        JsonObject file = Json.find(s.list("doc_files"), "id", r.param("file"));
        if (file == null) return null;
        JsonObject user = r.user(s);
        if (itemRight(s, user, file).isEmpty()) return Reply.json(403, Json.fail("You can not see this file"));
        return Reply.file(contentType(Json.str(file, "name")), Base64.getDecoder().decode(Json.str(file, "content_base64")));
    }

    /**
     * docs/downloadfolder?file=<folder id>: the folder's files (with those of its sub-folders in
     * their paths) as a zip, for a user who may see the folder.
     */
    private static Object downloadFolder(Request r, Store s) throws IOException {
        JsonObject user = r.user(s);
        JsonObject f = folder(s, r.param("file"));
        if (f == null) return Reply.json(404, Json.fail("No folder " + r.param("file")));
        if (right(s, user, f).isEmpty()) return Reply.json(403, Json.fail("You can not see this folder"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip(s, zip, f, "");
        }
        return Reply.file("application/zip", bytes.toByteArray());
    }

    private static void zip(Store s, ZipOutputStream zip, JsonObject folder, String path) throws IOException {
        String id = Json.str(folder, "id");
        for (JsonElement e : s.list("doc_files")) {
            JsonObject file = e.getAsJsonObject();
            if (!Json.str(file, "parent").equals(id)) continue;
            zip.putNextEntry(new ZipEntry(path + Json.str(file, "name")));
            zip.write(Base64.getDecoder().decode(Json.str(file, "content_base64")));
            zip.closeEntry();
        }
        for (JsonElement e : s.list("doc_folders")) {
            JsonObject sub = e.getAsJsonObject();
            if (Json.str(sub, "parent").equals(id)) zip(s, zip, sub, path + Json.str(sub, "name") + "/");
        }
    }
}
