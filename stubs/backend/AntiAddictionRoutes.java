/*
 * Part of the backend stand-in (see BackendServer): overseas anti-addiction (parental PIN by mail,
 * age report and limits). Requests and answers are AES-GCM envelopes {"ciphertext","iv"} holding
 * the JSON parameters and {code, ret}.
 */
package backend;

import static backend.BackendServer.reply;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class AntiAddictionRoutes {

    private static final int LIMITED_AGE = 18;
    private static final long CODE_LIFE_MS = 10 * 60 * 1000;
    private static final long CODE_COOL_DOWN_MS = 60 * 1000;

    /** Per player ("appId:uid"): email, pin, age. */
    private static final Map<String, JSONObject> players = new ConcurrentHashMap<>();
    /** The last code mailed to an address. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    private AntiAddictionRoutes() {
    }

    /** The last PIN code mailed to an address. */
    public static String codeSentTo(String email) {
        return codes.get(email);
    }

    interface Answer {
        String answer(JSONObject in, JSONObject player) throws Exception;
    }

    private static void route(String path, Answer answer) {
        BackendServer.route(path, c -> {
            JSONObject in = new JSONObject(Crypto.gcmOpen(c.json()));
            JSONObject player = players.computeIfAbsent(in.optString("appId") + ":" + in.optString("uid"), k -> new JSONObject());
            synchronized (player) {
                return Crypto.gcmSeal(answer.answer(in, player));
            }
        });
    }

    static void register() {
        route("api/antiaddiction/pin/getcode", (in, player) -> {
            String mail = in.optString("email");
            if (!mail.contains("@")) {
                return reply(41, "invalid email", null);
            }
            codes.put(mail, String.format("%06d", random.nextInt(1_000_000)));
            System.out.println("backend: code " + codes.get(mail) + " sent to " + mail);
            long now = System.currentTimeMillis();
            return reply(0, "", new JSONObject().put("expireTime", now + CODE_LIFE_MS).put("cooldownTime", now + CODE_COOL_DOWN_MS));
        });
        route("api/antiaddiction/pin/save", (in, player) -> {
            String mail = in.optString("email");
            if (in.optString("pin").isEmpty() || !codes.remove(mail, in.optString("code"))) {
                return reply(32, "code invalid", null);
            }
            player.put("email", mail).put("pin", in.optString("pin"));
            return reply(0, "", new JSONObject().put("pin", in.optString("pin")));
        });
        route("api/antiaddiction/pin/verify", (in, player) -> player.has("pin") && player.getString("pin").equals(in.optString("pin"))
                ? reply(0, "", "verified") : reply(49, "pin mismatch", null));
        route("api/antiaddiction/pin/reset", (in, player) -> {
            if (!player.has("email") || in.optString("newPin").isEmpty() || !codes.remove(player.getString("email"), in.optString("code"))) {
                return reply(32, "code invalid", null);
            }
            player.put("pin", in.optString("newPin"));
            return reply(0, "", new JSONObject().put("pin", in.optString("newPin")));
        });
        route("api/antiaddiction/pin/getmail", (in, player) -> player.has("email")
                ? reply(0, "", new JSONObject().put("email", player.getString("email"))) : reply(40, "no email saved", null));
        route("api/antiaddiction/age/report", (in, player) -> {
            int age = in.optInt("age", -1);
            if (age < 0) {
                return reply(47, "age needed", null);
            }
            player.put("age", age);
            return reply(0, "", limits(player));
        });
        route("api/antiaddiction/age/query", (in, player) -> reply(0, "", limits(player)));
        route("api/manager/user/query", (in, player) -> reply(0, "", new JSONObject().put("age", player.optInt("age"))
                .put("limitedAge", LIMITED_AGE).put("country", in.optString("area")).put("reported", player.has("age"))));
    }

    /** Minors are under parental control with no monthly amount left until a parent sets one. */
    private static JSONObject limits(JSONObject player) throws Exception {
        boolean minor = player.has("age") && player.getInt("age") < LIMITED_AGE;
        return new JSONObject().put("parentalControls", minor).put("remainingMonthlyAmount", minor ? "0" : "");
    }
}
