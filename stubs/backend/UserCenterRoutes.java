/*
 * Part of the backend stand-in (see BackendServer): the user center. Accounts, sent codes, QR
 * tickets and real-name records live in memory. Encrypted calls carry one form field "data"
 * (AES-CBC of the JSON parameters); their answers put the AES-CBC of the result in "ret".
 */
package backend;

import static backend.BackendServer.reply;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class UserCenterRoutes {

    static final int CODE_LENGTH = 6;
    static final int COOL_DOWN_SECONDS = 60;

    /** Accounts by "channelName:channelUid"; bound identities point at the same account. */
    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** Email account passwords by address. */
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** The last code sent to a phone, mail address or channel uid. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** QR login tickets by refresh token: "" while waiting, the synced user id after. */
    private static final Map<String, String> qrTickets = new ConcurrentHashMap<>();
    /** Real-name ages by user id. */
    private static final Map<String, Integer> ages = new ConcurrentHashMap<>();
    private static final AtomicLong nextUserId = new AtomicLong(10001);
    private static final Random random = new Random();

    private UserCenterRoutes() {
    }

    /** The last verification code sent to a phone ("86-13800000000"), mail address or channel uid. */
    public static String codeSentTo(String target) {
        return codes.get(target);
    }

    static void register() {
        BackendServer.route("api/safeLogin", c -> login(c, false));
        BackendServer.route("api/historicalSafeLogin", c -> login(c, true));
        BackendServer.route("api/safeCode", c -> sendCode(open(c).optString("phone"), true));
        BackendServer.route("api/sendCodeByCid", c -> {
            String uid = open(c).optString("channelUid");
            return accounts.containsKey("mobile:" + uid) ? sendCode(uid, true) : reply(40, "no such account", null);
        });
        BackendServer.route("api/validCodeByCid", c -> {
            JSONObject in = open(c);
            String uid = in.optString("channelUid");
            String error = checkCode(uid, in.optString("code"));
            if (error != null) {
                return error;
            }
            JSONObject user = accounts.get("mobile:" + uid);
            JSONObject ret = new JSONObject().put("channelUid", uid).put("unionid", user == null ? "" : user.optString("unionid"));
            return sealed(ret);
        });
        BackendServer.route("api/mailCode", c -> sendCode(open(c).optString("mail"), false));
        BackendServer.route("api/register", c -> {
            JSONObject in = open(c);
            String mail = in.optString("account");
            if (accounts.containsKey("email:" + mail)) {
                return reply(39, "account already registered", null);
            }
            if (!in.optString("password").matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
                return reply(46, "bad password", null);
            }
            String error = checkCode(mail, in.optString("code"));
            if (error != null) {
                return error;
            }
            passwords.put(mail, in.optString("password"));
            return sealed(session(account("email", mail, mail)));
        });
        BackendServer.route("api/resetPasswd", c -> {
            JSONObject in = open(c);
            String mail = in.optString("account");
            if (!passwords.containsKey(mail)) {
                return reply(40, "no such account", null);
            }
            String error = checkCode(mail, in.optString("code"));
            if (error != null) {
                return error;
            }
            passwords.put(mail, in.optString("password"));
            return reply(0, "password reset", null);
        });
        BackendServer.route("api/generateQrLoginInfo", c -> {
            JSONObject in = open(c);
            String ticket = in.optString("refreshToken");
            String uid = in.optString("channelUid");
            if (ticket.isEmpty()) {
                return reply(47, "no refreshToken", null);
            }
            String synced = qrTickets.putIfAbsent(ticket, "");
            JSONObject ret = new JSONObject();
            if (synced != null && !synced.isEmpty()) {
                ret.put("state", 13).put("msg", "already used");
            } else if (uid.isEmpty()) {
                ret.put("state", 11).put("msg", "valid");
            } else {
                JSONObject user = accounts.get(in.optString("channelName") + ":" + uid);
                if (user == null) {
                    return reply(40, "no such account", null);
                }
                qrTickets.put(ticket, user.getString("userID"));
                ret.put("state", 12).put("msg", "synced " + user.getString("userID"));
            }
            return sealed(ret);
        });
        BackendServer.route("api/safeBind", c -> {
            JSONObject in = open(c);
            JSONObject user = in.has("userId") || in.has("userID") ? byUserId(in.optString("userId", in.optString("userID"))) : sessionUser(in);
            if (user == null) {
                return reply(40, "no such account", null);
            }
            String bindName = in.optString("bindChannelName", in.optString("channelName"));
            String bindUid = in.optString("bindChannelUid", in.optString("channelUid"));
            if (in.has("bindChannelName") && !in.optString("phone").isEmpty()) {
                bindUid = in.optString("phone");
                String error = checkCode(bindUid, in.optString("code"));
                if (error != null) {
                    return error;
                }
            }
            JSONObject other = accounts.putIfAbsent(bindName + ":" + bindUid, user);
            if (other != null && other != user) {
                return reply(39, "identity bound to another account", null);
            }
            return sealed(new JSONObject(user.toString()).put("from", bindName).put("channelUid", bindUid)
                    .put("unionid", bindUid.substring(bindUid.indexOf('-') + 1)));
        });
        BackendServer.route("api/passport/relations", c -> {
            JSONObject in = open(c);
            return byUserId(in.optString("userId", in.optString("userID"))) == null
                    ? reply(40, "no such account", null) : reply(0, "", null);
        });
        BackendServer.route("api/accountIsExist", c -> {
            JSONObject in = open(c);
            String name = in.optString("channelName", "email");
            String id = in.optString("account", in.optString("channelUid"));
            return sealed(new JSONObject().put("exist", accounts.containsKey(name + ":" + id)));
        });
        BackendServer.route("api/realName", c -> {
            Map<String, String> in = c.form();
            JSONObject user = sessionUser(new JSONObject(in));
            String id = in.getOrDefault("idCard", "");
            if (user == null) {
                return reply(40, "no such account", null);
            }
            // This stub only checks that the name is non-empty and that the id number is 17 digits
            // followed by a digit, X or x. Nothing checks that the name and the number belong
            // together. The age comes from the birth date in characters 7 to 14 of the number. For
            // example, 20100101 gives the whole years from 1 January 2010 to today.
            if (!id.matches("\\d{17}[\\dXx]") || in.getOrDefault("name", "").isEmpty()) {
                return reply(48, "invalid name or id number", null);
            }
            int age = java.time.Period.between(java.time.LocalDate.parse(id.substring(6, 14),
                    java.time.format.DateTimeFormatter.BASIC_ISO_DATE), java.time.LocalDate.now()).getYears();
            ages.put(user.getString("userID"), age);
            return reply(0, "", new JSONObject().put("age", age));
        });
        BackendServer.route("api/getInfo", c -> {
            JSONObject user = sessionUser(new JSONObject(c.form()));
            if (user == null) {
                return reply(40, "no such account", null);
            }
            Integer age = ages.get(user.getString("userID"));
            boolean minor = age != null && age < 18;
            JSONObject ret = new JSONObject().put("verified", age != null).put("adult", age != null && !minor ? 1 : 0)
                    .put("age", age == null ? 0 : age).put("limit", minor)
                    .put("popupInfo", age == null ? "real name needed" : minor ? "play time limited" : "");
            return reply(0, "", ret);
        });
        BackendServer.route("api/userActionCollect", c -> reply(c.form().isEmpty() ? 47 : 0, "", null));
    }

    /** The JSON parameters inside the "data" field. */
    private static JSONObject open(BackendServer.Call call) throws Exception {
        return new JSONObject(Crypto.cbcDecrypt(call.form().get("data"), Crypto.INIT));
    }

    private static String sealed(JSONObject ret) throws Exception {
        return reply(0, "", Crypto.cbcEncrypt(ret.toString(), Crypto.INIT));
    }

    private static String sendCode(String target, boolean phone) throws Exception {
        if (phone ? !target.matches("(\\d{1,4}-)?\\d{5,15}") : !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply(phone ? 8 : 41, "cannot send a code to " + target, null);
        }
        codes.put(target, String.format("%06d", random.nextInt(1_000_000)));
        // on a device the code arrives by SMS or mail
        System.out.println("backend: code " + codes.get(target) + " sent to " + target);
        return reply(0, "", new JSONObject().put("codeLength", CODE_LENGTH).put("coolDownSeconds", COOL_DOWN_SECONDS));
    }

    /** Null when the code is the one last sent to target (which it uses up), else the error reply. */
    private static String checkCode(String target, String code) {
        if (code.isEmpty()) {
            return reply(29, "code empty", null);
        }
        return codes.remove(target, code) ? null : reply(32, "code invalid", null);
    }

    private static String login(BackendServer.Call call, boolean history) throws Exception {
        JSONObject in = open(call);
        long known = nextUserId.get();
        String channel = in.optString("channelName");
        JSONObject user;
        if (!in.optString("phone").isEmpty() && !history) {
            String phone = in.optString("phone");
            String error = checkCode(phone, in.optString("code"));
            if (error != null) {
                return error;
            }
            user = account("mobile", phone, phone.substring(phone.indexOf('-') + 1));
        } else if ("email".equals(channel) && !history) {
            JSONObject extra = new JSONObject(in.optString("extraParams", "{}"));
            String mail = extra.optString("account");
            if (!passwords.containsKey(mail)) {
                return reply(40, "no such account", null);
            }
            if (!passwords.get(mail).equals(extra.optString("password"))) {
                return reply(45, "wrong account or password", null);
            }
            user = accounts.get("email:" + mail);
        } else {
            String uid = in.optString("channelUid", in.optString("phone"));
            if (channel.isEmpty() || uid.isEmpty()) {
                return reply(47, "channelName and channelUid needed", null);
            }
            user = accounts.get(channel + ":" + uid);
            if (history) {
                if (user == null || !user.optString("channelToken").equals(in.optString("channelToken"))) {
                    return reply(111, "login token expired", null);
                }
            } else if (user == null) {
                user = account(channel, uid, uid);
            }
        }
        String udid = call.header("sdk-udid");
        if (udid != null && !udid.isEmpty()) {
            SupportRoutes.keyEvent(udid, Long.parseLong(user.getString("userID")) >= known ? "register" : "login");
        }
        return sealed(session(user));
    }

    /** The account of an identity, made on its first login. */
    private static JSONObject account(String channel, String uid, String unionid) throws Exception {
        JSONObject fresh = new JSONObject();
        String id = String.valueOf(nextUserId.getAndIncrement());
        fresh.put("userID", id).put("userName", "user" + id).put("from", channel)
                .put("channelUid", uid).put("unionid", unionid).put("channelUserName", unionid);
        JSONObject known = accounts.putIfAbsent(channel + ":" + uid, fresh);
        return known == null ? fresh : known;
    }

    /** A new session on the account: fresh tokens, 30 days. */
    private static JSONObject session(JSONObject user) throws Exception {
        synchronized (user) {
            user.put("heiToken", UUID.randomUUID().toString()).put("channelToken", UUID.randomUUID().toString())
                    .put("expireTime", String.valueOf(System.currentTimeMillis() + 30L * 24 * 3600 * 1000))
                    .put("login", true);
            return new JSONObject(user.toString());
        }
    }

    /** The account whose session the call names (channelName, channelUid, heiToken), or null. */
    private static JSONObject sessionUser(JSONObject in) {
        JSONObject user = accounts.get(in.optString("channelName") + ":" + in.optString("channelUid"));
        return user != null && user.optString("heiToken").equals(in.optString("heiToken")) ? user : null;
    }

    private static JSONObject byUserId(String userId) {
        for (JSONObject user : accounts.values()) {
            if (user.optString("userID").equals(userId)) {
                return user;
            }
        }
        return null;
    }
}
