/*
 * Part of the backend stand-in (see BackendServer): A/B tests on the config host. A user (userId,
 * else the device udid) falls into variant A or B of a test group by a hash of the two; lockABTest
 * pins the user's variant of a group. Each answer carries a fresh requestId.
 */
package backend;

import static backend.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AbTestRoutes {

    /** Locked "user:groupId" pairs. */
    private static final Set<String> locks = ConcurrentHashMap.newKeySet();

    private AbTestRoutes() {
    }

    static void register() {
        BackendServer.route("apiv3/service/abtest/info", c -> {
            Map<String, String> in = c.form();
            String groupId = in.getOrDefault("groupId", "");
            if (groupId.isEmpty()) {
                return reply(47, "groupId needed", null);
            }
            return reply(0, "", strategy(user(in), groupId).put("requestId", UUID.randomUUID().toString()));
        });
        BackendServer.route("apiv3/service/abtest/batchInfo", c -> {
            Map<String, String> in = c.form();
            JSONArray groups = new JSONArray();
            for (String groupId : in.getOrDefault("groupIdList", "").split(",")) {
                if (!groupId.trim().isEmpty()) {
                    groups.put(strategy(user(in), groupId.trim()));
                }
            }
            if (groups.length() == 0) {
                return reply(47, "groupIdList needed", null);
            }
            return reply(0, "", new JSONObject().put("groups", groups).put("requestId", UUID.randomUUID().toString()));
        });
        BackendServer.route("apiv3/service/abtest/lock", c -> {
            Map<String, String> in = c.form();
            String groupId = in.getOrDefault("groupId", "");
            if (groupId.isEmpty()) {
                return reply(47, "groupId needed", null);
            }
            locks.add(user(in) + ":" + groupId);
            return reply(0, "", strategy(user(in), groupId).put("requestId", UUID.randomUUID().toString()));
        });
    }

    private static String user(Map<String, String> in) {
        String userId = in.getOrDefault("userId", "");
        return userId.isEmpty() || "0".equals(userId) ? in.getOrDefault("udid", "") : userId;
    }

    private static JSONObject strategy(String user, String groupId) throws Exception {
        String variant = Math.floorMod((user + ":" + groupId).hashCode(), 2) == 0 ? "A" : "B";
        return new JSONObject().put("groupId", groupId).put("strategyId", groupId + "_" + variant)
                .put("variant", variant).put("locked", locks.contains(user + ":" + groupId));
    }
}
