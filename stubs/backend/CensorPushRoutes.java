/*
 * Part of the backend stand-in (see BackendServer): content audit and push registration. The audit
 * rejects text that carries contact details (a link or a long run of digits) and passes the rest;
 * push keeps each user's token and subscribed topics.
 */
package backend;

import static backend.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CensorPushRoutes {

    /** Push tokens by "appId:userId". */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Topics by push token. */
    private static final Map<String, Set<String>> topics = new ConcurrentHashMap<>();

    private CensorPushRoutes() {
    }

    /** The topics a push token is subscribed to. */
    public static Set<String> topicsOf(String token) {
        return topics.getOrDefault(token, Set.of());
    }

    static void register() {
        BackendServer.route("api/audit/text", c -> {
            String content = c.form().getOrDefault("content", "");
            if (content.isEmpty()) {
                return reply(47, "content needed", null);
            }
            boolean contact = content.matches("(?is).*(https?://|www\\.|\\d{7,}).*");
            return reply(0, "", new JSONObject().put("riskLevel", contact ? "REJECT" : "PASS")
                    .put("message", contact ? "contact details" : "").put("apiRequestId", UUID.randomUUID().toString()));
        });
        BackendServer.route("api/push/token", c -> {
            Map<String, String> in = c.form();
            String token = in.getOrDefault("token", "");
            if (token.isEmpty()) {
                return reply(47, "token needed", null);
            }
            tokens.put(in.getOrDefault("appId", "") + ":" + in.getOrDefault("userId", ""), token);
            return reply(0, "", null);
        });
        BackendServer.route("api/push/topic", c -> {
            Map<String, String> in = c.form();
            String token = in.getOrDefault("token", "");
            if (token.isEmpty() || !token.equals(tokens.get(in.getOrDefault("appId", "") + ":" + in.getOrDefault("userId", "")))) {
                return reply(52, "token not registered for this user", null);
            }
            JSONArray asked = new JSONArray(in.getOrDefault("topics", "[]"));
            Set<String> subscribed = topics.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet());
            for (int i = 0; i < asked.length(); i++) {
                subscribed.add(asked.getString(i));
            }
            return reply(0, "", new JSONArray(subscribed).toString());
        });
    }
}
