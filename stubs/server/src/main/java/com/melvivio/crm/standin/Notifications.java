/*
 * Stand-in CRM server (not the real one): the signed-in user's notifications (application/init
 * triggers list_notifications, list_notifications_task, seen, read and read_all; J4, J25).
 * A notification of kind "task" is listed under Tasks, any other under General.
 */
package com.melvivio.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Notifications {
    private Notifications() {}

    static Object init(Request r, Store s, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("notifications")) {
            if (Json.str(e.getAsJsonObject(), "to").equals(Json.str(user, "dataid"))) mine.add(e.getAsJsonObject());
        }
        switch (r.param("trigger")) {
            case "list_notifications":
                return page(r, mine, false);
            case "list_notifications_task":
                return page(r, mine, true);
            case "seen":
                boolean tasks = r.param("type").startsWith("task");
                for (JsonObject n : mine) if (isTask(n) == tasks) n.addProperty("seen", true);
                return Json.ok("Seen");
            case "read":
                for (JsonObject n : mine) if (Json.str(n, "unid").equals(r.param("unid"))) n.addProperty("read", true);
                return Json.ok("Read");
            case "read_all":
                for (JsonObject n : mine) n.addProperty("read", true);
                return Json.ok("All read");
            default:
                return Json.fail("Unknown trigger " + r.param("trigger"));
        }
    }

    private static boolean isTask(JsonObject n) {
        return "task".equals(Json.str(n, "kind"));
    }

    /** One page of the kind asked for, newest first, with the unseen counts of both kinds. */
    private static JsonObject page(Request r, List<JsonObject> mine, boolean tasks) {
        List<JsonObject> kind = new ArrayList<>();
        int taskCount = 0;
        int otherCount = 0;
        for (JsonObject n : mine) {
            boolean seen = n.has("seen") && n.get("seen").getAsBoolean();
            if (isTask(n)) {
                if (!seen) taskCount++;
            } else if (!seen) {
                otherCount++;
            }
            if (isTask(n) == tasks) kind.add(n);
        }
        kind.sort(Comparator.comparing((JsonObject n) -> Json.str(n, "createon")).reversed());
        int limit = r.intParam("limit", 20);
        int from = (r.intParam("page", 1) - 1) * limit;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(kind.size(), from + limit); i++) list.add(kind.get(i).deepCopy());
        JsonObject answer = Json.ok("Notifications");
        answer.add("notifications", list);
        answer.addProperty("task_count", taskCount);
        answer.addProperty("other_count", otherCount);
        return answer;
    }
}
