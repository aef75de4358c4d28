/*
 * Collects analytics events, adds shared app and device fields to each, and posts them to a
 * collection server from a background thread. The dc* helpers build a parameter map and pass it to
 * record, or to DcOverSea.dcRecord for heartbeat and lifecycle events when DcOverSea.gameDcAppID
 * is set. record then runs commonDc to fill in common fields, and pushData writes the JSON into a
 * DataQueue (plus noIdQuene while consent is absent) and wakes the sender thread through msgEvent
 * and msgPending. One daemon timer runs a 5-second queue flush and a 5-minute heartbeat;
 * setBecameBackground cancels both and setBecameForeground reschedules them.
 * DcConst.privacyAgreed, set by setConsent, decides which ID fields are filled and when noIdQuene
 * is sent.
 */
package com.misarel.gsp.android.dc;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.helper.AppTaskManager;
import com.misarel.gsp.android.dc.helper.DataHelper;
import com.misarel.gsp.android.dc.helper.DataQueue;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.open.DcOverSea;
import com.misarel.gsp.android.dc.utils.DateUtils;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.dc.utils.NetworkUtils;
import com.misarel.gsp.android.dc.utils.PropertiesUtils;
import com.misarel.gsp.android.dc.utils.StringUtils;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class GspDcAgent {
    private static final String TAG = "[GspDcAgent] ";
    private final Application app;
    private final GspMetaInfo metaInfo;
    private final GspMetaHive metaHive;
    /**
     * Monitor the sender thread waits on; pushData notifies it after each push.
     */
    private final Object msgEvent = new Object();
    /**
     * Guarded by msgEvent. pushData sets it and the sender clears it. Without it, a push that
     * arrives while the sender is posting would only notify a thread that is not yet waiting, and
     * that event would sit in the queue until the next push.
     */
    private boolean msgPending = false;
    private final String dcPlatform;

    /**
     * Daemon timer, so it does not keep the process alive. Both task managers share this single
     * timer thread, so a queue flush and a heartbeat never run at the same time.
     */
    private final Timer dcTimer = new Timer("DcTimer", true);
    private final AppTaskManager queueFlushTaskManager;
    private final AppTaskManager heartbeatTaskManager;
    private final DataQueue queue;
    /**
     * Holds a second copy of each event pushed while DcConst.privacyAgreed is false. The sender
     * posts it only once consent is true, with the isNoId flag set.
     */
    private final DataQueue noIdQuene;
    /**
     * Static, so it is shared by every instance. It marks the start of the current online interval
     * and is reset by the heartbeat task, by dcHeartbeat(0) and by setBecameForeground.
     */
    private static long heartbeatStartTime;
    private String dcAppId = "";

    /**
     * Set when an app_lifecycle event with load_step "1" is recorded. Later lifecycle events
     * report the milliseconds elapsed since then.
     */
    private long loadTime = 0;
    /**
     * Stays 0 until the first setBecameBackground; setBecameForeground uses 0 to tell that the app
     * has not yet been in the background.
     */
    private long backgroundTime = 0;


    /**
     * The timer tasks below refer to queue, which is assigned further down. They can only run
     * after the schdule calls at the end of the constructor, so queue is set by then.
     */
    public GspDcAgent(BasicEnvironment environment, String platform) {
        // 定时将队列数据写入文件的任务
        this.queueFlushTaskManager = new AppTaskManager(dcTimer, new AppTaskManager.TaskFactory() {
            @Override
            public TimerTask createTask() {
                return new TimerTask() {
                    @Override
                    public void run() {
                        queue.flushToFile();
                    }
                };
            }
        }, 5 * 1000L, 5 * 1000L, true);

        // 心跳打点任务
        this.heartbeatTaskManager = new AppTaskManager(dcTimer, new AppTaskManager.TaskFactory() {
            @Override
            public TimerTask createTask() {
                return new TimerTask() {
                    @Override
                    public void run() {
                        // Seconds since the last reset, using integer division. For example, a
                        // start of 1,000,000 ms and a current time of 1,300,000 ms give 300, which
                        // matches the 5-minute period.
                        long onlineTime = (System.currentTimeMillis() - heartbeatStartTime) / 1000L;
                        GspDcAgent.this.dcHeartbeat(onlineTime);
                        // Reset after recording, so each heartbeat covers only the interval since
                        // the one before.
                        heartbeatStartTime = System.currentTimeMillis();

                        // 处于特定时间段时补充生命周期打点
                        if (DateUtils.isTimeRange1()) {
                            dcLifeCycle(2, 300);
                        }
                        if (DateUtils.isTimeRange2()) {
                            dcLifeCycle(2, 200);
                        }
                    }
                };
            }
        }, 5 * 60 * 1000L, 5 * 60 * 1000L, true);

        this.metaInfo = environment.getMetaInfo();
        this.metaHive = environment.getMetaHive();
        this.app = environment.getApplication();
        // The day string is part of both queue names, so events are stored separately for each
        // day.
        String day = this.metaInfo.getNatureDayTime2();
        this.queue = new DataQueue(app, "dc_log_" + day);
        this.noIdQuene = new DataQueue(app, "dc_log_noid_" + day);
        // Read once here. If it is empty, record and sdkDc drop every event for the life of this
        // agent.
        dcAppId = metaHive.getDcAppId();
        this.dcPlatform = platform;

        Thread senderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 加载本地打点数据
                DcLoaclDataReport.loadLocalData(app, day);

                while (true) {
                    try {
                        // 网络断开自动等待，联网时自动执行打点
                        while (!NetworkUtils.isConnect(app)) {
                            // Polls connectivity once a second rather than waiting for a network
                            // callback.
                            Thread.sleep(1_000L);
                        }
                        String url_root = metaInfo.getDcServerNodeUrl();
                        // With no server URL, nothing is posted. Events stay in their queues and
                        // the thread still goes on to wait for the next push.
                        if (!TextUtils.isEmpty(url_root)) {
                            sendDataToServer(queue, url_root, false);
                            // noIdQuene is held back until consent is given, so its entries build
                            // up until DcConst.privacyAgreed is true.
                            if (DcConst.privacyAgreed) {
                                sendDataToServer(noIdQuene, url_root, true);
                            }
                            // 发送本地打点数据
                            DcLoaclDataReport.sendLocalData(app, url_root);
                        }
                        // 正常打点上报后等待打点事件
                        synchronized (msgEvent) {
                            // The sender sleeps here until pushData notifies msgEvent, unless a
                            // push came while it was sending. After waking it checks the network
                            // again and drains every queue. If anything throws, including an
                            // interrupted wait, the loop starts over from the network check.
                            while (!msgPending) {
                                msgEvent.wait();
                            }
                            msgPending = false;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Daemon, so the endless loop does not keep the process alive.
        senderThread.setDaemon(true);
        senderThread.start();

        // 启动上报队列存储
        queueFlushTaskManager.schdule();
        // 启动在线时间打点定时器
        heartbeatTaskManager.schdule();
    }

    /**
     * Returns the agent held by the BasicEnvironment singleton. Several dc* methods below record
     * through it rather than through this.
     */
    public static GspDcAgent getInstance() {
        return BasicEnvironment.getInstance().getDcAgent();
    }

    /**
     * Keeps posting while the queue reports data, relying on respFromPostDeflate to take each
     * batch off. The first exception is logged and stops draining this queue until the sender's
     * next pass.
     */
    private void sendDataToServer(DataQueue dataQueue, String rootUrl, boolean isNoId) {
        while (dataQueue.hasData()) {
            try {
                DataHelper.respFromPostDeflate(rootUrl, dataQueue, isNoId);
            } catch (Exception e) {
                HeLog.e(TAG, "Unable to post data to dc", e);
                break;
            }
        }
    }

    /**
     * Converts the map into one flat JSON object with string values. A key whose put fails is
     * logged and skipped, and a null map is only logged, with nothing queued or signalled.
     */
    private void pushData(Map<String, String> parameters) {
        if (parameters != null) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    HeLog.e(TAG, "Unable to put set json object, so wierd", e);
                }
            }
            HeLog.d(TAG + ">>>>>>>>>> 加入到待发送DC队列的数据是：" + jsonObject);
            queue.push(jsonObject.toString());

            // 未同意隐私协议时，额外保存一份到 noIdQuene 队列
            if (!DcConst.privacyAgreed) {
                noIdQuene.push(jsonObject.toString());
                HeLog.d(TAG + "本批次数据未同意隐私协议，再额外保存一份 " + parameters.get("event_id"));
            }

            synchronized (msgEvent) {
                msgPending = true;
                // notify wakes the single waiting sender thread. msgPending is set first, inside
                // the same lock, so the wakeup is not lost.
                msgEvent.notify();
            }
        } else {
            HeLog.d(TAG + ">>>>>>>>>> GspDcmanager send params is null");
        }
    }

    /**
     * Returns defaultValue for null or empty input. For example, getDefalutValue("", "0") returns
     * "0", and getDefalutValue("7", "0") returns "7".
     */
    private String getDefalutValue(String value, String defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Checks dcAppId a second time before queueing; with an empty id the event is dropped without
     * being queued.
     */
    private void sdkDc(Map<String, String> parameters) {
        if (TextUtils.isEmpty(dcAppId)) {
            HeLog.e(TAG + "unique_key is null, dc exit...");
            return;
        }
        pushData(parameters);
    }

    /**
     * Changes the caller's map in place and returns that same map. Any caller value under a common
     * key such as "uid" or "udid" is overwritten. Every event gets the base fields; only
     * app_lifecycle, game_heartbeat, testgame_event, device_auth and adv_attr also get the device
     * and ad-ID fields further down.
     */
    private Map<String, String> commonDc(String eventName, Map<String, String> parameters) {
        parameters.put("appid", dcAppId);
        parameters.put("uid",
                getDefalutValue(metaHive.getGameUserId(), "0"));
        parameters.put("game_version", metaInfo.getGameVersion());
        parameters.put("game_version_code", metaInfo.getGameVersionCode());
        parameters.put("user_level",
                getDefalutValue(metaHive.getGameLevel(), "0"));
        parameters.put("user_platform", this.dcPlatform);
        if (!TextUtils.isEmpty(metaInfo.getApkCommentSubPlatform())) {
            parameters.put("sub_platform", metaInfo.getApkCommentSubPlatform());
        }
        parameters.put("client_time", metaInfo.getClientTime());
        parameters.put("time_zone", metaInfo.getTimeZone() + "");
        //中国区同意隐私协议后udid才有值，其他区直接上报 android_id
        if (GspMetaInfo.getInstance().getDcServerNode() != DcServerNode.CN) {
            parameters.put("udid", metaInfo.getAndroidId());
        } else {
            parameters.put("udid", DcConst.privacyAgreed ? metaInfo.getAndroidId() : "");
        }
        parameters.put("user_location", metaInfo.getUserLocation());
        parameters.put("dcsession_id", metaInfo.getSessionUuid());
        parameters.put("dcseq_id", metaInfo.getSeq_id() + "");
        // 尝试获取用户DC会话ID. 非必传
        if (!TextUtils.isEmpty(metaInfo.getUsersessionId())) {
            parameters.put("usersession_id", metaInfo.getUsersessionId());
        }
        parameters.put("ip", metaInfo.getIp());
        // 是否首次安装 true/false
        parameters.put("is_first_installkey",
                metaInfo.getIsFirstInstallkey() + "");
        parameters.put("install_key", metaInfo.getInstallKey());
        // Locale.US keeps the decimal point whatever the device language, as in getDcBaseInfo.
        parameters.put("device_rom", String.format(Locale.US, "%.2f", metaInfo.getTotalRom()));
        parameters.put("device_rom_avail", String.format(Locale.US, "%.2f", metaInfo.getAvailRomInfo()));
        parameters.put("device_ram", String.format(Locale.US, "%.2f", metaInfo.getTotalRam()));
        parameters.put("device_ram_avail", String.format(Locale.US, "%.2f", metaInfo.getAvailRamInfo()));
        parameters.put("device_model", metaInfo.getDeviceModel());
        parameters.put("user_partition", getDefalutValue(metaHive.getGameZoneId(), "0"));
        parameters.put("user_server", getDefalutValue(metaHive.getGameServerId(), "0"));
        parameters.put("is_login", metaHive.isLogin() ? "1" : "0");
        parameters.put("game_hotfix_version", metaInfo.getGameHotfixVersion());
        parameters.put("network_type", metaInfo.getNetworkType().toUpperCase());

        // For load_step "1", the event reports 0 and loadTime is set to now. Any other step
        // reports now minus loadTime. For example, step 1 at t=10,000 and step 200 at t=12,500
        // give "2500". Before any step 1, loadTime is 0, so the value equals the current epoch
        // time in milliseconds.
        if (eventName.equals("app_lifecycle")) {
            // 计算初始化时间
            if ("1".equals(parameters.get("load_step"))) {
                parameters.put("load_interval_all", "0");
                loadTime = System.currentTimeMillis();
            } else {
                parameters.put("load_interval_all", String.valueOf(System.currentTimeMillis() - loadTime));
            }
            // Defaults apply only when the caller left the key out. dcLifeCycle already supplies
            // login_type for step 200 and logout_type for step 300, so these defaults matter for
            // maps passed straight to record.
            if ("200".equals(parameters.get("load_step")) && !parameters.containsKey("login_type")) {
                parameters.put("login_type", "0");
            }
            if ("300".equals(parameters.get("load_step")) && !parameters.containsKey("logout_type")) {
                parameters.put("logout_type", "0");
            }
        }

        if (!eventName.equals("app_lifecycle") && !eventName.equals("game_heartbeat")
                && !eventName.equals("testgame_event") && !eventName.equals("device_auth")
                && !eventName.equals("adv_attr")) {
            // Any event name outside the five listed gets only the base fields above.
            return parameters;
        }

        parameters.put("channel_id", metaInfo.getApkCommentChannelId());
        parameters.put("track_id", metaInfo.getApkCommentTrackId());
        parameters.put("boot_time", String.valueOf(metaInfo.getBootTimeMillis()));
        // Left empty until consent, unlike most of the device fields below, which are added
        // whatever the consent state.
        parameters.put("is_simulator", DcConst.privacyAgreed ? metaInfo.isSimulator() + "" : "");
        parameters.put("browser", metaInfo.getBrowser());
        // 角色id参数
        parameters.put("role_id", getDefalutValue(metaHive.getGameRoleId(), "0"));
        parameters.put("imei", metaInfo.getImei());
        parameters.put("oaid", metaInfo.getOaid());
        parameters.put("vaid", metaInfo.getVaid());
        parameters.put("aaid", metaInfo.getAaid());
        parameters.put("google_aid", metaInfo.getGaid());
        parameters.put("android_id", metaInfo.getAndroidId());
        parameters.put("device_pixel", metaInfo.getDevicePixel());
        parameters.put("device_brand", metaInfo.getDeviceBrand());
        parameters.put("device_cpuabi", metaInfo.getCupAbi());
        parameters.put("device_cpu", metaInfo.getDeviceCpu());
        parameters.put("screen_size", metaInfo.getScreenSize());
        parameters.put("os_version", metaInfo.getOsVersion());
        parameters.put("is_crack", metaInfo.isCrack() + "");
        parameters.put("carrier", metaInfo.getCarrier().toUpperCase());
        parameters.put("lang", metaInfo.getLang());
        parameters.put("gpu_vendor", metaInfo.getGpuVendor());
        parameters.put("gpu_renderer", metaInfo.getGpuRenderer());
        parameters.put("gpu_version", metaInfo.getGpuVersion());
        return parameters;
    }

    /**
     * 打点
     *
     * @param eventName 打点事件
     * @param params    参数键值对
     */
    public void record(String eventName, Map<String, String> params) {
        HeLog.d(TAG + ">>>>>>>>>>>>>>> dc " + eventName + " begin >>>>>>>>>>>>>>>");
        if (TextUtils.isEmpty(dcAppId)) {
            HeLog.e(TAG + "dcAppId is null, dc exit...");
            return;
        }
        // A non-empty caller map is used and changed in place, since event_id and the common
        // fields are added to it. A null or empty map is swapped for a new HashMap, so an empty
        // caller map stays untouched.
        Map<String, String> parameters = params;
        if (parameters == null || parameters.size() == 0) {
            parameters = new HashMap<String, String>();
        }

        // 登录打点(login_type=0)或无login_type参数时，设置登录状态
        if ("app_lifecycle".equals(eventName)
                && parameters != null && parameters.size() > 0
                && parameters.containsKey("load_step")) {
            if ("200".equals(parameters.get("load_step"))) {
                if ((parameters.containsKey("login_type") && "0".equals(parameters.get("login_type")))
                        || !parameters.containsKey("login_type")) {
                    GspMetaHive.getInstance().setLogin(true);
                }
            }
        }

        // Set before commonDc, so pushData can log event_id when the event also goes into
        // noIdQuene.
        parameters.put("event_id", eventName);
        parameters = commonDc(eventName, parameters);
        sdkDc(parameters);
        HeLog.d(TAG + "<<<<<<<<<<<<<<<< dc " + eventName + " end <<<<<<<<<<<<<<<<");
    }

    /**
     * GSP Heartbeat DC
     */
    public void dcHeartbeat(long onlineTime) {
        // The zero check comes before the clamp, so only an explicit 0 restarts the heartbeat
        // clock. A negative value is reported as 0 without resetting it.
        if (onlineTime == 0L) {
            heartbeatStartTime = System.currentTimeMillis();
        }
        if (onlineTime < 0) {
            onlineTime = 0L;
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put("online_time", String.valueOf(onlineTime));
        // Routes to DcOverSea.dcRecord when DcOverSea.gameDcAppID is set; otherwise the event goes
        // through this agent's record.
        if (TextUtils.isEmpty(DcOverSea.gameDcAppID)) {
            record("game_heartbeat", parameters);
        } else {
            DcOverSea.dcRecord("game_heartbeat", parameters);
        }
    }

    /**
     * GSP LifeCycle DC
     */
    public void dcLifeCycle(int opt, int step) {
        // opt fills login_type for step 200 and logout_type for step 300. For example,
        // dcLifeCycle(1, 300) from setBecameBackground gives load_step "300" and logout_type "1".
        // Step 1 also adds sdk_version from the assets key when present. Other steps, such as -1
        // and -2 from the init methods, carry only load_step.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("load_step", step + "");
        if (step == 200) {
            parameters.put("login_type", opt + "");
        } else if (step == 300) {
            parameters.put("logout_type", opt + "");
        } else if (step == 1) {
            String sdkVersion = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, "sdk_plugin_id");
            if (!TextUtils.isEmpty(sdkVersion)) {
                parameters.put("sdk_version", sdkVersion);
            }
        }

        if (TextUtils.isEmpty(DcOverSea.gameDcAppID)) {
            record("app_lifecycle", parameters);
        } else {
            DcOverSea.dcRecord("app_lifecycle", parameters);
        }
    }

    /**
     * GSP PUSH DC
     */
    public void dcPush(String step, String msg) {
        HeLog.d(TAG+ " dcPush  push_step : " + step);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("push_step", step);
        parameters.put("push_result", msg);
        // Records through the BasicEnvironment agent, not through this.
        GspDcAgent.getInstance().record("game_push", parameters);
    }


    /**
     * Builds a one-off JSON snapshot of base fields and returns it as a string without queueing
     * it. Unlike commonDc, udid here is the Android ID whatever the server node or consent state.
     * On JSONException the trace is printed and the object built so far is still returned.
     */
    public String getDcBaseInfo() {
        // The US format uses a dot for decimals and commas for grouping, so 1234.5 is formatted as
        // "1,234.5".
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        JSONObject object = new JSONObject();
        try {
            object.put("appid", dcAppId);
            object.put("game_version", metaInfo.getGameVersion());
            object.put("user_platform", dcPlatform);
            object.put("client_time", metaInfo.getClientTime());
            object.put("time_zone", metaInfo.getTimeZone() + "");
            object.put("udid", metaInfo.getAndroidId());
            object.put("user_location", metaInfo.getUserLocation());
            object.put("dcsession_id", metaInfo.getSessionUuid());
            object.put("dcseq_id", metaInfo.getSeq_id());
            object.put("usersession_id", metaInfo.getUsersessionId());
            object.put("ip", metaInfo.getIp());
            object.put("game_versioncode", metaInfo.getGameVersionCode());
            object.put("package_name", metaInfo.getPackageName());
            object.put("proxyPort", metaInfo.getProxyPort());
            object.put("proxyHost", metaInfo.getProxyHost());
            object.put("availRAMSize", numberFormat.format(metaInfo.getAvailRAMSize()));
            object.put("totalRAMSize", numberFormat.format(metaInfo.getTotalRAMSize()));
            object.put("availROMSize", numberFormat.format(metaInfo.getAvailROMSize()));
            object.put("totalROMSize", numberFormat.format(metaInfo.getTotalROMSize()));

            object.put("simulator", metaInfo.isSimulator() + "");
            object.put("device_model", metaInfo.getDeviceModel());
            object.put("device_brand", metaInfo.getDeviceBrand());
            object.put("gpu_vendor", metaInfo.getGpuVendor());
            object.put("cup_abi", metaInfo.getCupAbi());
            object.put("os_version", metaInfo.getOsVersion());

            object.put("oaid", metaInfo.getOaid());

            object.put("google_aid", metaInfo.getGaid());
            object.put("android_id", metaInfo.getAndroidId());

            object.put("network_type", metaInfo.getNetworkType().toUpperCase());

            String sub_platform = metaInfo.getApkCommentSubPlatform();
            object.put("sub_platform", TextUtils.isEmpty(sub_platform) ? "" : sub_platform);
            String channel_id = metaInfo.getApkCommentChannelId();
            object.put("channel_id", TextUtils.isEmpty(channel_id) ? "" : channel_id);

            String userLocation = metaInfo.getUserLocation();
            String language = metaInfo.getLang();
            // Chinese is split by location: "zh" with "CN" gives "zh_hans", "zh" with any other
            // location gives "zh_hant", and other languages pass through unchanged.
            if (language.equals("zh")) {
                if (userLocation.equals("CN")) {
                    object.put("lang", "zh_hans");
                } else {
                    object.put("lang", "zh_hant");
                }
            } else {
                object.put("lang", language);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * GSP SDK_PAYMENT DC
     */
    public void dcPayemnt(String message, String step, String code, String orderId, String payType) {
        // Payment events share fixed category values and are told apart by pay_step and pay_code.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category", "hei");
        parameters.put("sub_category", "payment");
        parameters.put("pay_message", message);
        parameters.put("pay_step", step);
        parameters.put("pay_code", code);
        parameters.put("pay_type", payType);
        parameters.put("order_id", orderId);
        GspDcAgent.getInstance().record("sdk_payment", parameters);
    }

    /**
     * GSP SDK_LOGIN DC
     */
    public void dcLogin(String channelName, String step, String code, String message, String channelUserId, boolean isBind) {
        // Uses op_seq 1 when the caller gives no sequence.
        dcLogin(channelName, step, code, message, channelUserId, isBind, 1);
    }

    public void dcLogin(String channelName, String step, String code, String message, String channelUserId, boolean isBind, int opSeq) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category", "hei_login");
        parameters.put("is_bind_account", isBind + "");
        parameters.put("channel_name", channelName);
        parameters.put("op_step", step);
        parameters.put("op_result", code);
        parameters.put("op_message", message);
        parameters.put("channel_uid", channelUserId);
        parameters.put("op_seq", opSeq + "");
        GspDcAgent.getInstance().record("sdk_login", parameters);
    }

    public void dcBind(String channelName, String bindChannelName, String channelUid, String bindChannelUid, String step, String message, String result) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category", "hei_bind");
        parameters.put("channel_name", channelName);
        parameters.put("channel_uid", channelUid);
        parameters.put("bind_channel_name", bindChannelName);
        parameters.put("bind_channel_uid", bindChannelUid);
        parameters.put("op_step", step);
        parameters.put("op_message", message);
        parameters.put("op_result", result);
        // Bind, logout and user-info events all go out under the sdk_login event name and are told
        // apart by their category value.
        GspDcAgent.getInstance().record("sdk_login", parameters);
    }

    public void dcShare(Map<String, String> parameters) {
        // The caller's map is passed to record, which adds event_id and the common fields to it.
        GspDcAgent.getInstance().record("sdk_share", parameters);
    }

    public void dcUserInfo(Map<String, String> parameters) {
        GspDcAgent.getInstance().record("sdk_login", parameters);
    }

    /**
     * GSP SDK_LOGOUT DC
     */
    public void dcLogout(String channelName, String step, String message, String code) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category", "hei_logout");
        parameters.put("channel_name", channelName);
        parameters.put("op_step", step);
        parameters.put("op_message", message);
        parameters.put("op_result", code);
        GspDcAgent.getInstance().record("sdk_login", parameters);
    }

    public void dcLvlUp(String level, String gspId) {
        // The new level is stored before recording, so the lvl_up event's user_level field already
        // holds the new value.
        metaHive.setGameLevel(level);
        String level_before = HeSharedPreferences.getString(app, "he_user_level_" + gspId);
        HeLog.d(TAG + " level_before : " + level_before + "  level: " + level);
        // An event is sent only when both the new level and the stored level for this gspId are
        // non-empty, not "0", and different. For example, stored "5" and new "6" record lvl_up
        // with user_level_before "5". The first call for a gspId stores the level without
        // recording an event.
        if (!TextUtils.isEmpty(level) && !"0".equals(level) && !TextUtils.isEmpty(level_before) && !"0".equals(level_before)) {
            if (!level.equals(level_before)) {
                Map<String, String> params = new HashMap<>();
                params.put("user_level_before", level_before);
                GspDcAgent.getInstance().record("lvl_up", params);
            }
        }
        // Stored whether or not an event was sent, so the next call compares against this level.
        HeSharedPreferences.put(app, "he_user_level_" + gspId, level);
    }

    /**
     * 广告追踪点上报
     */
    public void dcDelayedAdAttr() {
        // Posts to the main thread's looper and runs dcAdAttr after 5000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dcAdAttr();
            }
        }, 5 * 1000);
    }

    public void dcAdAttr() {
        // The flag is written before recording and is never cleared here, so adv_attr is recorded
        // at most once while the stored flag stays true. ad_channel is Base64-encoded and left out
        // when empty.
        if (!HeSharedPreferences.getBoolean(app, "adv_attr")) {
            HeLog.d(TAG + "广告追踪点上报");
            HeSharedPreferences.put(app, "adv_attr", true);
            Map<String, String> parameters = new HashMap<>();
            if (!TextUtils.isEmpty(metaInfo.getAdChannel())) {
                parameters.put("ad_channel", StringUtils.base64EncodeToString(metaInfo.getAdChannel()));
            }
            GspDcAgent.getInstance().record("adv_attr", parameters);
        } else {
            HeLog.d(TAG + "广告追踪点上报已完成，忽略本次上报");
        }
    }

    /**
     * "1" means consent and any other value means rejection; agreePrivacy must not be null,
     * because equals is called on it. On consent, device and user info are set up before
     * privacyAgreed turns true, so device_auth step 1 carries the IDs. Only consent writes the
     * agreePrivacyPolicy preference.
     */
    public void setConsent(String agreePrivacy) {
        HeLog.d(TAG + "用户协议状态：" + agreePrivacy);
        Map<String, String> map = new HashMap<>();
        if (agreePrivacy.equals("1")) {
            GspMetaInfo.getInstance().initDeviceId();
            HeSharedPreferences.put(app, "agreePrivacyPolicy", true);
            metaInfo.initMetaUserInfo();
            DcConst.privacyAgreed = true;
            map.put("auth_step", "1");
            GspDcAgent.getInstance().record("device_auth", map);
        } else {
            DcConst.privacyAgreed = false;
            map.put("auth_step", "2");
            GspDcAgent.getInstance().record("device_auth", map);
        }
    }

    /**
     * On consent with autoRecord, onSetConsent runs one second later on the main thread and
     * records device_auth step 1. Without autoRecord it runs at once and records nothing, only
     * calling the listener. The ad tracking event is scheduled five seconds later in both consent
     * cases. listener must not be null.
     */
    public void setConsent(boolean agreePrivacy, boolean autoRecord, DcAuthListener listener) {
        HeLog.d(TAG + "用户协议状态：" + agreePrivacy);
        Map<String, String> map = new HashMap<>();
        if (agreePrivacy) {
            if (autoRecord) {
                //延迟一秒打点
                new Handler(Looper.getMainLooper()).postDelayed(() -> onSetConsent(autoRecord, listener, map, "device_auth"), 1000);
            } else {
                onSetConsent(autoRecord, listener, map, "device_auth");
            }
            //发送广告追踪点，延迟5s发送
            dcDelayedAdAttr();
        } else {
            // On rejection, privacyAgreed is false before device_auth step 2 is recorded, so that
            // event goes out without the consent-only fields.
            DcConst.privacyAgreed = false;
            map.put("auth_step", "2");
            GspDcAgent.getInstance().record("device_auth", map);
            listener.onReceived(0, "user reject");
        }
    }

    /**
     * Static, so it reaches the agent's metaInfo through getInstance. The listener receives code 1
     * and an empty message whether or not an event was recorded.
     */
    private static void onSetConsent(boolean autoRecord, DcAuthListener listener, Map<String, String> map, String eventName) {
        // The device and user info is set up before privacyAgreed becomes true, so the device_auth
        // event recorded next already carries the IDs.
        GspDcAgent.getInstance().metaInfo.initMetaUserInfo();
        GspMetaInfo.getInstance().initDeviceId();
        DcConst.privacyAgreed = true;
        if (autoRecord) {
            map.put("auth_step", "1");
            GspDcAgent.getInstance().record(eventName, map);
        }
        listener.onReceived(1, "");
    }

    /**
     * Does nothing while no server URL is set. Step 300 is recorded before the heartbeat and flush
     * timers are cancelled, and backgroundTime marks when this happened.
     */
    public void setBecameBackground() {
        if (TextUtils.isEmpty(metaInfo.getDcServerNodeUrl())) {
            return;
        }
        dcLifeCycle(1, 300);
        backgroundTime = System.currentTimeMillis();
        heartbeatTaskManager.cancel();
        queueFlushTaskManager.cancel();
    }

    public void setBecameForeground() {
        if (TextUtils.isEmpty(metaInfo.getDcServerNodeUrl())) {
            return;
        }

        // No step 200 event is sent on the first foreground after construction, because
        // backgroundTime is still 0. After more than 15 minutes (900,000 ms) in the background, a
        // new user session id is set before the event, so the event carries the new id.
        if (backgroundTime != 0) {
            if (System.currentTimeMillis() - backgroundTime > 15 * 60 * 1000) {
                metaInfo.setUsersessionId();
            }
            dcLifeCycle(1, 200);
        }

        // The heartbeat clock is reset, so the first heartbeat after resuming does not count time
        // spent in the background.
        heartbeatStartTime = System.currentTimeMillis();
        heartbeatTaskManager.schdule();
        queueFlushTaskManager.schdule();
    }


    public void initDcSDK(String dcHost) {
        // A non-empty gsp_dc_host asset value overrides the dcHost argument.
        String dcHostTest = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, "gsp_dc_host");
        if (!TextUtils.isEmpty(dcHostTest)) {
            dcHost = dcHostTest;
        }
        metaInfo.setDcUrl(dcHost);
        HeLog.d(TAG + "当前打点使用自定义Host，Host地址为：" + (TextUtils.isEmpty(dcHost) ? GspMetaInfo.getInstance().getDcServerNodeUrl() : dcHost));
        // Step 1 sets loadTime for later lifecycle intervals. dcHeartbeat(0) then resets the
        // heartbeat clock and records online_time 0.
        dcLifeCycle(0, 1);
        dcHeartbeat(0);

        if (DateUtils.isTimeRange1()) {
            dcLifeCycle(2, 300);
        }
    }

    /**
     * Uses an empty host unless the gsp_dc_host asset is set, and records lifecycle step -1.
     * Unlike initDcSDK(String), it records no step 1 and no heartbeat, so loadTime is not set.
     */
    public void initDcSDK() {
        String dcHost = "";
        String dcHostTest = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, "gsp_dc_host");
        if (!TextUtils.isEmpty(dcHostTest)) {
            dcHost = dcHostTest;
        }
        metaInfo.setDcUrl(dcHost);
        HeLog.d(TAG + "当前是默认初始化 sdk 的，Host地址为：" + GspMetaInfo.getInstance().getDcServerNodeUrl());
        dcLifeCycle(0, -1);
    }

    /**
     * Same as initDcSDK() except that it records lifecycle step -2.
     */
    public void initDcSDK2() {
        String dcHost = "";
        String dcHostTest = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, "gsp_dc_host");
        if (!TextUtils.isEmpty(dcHostTest)) {
            dcHost = dcHostTest;
        }
        metaInfo.setDcUrl(dcHost);
        HeLog.d(TAG + "当前是默认初始化 sdk 的，Host地址为：" + GspMetaInfo.getInstance().getDcServerNodeUrl());
        dcLifeCycle(0, -2);
    }
}
