/*
 * Part of the backend stand-in (see BackendServer): data collection, crash and log upload, and the
 * config host (DC config, hot config, payment config). A DC batch is decrypted with the client's
 * development DC key and inflated; received events and uploads are kept, in arrival order, for the
 * tests, and each is printed on one line (its event id, or the uploaded file's name).
 */
package backend;

import static backend.BackendServer.reply;

import com.misarel.hei.dc.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DcRoutes {

    /** Every DC event received. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Every crash or log upload: {"path", "params": {query fields}, "body"}. */
    public static final List<JSONObject> uploads = new CopyOnWriteArrayList<>();

    /** The versions the config server holds now. */
    static final String DC_CONFIG_VERSION = "2";
    static final String PAYMENT_CONFIG_VERSION = "2";

    private DcRoutes() {
    }

    static void register() {
        // the DC host is used as the whole report URL
        BackendServer.route("/", DcRoutes::dc);
        BackendServer.route("crashreport.php", DcRoutes::upload);
        BackendServer.route("logservice.php", DcRoutes::upload);
        BackendServer.route("apiv3/service/config/dc", DcRoutes::dcConfig);
        BackendServer.route("apiv3/service/config/hot", DcRoutes::hotConfig);
        BackendServer.route("apiv3/service/config/client", DcRoutes::paymentConfig);
    }

    /** A batch: AES-CBC (iv zero-padded to 16) of the zlib-deflated JSON array. 204 when it reads. */
    private static String dc(BackendServer.Call call) throws Exception {
        JSONArray batch;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BuildConfig.DC_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(BuildConfig.DC_IV.getBytes(StandardCharsets.UTF_8), 16)));
            Inflater inflater = new Inflater();
            inflater.setInput(cipher.doFinal(call.bytes));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsInput()) {
                    throw new IllegalArgumentException("truncated body");
                }
                out.write(buffer, 0, n);
            }
            inflater.end();
            batch = new JSONArray(out.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            call.status = 400;
            return reply(400, "unreadable batch: " + e, null);
        }
        for (int i = 0; i < batch.length(); i++) {
            events.add(batch.getJSONObject(i));
            System.out.println("backend: dc event " + batch.getJSONObject(i).optString("event_id"));
        }
        call.status = 204;
        return null;
    }

    /** A crash or log file; the query names it. Accepted when it has a body. */
    private static String upload(BackendServer.Call call) throws Exception {
        JSONObject params = new JSONObject();
        for (String pair : call.query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        if (call.bytes.length == 0) {
            call.status = 400;
            return reply(400, "content required", null);
        }
        uploads.add(new JSONObject().put("path", call.path).put("params", params).put("body", call.body));
        System.out.println("backend: upload " + params.optString("file"));
        return reply(0, "saved " + params.optString("file") + " (" + call.bytes.length + " bytes)", null);
    }

    /** Newer config than the client's configVersion, or an empty ret when it is current. */
    private static String dcConfig(BackendServer.Call call) throws Exception {
        Map<String, String> in = call.form();
        if (in.getOrDefault("appId", "").isEmpty() || in.getOrDefault("platform", "").isEmpty()) {
            return reply(1, "appId and platform required", null);
        }
        if (DC_CONFIG_VERSION.equals(in.get("configVersion"))) {
            return reply(0, "no newer config", new JSONObject());
        }
        JSONArray config = new JSONArray()
                .put(entry("purchase", false, true, new JSONObject().put("firebase", "purchase").put("appsflyer", "af_purchase"),
                        "sdk_payment", "pay_step", "hei_pay_result", "pay_code", "30006"))
                .put(entry("login", true, false, new JSONObject().put("firebase", "login"),
                        "sdk_login", "category", "hei_login", "op_step", "login_end"))
                .put(entry("tutorial_finish", true, false, new JSONObject().put("firebase", "tutorialfinish"),
                        "lvl_up", "user_level", "5"));
        return reply(0, "", new JSONObject().put("configVersion", DC_CONFIG_VERSION).put("config", config));
    }

    /** schema: the event group first, then field = value pairs. */
    private static JSONObject entry(String name, boolean distinct, boolean extra, JSONObject network, String group,
                                    String... fields) throws Exception {
        JSONArray schema = new JSONArray().put(new JSONObject().put("event_type", "ac_type").put("event_value", group));
        for (int i = 0; i + 1 < fields.length; i += 2) {
            schema.put(new JSONObject().put("event_type", fields[i]).put("event_value", fields[i + 1]));
        }
        return new JSONObject().put("event_name", name).put("distinct", distinct).put("event_extra", extra)
                .put("network", network).put("schema", schema);
    }

    /** The switches for the game version sent. */
    private static String hotConfig(BackendServer.Call call) throws Exception {
        Map<String, String> in = call.form();
        if (in.getOrDefault("appId", "").isEmpty()) {
            return reply(1, "appId required", null);
        }
        return reply(0, "", new JSONObject().put("appId", in.get("appId")).put("platform", in.get("platform"))
                .put("gameVersion", in.get("gameVersion")).put("hotfix", !in.getOrDefault("gameVersion", "").isEmpty()));
    }

    /** The product list, by channel, when the client's version is older than the server's. */
    private static String paymentConfig(BackendServer.Call call) throws Exception {
        Map<String, String> in = call.form();
        if (in.getOrDefault("appId", "").isEmpty() || in.getOrDefault("packageName", "").isEmpty()) {
            return reply(1, "appId and packageName required", null);
        }
        JSONObject ret = new JSONObject().put("version", PAYMENT_CONFIG_VERSION);
        if (!PAYMENT_CONFIG_VERSION.equals(in.get("version"))) {
            JSONObject products = new JSONObject()
                    .put("1001", product("1001", "gems_100", "comsubables"))
                    .put("1002", product("1002", "gems_500", "comsubables"))
                    .put("2001", product("2001", "vip_monthly", "autoRenewableSubscriptions"));
            ret.put("products", new JSONObject().put("googleplay", products));
        }
        return reply(0, "", ret);
    }

    private static JSONObject product(String goodsId, String sku, String skuType) throws Exception {
        return new JSONObject().put("goodsId", goodsId).put("sku", sku).put("skuType", skuType);
    }
}
