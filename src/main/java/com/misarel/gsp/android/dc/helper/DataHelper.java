/*
 * Sends one batch of queued JSON event lines to the data-collection server. respFromPostDeflate
 * reads a batch from the head of a DataQueue and parses each line as JSON. When asked, it
 * backfills device fields from GspMetaInfo into events of the current session. It then
 * zlib-deflates the array, encrypts it with AESUtil and build-config key material, and POSTs it.
 * The host may be swapped for an HttpDns address, while the Host header and a custom verifier keep
 * the original domain for TLS. The batch leaves the queue only on status 204 or 510; any other
 * status throws, so the caller can retry the same batch.
 */
package com.misarel.gsp.android.dc.helper;

import android.text.TextUtils;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.utils.AESUtil;
import com.misarel.hei.dc.BuildConfig;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.httpdns.IHttpDns;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据服务器交互助手类
 */
public class DataHelper {

	private static final String TAG = "[DataHelper]";

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 5000;
	private static final String[] VERIFY_HOST_NAME_ARRAY = {};

	//SSL连接时，用数据上报服务器的域名校验证书 (连接可能使用 HttpDns 的 IP)
	final static HostnameVerifier DC_HOST_VERIFIER = new HostnameVerifier() {
		// The hostname argument is only checked for emptiness; the session is verified against the
		// host of the configured server node URL with the platform default verifier, so a
		// connection opened to an HttpDns IP passes when the certificate matches the server
		// domain. Any exception, such as a malformed URL, yields false.
		public boolean verify(String hostname, SSLSession session) {
			if (TextUtils.isEmpty(hostname))
				return false;

			try {
				URL url = new URL(GspMetaInfo.getInstance().getDcServerNodeUrl());

				HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
				return hv.verify(url.getHost(), session);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	};

	/**
	 * 上报一批数据，成功后从队列中删除
	 */
	public static void respFromPostDeflate(String dcServerUrl, DataQueue queue, boolean needBackFill) throws Exception {

		if (TextUtils.isEmpty(dcServerUrl)) {
			throw new IOException("Request url is null");
		}

		// The batch is only read here; entries stay queued until delSendData after a 204 or 510.
		List<DataQueue.Entry> data = queue.getSendData();
		// An empty queue returns before any network work.
		if(data.size() <= 0){
			HeLog.d(TAG + "本地数据为空");
			return;
		}
		JSONArray jsonArray = new JSONArray();

		// A line that is not valid JSON makes the JSONObject constructor throw, which fails the
		// whole batch.
		for (DataQueue.Entry cur : data) {
			JSONObject jsonObject = new JSONObject(cur.data);

			// Fields are filled only when the current session id is non-empty and equals the
			// event's dcsession_id; any other event is sent unchanged.
			if(needBackFill) {

				String sessionId = GspMetaInfo.getInstance().getSessionUuid();
				String eventSessionId = jsonObject.optString("dcsession_id");

				if(!TextUtils.isEmpty(sessionId) && sessionId.equals(eventSessionId)) {

					HeLog.d(TAG + "填充事件ID为： " + jsonObject.optString("event_id"));
					backfillData(jsonObject);
				} else {
					HeLog.e(TAG + "事件填充出现异常，sessionId： " + sessionId);
				}
			}

			jsonArray.put(jsonObject);
		}

		if(jsonArray.length() == 0) {
			HeLog.d(TAG +"Local date null");
			return;
		}

		URL url = new URL(dcServerUrl);

		// Taken before the HttpDns swap so the Host header and certificate check keep the original
		// domain.
		String host = url.getHost();

		// Null when there is no resolver, no address, a first address of "0", or an exception; the
		// original URL is then used.
		URL httpDnsUrl = getHttpDnsUrl(dcServerUrl, host);
		if (httpDnsUrl != null) {
			url = httpDnsUrl;
		}

		HttpURLConnection connection;
		// Only the https branch overrides Host and the verifier; a plain http connection gets
		// neither.
		if (url.getProtocol().toLowerCase().equals("https")) {
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			https.setRequestProperty("Host", host);
			https.setHostnameVerifier(DC_HOST_VERIFIER);
			connection = https;
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}

		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-type",
				"application/octet-stream");
		// These two headers go with the deflated, encrypted body built below.
		connection.setRequestProperty("gz", "on");
		connection.setRequestProperty("enc", "on");

		{
			StringBuilder log = new StringBuilder();
			log.append("Reuqest Url: ").append(url.toString()).append('\n');
			log.append("Request Body: ").append(jsonArray.toString());
			HeLog.d(TAG + "DcHttpRequestLog: " + log);
		}

		connection.connect();

		OutputStream out = connection.getOutputStream();

		// Compression runs before encryption.
		byte[] body = AESUtil.encrypt(deflate(jsonArray.toString()), BuildConfig.DC_KEY, BuildConfig.DC_IV, BuildConfig.DC_VERSION);

		DataOutputStream dos = new DataOutputStream(out);
		dos.write(body);
		dos.flush();
		dos.close();

		// Blocks until the server answers or the read timeout fires.
		int status = connection.getResponseCode();
		{
			HeLog.d(TAG + "DcHttpResponseLog: response code : " + status);
		}


		// Deleting through the last entry's index removes the whole batch, since delSendData drops
		// every head entry with index up to that value.
		if (status == 204) {
			connection.disconnect();
			queue.delSendData(data.get(data.size() - 1).index);

		} else if (status == 510) { // 510 dp返回不存在备份数据，直接将本地数据更新
			InputStream error = connection.getErrorStream();
			byte[] buffer = new byte[1024];
			StringBuffer sb = new StringBuffer();
			int len;
			while ((len = error.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, len, Charset.forName("utf-8")));
			}
			//本批次中有事件ID在备份中找不到时返回510
			String result = sb.toString();
			error.close();
			HeLog.e(TAG + " 本批次数据存在未备份event_id内容，DP返回内容为："+ result);
			connection.disconnect();
			queue.delSendData(data.get(data.size() - 1).index);

		} else { // 异常返回
			// The queue is left untouched, so the same batch is sent again on the next attempt.
			connection.disconnect();
			throw new IOException("Response status is " + status
					+ ", not correct !");
		}
	}

	/**
	 * 根据当时的域名, 获取 HttpDns 版本的域名(IP)
	 */
	private static URL getHttpDnsUrl(String originUrl, String originHost) {
		// Only the first returned address is used. replaceFirst replaces the first match of
		// originHost, read as a regex, in the URL text. Any exception is swallowed and gives null.
		IHttpDns httpDns = BasicEnvironment.getInstance().getHttpDns();
		if (httpDns == null) {
			return null;
		}

		try {
			List<String> newHostList = httpDns.getAddrByName(originHost);
			HeLog.d(TAG + "HttpDns newHostList = " + newHostList);

			if (!newHostList.isEmpty()) {
				// 如果获取到的 Host 不是 "0", 则优先使用新 Host
				if (!"0".equals(newHostList.get(0))) {
					// 仅取第一条记录
					String newUrl = originUrl.replaceFirst(originHost, newHostList.get(0));
					HeLog.d(TAG + "HttpDns originUrl = " + originUrl
							+ ", newUrl = " + newUrl);
					return new URL(newUrl);
				}
			}

		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Produces zlib-format output, since nowrap is false, draining the Deflater in 512-byte chunks
	 * until it reports finished. getBytes uses the platform default charset. Null or empty input
	 * returns null rather than an empty array.
	 */
	private static byte[] deflate(String data) throws IOException {
		byte[] compressed = null;
		if (data != null && data.length() != 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			Deflater defl = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
			defl.setInput(data.getBytes());
			defl.finish();
			try {

				while (!defl.finished()) {
					int count = defl.deflate(buffer);
					out.write(buffer, 0, count);
				}
				defl.end();
			} finally {
				out.close();
			}
			compressed = out.toByteArray();
		}
		return compressed;
	}

	/**
	 * Inflates zlib data, the inverse of deflate. It returns null when an inflate call yields 0
	 * bytes before the stream finishes, as with truncated input or input needing a dictionary.
	 */
	public static byte[] decompressGzipInflater(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
		Inflater decompressor = new Inflater();
		try {
			decompressor.setInput(data);
			byte[] buf = new byte[512];

			while (!decompressor.finished()) {
				int count = decompressor.inflate(buf);
				if(count == 0){
					HeLog.d("inflate decompress error count 0");
					return null;
				}
				out.write(buf, 0, count);
			}

			return out.toByteArray();
		} catch(Exception e){
			throw e;
		}finally {
			out.close();
			decompressor.end();
		}
	}


	/**
	 * 数据填充
	 */
	private static void backfillData(JSONObject eventJa) throws Exception {
		// optString gives "" when event_id is absent, so the equals checks below never meet null.
		String event_id = eventJa.optString("event_id");

		GspMetaInfo metaInfo = GspMetaInfo.getInstance();

		eventJa.put("time_zone", metaInfo.getTimeZone() + "");
		eventJa.put("udid", metaInfo.getAndroidId());
		eventJa.put("user_location", metaInfo.getUserLocation());
		eventJa.put("device_model", metaInfo.getDeviceModel());
		// When the session id is empty, any usersession_id already in the event is kept.
		if(!TextUtils.isEmpty(metaInfo.getUsersessionId())) {
			eventJa.put("usersession_id", metaInfo.getUsersessionId());
		}

		eventJa.put("ip", metaInfo.getIp());

		// Only these five event types get the full device profile; others get just the common
		// fields above.
		if (event_id.equals("app_lifecycle")
				|| event_id.equals("game_heartbeat")
				|| event_id.equals("adv_attr")
				|| event_id.equals("testgame_event")
				|| event_id.equals("device_auth")) {
			eventJa.put("is_simulator", metaInfo.isSimulator() + "");
			eventJa.put("browser", metaInfo.getBrowser());
			eventJa.put("boot_time", String.valueOf(metaInfo.getBootTimeMillis()));
			eventJa.put("imei", metaInfo.getImei());
			eventJa.put("oaid", metaInfo.getOaid());
			eventJa.put("vaid", metaInfo.getVaid());
			eventJa.put("aaid", metaInfo.getAaid());
			eventJa.put("google_aid", metaInfo.getGaid());
			eventJa.put("android_id", metaInfo.getAndroidId());
			eventJa.put("device_brand", metaInfo.getDeviceBrand());
			eventJa.put("device_cpu", metaInfo.getDeviceCpu());
			eventJa.put("device_pixel", metaInfo.getDevicePixel());
			eventJa.put("screen_size", metaInfo.getScreenSize());
			eventJa.put("os_version", metaInfo.getOsVersion());
			eventJa.put("is_crack", metaInfo.isCrack() + "");
			eventJa.put("network_type", metaInfo.getNetworkType());
			eventJa.put("carrier", metaInfo.getCarrier());
			eventJa.put("lang", metaInfo.getLang());
			eventJa.put("gpu_vendor", metaInfo.getGpuVendor());
			eventJa.put("gpu_renderer", metaInfo.getGpuRenderer());
			eventJa.put("gpu_version", metaInfo.getGpuVersion());
			eventJa.put("device_cpuabi", metaInfo.getCupAbi());
			// Two decimals in the default locale, so 3.14159 becomes "3.14", though some locales
			// use a comma separator.
			eventJa.put("device_rom", String.format("%.2f", metaInfo.getTotalRom()));
			eventJa.put("device_rom_avail", String.format("%.2f", metaInfo.getAvailRom()));
			eventJa.put("device_ram", String.format("%.2f", metaInfo.getTotalRam()));
			eventJa.put("device_ram_avail", String.format("%.2f", metaInfo.getAvailRam()));
		}
	}
}
