/*
 * Part of the backend stand-in (see BackendServer): client support. Devices seen, the key behaviour
 * events the other routes record per device (login, register, create_order, purchase) until the
 * client deletes them, and IP geography. Requests carry "data" (AES-CBC) and answers put AES-CBC in
 * "ret", with the support development keys.
 */
package backend;

import static backend.BackendServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SupportRoutes {

    private static final Set<String> devices = ConcurrentHashMap.newKeySet();
    /** Key behaviour events not yet reported, by device. */
    private static final Map<String, Set<String>> events = new ConcurrentHashMap<>();

    private SupportRoutes() {
    }

    /** Records a key behaviour of a device for the next getCustomEvent. */
    static void keyEvent(String udid, String event) {
        events.computeIfAbsent(udid, k -> ConcurrentHashMap.newKeySet()).add(event);
    }

    static void register() {
        BackendServer.route("api/device/isNewDevice", c -> {
            JSONObject in = open(c);
            String udid = in.optString("udid", c.header("sdk-udid"));
            if (udid == null || udid.isEmpty()) {
                return reply(47, "udid needed", null);
            }
            return sealed(new JSONObject().put("udid", udid).put("isNewDevice", devices.add(udid)));
        });
        BackendServer.route("api/ad/getCustomEvent", c -> {
            JSONObject in = open(c);
            if (in.optString("media").isEmpty()) {
                return reply(47, "media needed", null);
            }
            Set<String> pending = events.getOrDefault(in.optString("udid"), Set.of());
            return sealed(new JSONObject().put("media", in.optString("media")).put("customEvents", new JSONArray(pending)));
        });
        BackendServer.route("api/ad/delCustomEvent", c -> {
            JSONObject in = open(c);
            Set<String> pending = events.get(in.optString("udid"));
            JSONArray done = in.optJSONArray("customEvents");
            if (pending != null) {
                if (done == null) {
                    pending.clear();
                } else {
                    for (int i = 0; i < done.length(); i++) {
                        pending.remove(done.getString(i));
                    }
                }
            }
            return reply(0, "", null);
        });
        BackendServer.route("api/ip/getGeoIpInfoForClient", c -> {
            String ip = Crypto.cbcDecrypt(c.form().get("data"), Crypto.CERT).trim();
            if (!ip.matches("[0-9a-fA-F:.]+")) {
                return reply(47, "not an ip address: " + ip, null);
            }
            InetAddress address = InetAddress.getByName(ip);
            boolean local = address.isLoopbackAddress() || address.isSiteLocalAddress()
                    || address.isLinkLocalAddress() || address.isAnyLocalAddress();
            // Every address that is not loopback, site-local, link-local or the wildcard address
            // gets the fixed country "unknown", because this stub does no geolocation lookup,
            // unlike a geo-IP service, which names the country of a public address.
            return sealed(new JSONObject().put("ip", address.getHostAddress())
                    .put("country", local ? "LAN" : "unknown").put("isLocal", local));
        });
    }

    private static JSONObject open(BackendServer.Call call) throws Exception {
        return new JSONObject(Crypto.cbcDecrypt(call.form().get("data"), Crypto.CERT));
    }

    private static String sealed(JSONObject ret) throws Exception {
        return reply(0, "", Crypto.cbcEncrypt(ret.toString(), Crypto.CERT));
    }
}
