/*
 * Stand-in CRM server (not the real one): sign in and out (sessions), the menus and the permissions (J1-J3).
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class AuthCalls {
    private AuthCalls() {}

    static void register(StandInServer server) {
        server.on("POST", "Login", AuthCalls::login);
        server.on("POST", "logout", AuthCalls::logout);
        server.on("GET", "application/init", AuthCalls::init);
        server.on("GET", "permission/get", (r, s) -> permissions(r.user(s)));
    }

    private static Object login(Request r, Store s) {
        JsonObject user = s.userByEmail(r.param("email"));
        if (user == null || !Json.str(user, "passwd").equals(r.param("passwd"))) {
            JsonObject fail = Json.fail("Invalid email or password.");
            fail.addProperty("code", "401");
            return fail;
        }
        String device = r.param("device_token");
        if (s.hasOtherSession(user, device) && !"yes".equals(r.param("clearallsessions"))) {
            JsonObject fail = Json.fail("You are signed in on another device. Sign out there and sign in here?");
            fail.addProperty("code", "305");
            return fail;
        }
        JsonObject data = new JsonObject();
        data.addProperty("uidKey", s.openSession(user, device));
        data.addProperty("ccode", Json.str(user, "ccode"));
        data.addProperty("docid", Json.str(user, "docid"));
        data.add("permissions", user.get("permissions").deepCopy());
        JsonObject information = new JsonObject();
        for (String key : new String[] {"name", "email", "profileimage", "dataid", "emp_code"}) {
            information.addProperty(key, Json.str(user, key));
        }
        data.add("information", information);
        JsonObject answer = Json.ok("Login successful");
        answer.add("data", data);
        return answer;
    }

    /** logout: ends the session the uidKey names (401 when it names none). */
    private static Object logout(Request r, Store s) {
        r.user(s);
        s.closeSession(r.param("uidKey"));
        return Json.ok("Logged out");
    }

    /** application/init: the menus of the user's company (trigger list_menu). */
    private static Object init(Request r, Store s) {
        JsonObject user = r.user(s);
        if ("list_menu".equals(r.param("trigger"))) {
            JsonArray menus = new JsonArray();
            for (JsonElement e : s.list("menus")) {
                String ccode = Json.str(e.getAsJsonObject(), "ccode");
                if (ccode.isEmpty() || ccode.equals(Json.str(user, "ccode"))) menus.add(e.deepCopy());
            }
            JsonObject answer = Json.ok("Menus");
            answer.add("menu", menus);
            return answer;
        }
        return Notifications.init(r, s, user);
    }

    /** permission/get: one {module, permission} a right the user holds. */
    private static JsonArray permissions(JsonObject user) {
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonElement> module : user.getAsJsonObject("permissions").entrySet()) {
            for (JsonElement right : module.getValue().getAsJsonArray()) {
                JsonObject row = new JsonObject();
                row.addProperty("module", module.getKey());
                row.addProperty("permission", right.getAsString());
                answer.add(row);
            }
        }
        return answer;
    }
}
