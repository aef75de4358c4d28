/*
 * Part of the backend stand-in (see BackendServer): payment. Orders live in memory; create-order
 * checks the sign and answers a new order id (AES-CBC in "ret"); pay verifies Google Play purchase
 * data against the orders it names; check, getinfo, cancel and failed read and move order states.
 * The store's signatures are not checked (no Play key here); a purchase whose obfuscatedAccountId
 * (userId-goodsId) names another user or product is FRAUD. A purchase whose developerPayload is
 * "retry" gets code 38 (busy, try again) from pay.
 */
package backend;

import static backend.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentRoutes {

    /** Order states as order/check reports them. */
    static final int UNPAID = 0, ADD_COIN_FAILED = 1, PAID = 2, FRAUD = 8, CANCELLED = 16;
    private static final String SIGN_SALT = "YOUR_ORDER_SIGN_SALT";

    /** Orders by id: the create-order parameters plus "state" (and the purchase once verified). */
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong nextOrderId = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

    private PaymentRoutes() {
    }

    /** An order as the server holds it, or null. */
    public static JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    static void register() {
        BackendServer.route("apiv3/payment/init", PaymentRoutes::create);
        BackendServer.route("apiv3/payment/safeInit2", PaymentRoutes::create);
        BackendServer.route("apiv3/payment/safePrepay", c -> {
            JSONObject in = new JSONObject(Crypto.cbcDecrypt(c.rawForm().get("data"), Crypto.INIT));
            JSONObject order = orders.get(in.optString("orderId"));
            if (order == null) {
                return reply(50, "no such order", null);
            }
            return reply(0, "", Crypto.cbcEncrypt(new JSONObject().put("orderId", in.optString("orderId"))
                    .put("goodsId", order.optString("goodsId")).put("price", order.optString("price")).toString(), Crypto.INIT));
        });
        BackendServer.route("apiv3/payment/pay", c -> {
            Map<String, String> in = c.form();
            JSONArray purchases = new JSONArray(in.getOrDefault("purchaseDatas", "[]"));
            String[] ids = in.getOrDefault("orderIds", "").split(",");
            JSONArray ret = new JSONArray();
            for (int i = 0; i < purchases.length(); i++) {
                JSONObject purchase = new JSONObject(purchases.getString(i));
                if ("retry".equals(purchase.optString("developerPayload"))) {
                    // the game server is busy for this purchase: code 38 asks the client to try again
                    return reply(38, "busy, try again", null);
                }
                String orderId = purchase.optString("obfuscatedProfileId", i < ids.length ? ids[i] : "");
                ret.put(verify(orderId, purchase, in.get("userId")));
            }
            return reply(0, "", ret.toString());
        });
        BackendServer.route("apiv3/payment/getinfo", c -> {
            Map<String, String> in = c.form();
            JSONArray data = new JSONArray();
            for (String id : in.getOrDefault("orderIds", "").split(",")) {
                addInfo(data, orders.get(id));
            }
            for (String token : in.getOrDefault("purchaseTokens", "").split(",")) {
                for (JSONObject order : orders.values()) {
                    if (!token.isEmpty() && token.equals(order.optJSONObject("purchase") == null ? null
                            : order.optJSONObject("purchase").optString("purchaseToken"))) {
                        addInfo(data, order);
                    }
                }
            }
            return reply(0, "", new JSONObject().put("data", data));
        });
        BackendServer.route("apiv3/payment/cancel", c -> move(c.form().get("orderId"), CANCELLED));
        BackendServer.route("apiv3/payment/failed", c -> move(c.form().get("orderId"), ADD_COIN_FAILED));
        BackendServer.route("apiv3/service/order/check", c -> {
            Map<String, String> in = c.form();
            JSONArray results = new JSONArray();
            for (String id : in.getOrDefault("orderIds", "").split(",")) {
                JSONObject order = orders.get(id);
                if (order != null && order.optString("userId").equals(in.getOrDefault("userId", ""))) {
                    results.put(new JSONObject().put("orderId", id).put("state", order.getInt("state")));
                }
            }
            return results.length() == 0 ? reply(50, "no such order", null)
                    : reply(0, "", new JSONObject().put("checkOrderResults", results));
        });
    }

    /** init (plain form, or "channelName=..&data=<AES>") and safeInit2: a new order. */
    private static String create(BackendServer.Call call) throws Exception {
        Map<String, String> raw = call.rawForm();
        boolean sealed = raw.containsKey("data");
        JSONObject in;
        if (sealed) {
            in = new JSONObject(Crypto.cbcDecrypt(raw.get("data"), Crypto.INIT));
        } else {
            in = new JSONObject(call.form());
        }
        String goodsId = in.optString("goodsId"), currency = in.optString("currency"), price = in.optString("price");
        if (goodsId.isEmpty() || price.isEmpty()) {
            return reply(24, "goodsId and price needed", null);
        }
        if (sealed && !md5(goodsId + currency + price + SIGN_SALT).equalsIgnoreCase(in.optString("sign"))) {
            return reply(25, "sign mismatch", null);
        }
        String orderId = String.valueOf(nextOrderId.incrementAndGet());
        in.put("orderId", orderId).put("state", UNPAID);
        orders.put(orderId, in);
        if (!in.optString("udid").isEmpty()) {
            SupportRoutes.keyEvent(in.optString("udid"), "create_order");
        }
        JSONObject ret = new JSONObject().put("orderId", orderId).put("goodsId", goodsId).put("price", price).put("currency", currency);
        return reply(0, "", sealed ? Crypto.cbcEncrypt(ret.toString(), Crypto.INIT) : ret.toString());
    }

    /** One purchase of a pay request, answered for the order it names. */
    private static JSONObject verify(String orderId, JSONObject purchase, String userId) throws Exception {
        JSONObject result = new JSONObject().put("orderId", orderId).put("channelOrderId", purchase.optString("orderId"))
                .put("purchaseUid", purchase.optString("obfuscatedAccountId"));
        JSONObject order = orders.get(orderId);
        String account = purchase.optString("obfuscatedAccountId");
        if (order == null || (userId != null && !userId.isEmpty() && !userId.equals(order.optString("userId")))
                || (!account.isEmpty() && !account.equals(order.optString("userId") + "-" + order.optString("goodsId")))) {
            // the purchase names no order of this user, or was made for another user or product
            return result.put("orderPayState", "FAILED").put("subOrderPayState", "FRAUD").put("message", "no such order for this user");
        }
        result.put("goodsId", order.optString("goodsId"));
        synchronized (order) {
            int state = order.getInt("state");
            if (state == PAID) {
                return result.put("orderPayState", "SUCCESS").put("subOrderPayState", "REPEAT_ADD_COIN").put("message", "already delivered")
                        .put("paymentExtend", extend(order.getJSONObject("purchase")));
            }
            if (purchase.optInt("purchaseState") != 0 || state != UNPAID) {
                return result.put("orderPayState", "FAILED").put("subOrderPayState", "CANCELLED").put("message", "not purchased");
            }
            order.put("state", PAID).put("purchase", purchase);
        }
        if (!order.optString("udid").isEmpty()) {
            SupportRoutes.keyEvent(order.optString("udid"), "purchase");
        }
        return result.put("orderPayState", "SUCCESS").put("subOrderPayState", "SUCCESS").put("message", "")
                .put("paymentExtend", extend(purchase));
    }

    private static String extend(JSONObject purchase) throws Exception {
        boolean renew = purchase.optBoolean("autoRenewing");
        // In this stub an auto-renewing purchase always expires at purchaseTime plus 30 days
        // (2,592,000,000 ms), and any other purchase gets 0. Google Play reports a subscription's
        // actual expiry, which is never asked for here.
        long expiry = renew ? purchase.optLong("purchaseTime") + 30L * 24 * 3600 * 1000 : 0;
        return new JSONObject().put("expiryMillis", expiry).put("autoRenew", renew)
                .put("purchaseToken", purchase.optString("purchaseToken")).toString();
    }

    private static void addInfo(JSONArray data, JSONObject order) throws Exception {
        if (order == null || order.optJSONObject("purchase") == null) {
            return;
        }
        JSONObject purchase = order.getJSONObject("purchase");
        data.put(new JSONObject().put("orderId", order.getString("orderId")).put("goodsId", order.optString("goodsId"))
                .put("channelOrderId", purchase.optString("orderId")).put("purchaseUid", purchase.optString("obfuscatedAccountId"))
                .put("orderPayState", "SUCCESS").put("subOrderPayState", "SUCCESS").put("paymentExtend", extend(purchase)));
    }

    private static String move(String orderId, int state) {
        JSONObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return reply(50, "no such order", null);
        }
        synchronized (order) {
            try {
                if (order.getInt("state") != UNPAID) {
                    return reply(51, "order already closed", null);
                }
                order.put("state", state);
            } catch (Exception e) {
                return reply(500, String.valueOf(e), null);
            }
        }
        return reply(0, "", null);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
