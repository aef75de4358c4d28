package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * description: 统一分析事件上报 辅助类
 */
public class HeSDKAnalyticHelper {

    private static final String TAG = "[HeSDKAnalytic] ";
    private static GspDcAgent dcAgent;
    private static HeSDKAnalyticHelper instance;

    /**
     * dcAgent is fetched only when the helper is first created; initDcSDK2 and record skip the
     * agent while it is null.
     */
    public static HeSDKAnalyticHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKAnalyticHelper();
            dcAgent = GspDcAgent.getInstance();
        }
        return instance;
    }


    /**
     * <pre>
     * 功能描述
     * 统一上报接口，通过多个渠道一起上报
     *
     * @param channelEvents 渠道与事件名的对应map
     * @param values        需要带入event的参数
     * </pre>
     */
    public void logEvent(final Activity activity, Map<String, String> channelEvents, Map<String, String> values) {

        // Two passes over the map: the first only logs each pair, the second dispatches. A null or
        // empty map sends nothing.
        if (channelEvents != null) {
            for (Map.Entry<String, String> entry : channelEvents.entrySet()) {
                HeLog.d(TAG + "onEvent call ..." + entry.getKey() + ("  ") + entry.getValue());
            }
        }

        if (channelEvents != null && channelEvents.size() > 0) {

            for (Map.Entry<String, String> entry : channelEvents.entrySet()) {
                String channelCode = entry.getKey();
                String eventName = entry.getValue();

                ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
                if (channelAdapter != null) {
                    AnalyticAdapterBase analyticAdapter = channelAdapter.getAnalyticAdapter();
                    if (analyticAdapter != null) {
                        // Every channel receives the same values map, which is null when
                        // compileDc's config entry does not want the dc fields.
                        analyticAdapter.onEvent(activity, eventName, values);
                    } else {
                        HeLog.d(TAG + "analyticAdapter null ...");

                    }

                } else {
                    HeLog.d(TAG + "channelAdapter null ...");
                }
            }
        }
    }


    /**
     * <pre>
     * 功能描述
     *  用于上报充值状态dc数据
     *
     * @param payCode   充值错误码
     * @param payStep   游戏所处步骤
     * @param orderId   订单号
     * @param errorCode 错误信息
     * @param goodsId   商品id
     * </pre>
     */
    public void dcPaymentStatus(HeiErrorCode payCode, String payStep, String orderId, String errorCode, String goodsId) {
        // Zero interTime and loadDuration stand for no timing; pay_type falls back to the
        // builder's pay channel name and retry_query to false.
        dcPayment(payCode, payStep, orderId, errorCode, goodsId, 0L, 0L);
    }

    /**
     * <pre>
     * 功能描述
     * 用于上报充值状态dc数据
     *
     * @param payCode 充值错误码
     * @param payStep 游戏所处步骤
     * @param orderId 订单号
     * @param errorCode 错误信息
     * @param goodsId 商品id
     * @param payType   游戏充值类型
     * @param isRetry   游戏充值查询失败的时候，是否发起了重试
     * </pre>
     */
    public void dcPaymentStatus(HeiErrorCode payCode, String payStep, String orderId, String errorCode, String goodsId,
                                String payType, boolean isRetry) {
        // Same zero timings, but the caller supplies the pay type and retry flag.
        dcPayment(payCode, payStep, orderId, errorCode, goodsId, payType, isRetry, 0L, 0L);
    }


    /**
     * <pre>
     * 功能描述
     * 用于上报充值dc数据
     *
     * @param payCode 充值错误码
     * @param payStep 游戏所处步骤
     * @param orderId 订单号
     * @param errorCode 错误信息
     * @param goodsId 商品id
     * @param interTime   起始时间
     * @param loadDuration 耗时
     * </pre>
     */
    public void dcPayment(HeiErrorCode payCode, String payStep, String orderId, String errorCode, String goodsId,
                          long interTime, long loadDuration) {
        dcPayment(payCode, payStep, orderId, errorCode, goodsId,
                HeSDKBuilder.getInstance().getPayChannelName(), false, interTime, loadDuration);
    }


    /**
     * <pre>
     * 功能描述
     * 用于上报充值dc数据，dc未初始化成功时不上报
     *
     * @param payCode 充值错误码
     * @param payStep 游戏所处步骤
     * @param orderId 订单号
     * @param errorCode 错误信息
     * @param goodsId 商品id
     * @param payType   游戏充值类型
     * @param isRetry   游戏充值查询失败的时候，是否发起了重试
     * @param interTime   起始时间
     * @param loadDuration 耗时
     * </pre>
     */
    public void dcPayment(HeiErrorCode payCode, String payStep, String orderId, String errorCode, String goodsId,
                          String payType, boolean isRetry, long interTime, long loadDuration) {
        // Only payment records are gated on dc init; when this returns, compileDc forwarding is
        // skipped too. Other dc methods record regardless.
        if (!HeSDKBuilder.getInstance().isInitDcSuccess()) return;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("category", "hei");
        hashMap.put("sub_category", "payment");
        hashMap.put("pay_message", errorCode);
        hashMap.put("pay_step", payStep);
        // payCode must not be null.
        hashMap.put("pay_code", payCode.getValue() + "");
        hashMap.put("pay_type", payType);
        hashMap.put("order_id", orderId);
        hashMap.put("goods_id", goodsId);
        hashMap.put("retry_query", isRetry + "");
        hashMap.put("inter_time", "" + interTime);
        hashMap.put("load_duration_all", "" + loadDuration);
        record("sdk_payment", hashMap);
    }


    /**
     * 功能描述
     *  用于上报游戏等级提升dc数据
     *
     * @param level 用户现在处于的等级
     * @param gameProgress 游戏进度
     */
    public void dcLvlUp(String level, String gameProgress) {
        // Level-ups go to the agent directly rather than through record, so compileDc below is the
        // only forwarding, under ac type lvl_up.
        GspDcAgent.getInstance().dcLvlUp(level, gameProgress);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_level", level);
        compileDc("lvl_up", hashMap);
    }

    /**
     * <pre>
     * 功能描述
     * 用于上报游戏登录dc数据
     *
     * @param category          登录类型
     * @param channelName       渠道名字
     * @param subChannelName    子渠道名字
     * @param opStep            操作步骤
     * @param opMessage         操作信息
     * @param opResult          操作结果
     * @param channelUid        渠道内的uid
     * @param isBind            是否为绑定操作
     * @param opSeq             操作序列
     * </pre>
     */
    public void dcLogin(DcLoginCategory category, String channelName, String subChannelName, String opStep, String opMessage,
                        String opResult, String channelUid, boolean isBind, int opSeq) {

        // Zero interTime and loadDuration stand for no timing.
        dcLogin(category, channelName, subChannelName, opStep, opMessage, opResult, channelUid, isBind, opSeq, 0L, 0L);

    }


    /**
     * 功能描述
     *  用于上报游戏登录dc数据
     *
     * @param category 登录类型
     * @param channelName   渠道名字
     * @param subChannelName 子渠道名字
     * @param opStep 操作步骤
     * @param opMessage 操作信息
     * @param opResult 操作结果
     * @param channelUid    渠道内的uid
     * @param isBind 是否为绑定操作
     * @param opSeq 操作序列
     * @param interTime 起始时间
     * @param loadDuration 耗时
     */
    public void dcLogin(DcLoginCategory category, String channelName, String subChannelName, String opStep, String opMessage,
                        String opResult, String channelUid, boolean isBind, int opSeq, long interTime, long loadDuration) {
        HashMap<String, String> hashMap = new HashMap<>();
        // category must not be null.
        hashMap.put("category", category.getCategory());
        hashMap.put("is_bind_account", isBind + "");
        hashMap.put("channel_name", channelName);
        hashMap.put("sub_channel_name", subChannelName);
        hashMap.put("op_step", opStep);
        hashMap.put("op_message", opMessage);
        hashMap.put("op_result", opResult);
        hashMap.put("channel_uid", channelUid);
        hashMap.put("op_seq", opSeq + "");
        hashMap.put("inter_time", "" + interTime);
        hashMap.put("load_duration_all", "" + loadDuration);
        record("sdk_login", hashMap);
    }

    /**
     * 上报登录dc数据，不带 inter_time 与 load_duration_all 字段
     */
    public void dcLoginWithoutTiming(DcLoginCategory category, String channelName, String subChannelName, String opStep,
                         String opMessage, String opResult, String channelUid, boolean isBind, int opSeq) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("category", category.getCategory());
        hashMap.put("is_bind_account", isBind + "");
        hashMap.put("channel_name", channelName);
        hashMap.put("sub_channel_name", subChannelName);
        hashMap.put("op_step", opStep);
        hashMap.put("op_message", opMessage);
        hashMap.put("op_result", opResult);
        hashMap.put("channel_uid", channelUid);
        hashMap.put("op_seq", opSeq + "");
        record("sdk_login", hashMap);
    }


    /**
     * <pre>
     * 功能描述
     * 登出的dc上报数据
     *
     * @param channelName  渠道名字
     * @param opStep       操作步骤
     * @param opMessage    操作信息
     * @param opResult     操作结果
     * </pre>
     */
    public void dcLogout(String channelName, String opStep, String opMessage, String opResult) {


        HashMap<String, String> hashMap = new HashMap<>();
        // Logout, anti-addiction, bind, login and user info all share ac type sdk_login and are
        // told apart by their fields, mostly category.
        hashMap.put("category", "hei_logout");
        hashMap.put("channel_name", channelName);
        hashMap.put("op_step", opStep);
        hashMap.put("op_message", opMessage);
        hashMap.put("op_result", opResult);
        record("sdk_login", hashMap);
    }


    /**
     * <pre>
     * 功能描述
     * 用于上报游戏登录的用户数据
     *
     * @param userInfoMap 用户数据
     * </pre>
     */
    public void dcUserInfo(HashMap<String, String> userInfoMap) {
        // No category is added, so compileDc can match this only on keys the caller supplied.
        record("sdk_login", userInfoMap);
    }


    /**
     * 功能描述
     *
     * 防沉迷认证步骤dc上报
     *
     * @param opStep       操作步骤
     * @param opMessage    操作信息
     */
    public void dcAnit(String opStep, String opMessage) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("category", "hei_anti");
        hashMap.put("op_step", opStep);
        hashMap.put("op_message", opMessage);

        record("sdk_login", hashMap);
    }


    /**
     * <pre>
     * 功能描述
     * 用于上报游戏绑定dc数据
     *
     * @param channelName  渠道名字
     * @param bindChannelName  绑定的渠道名字
     * @param channelUid      渠道内的uid
     * @param bindChannelUid  绑定的渠道内的uid
     * @param opStep  操作步骤
     * @param opMessage 操作信息
     * @param opResult 操作结果
     * @param interTime   起始时间
     * @param loadDuration 耗时
     * </pre>
     */
    public void dcBind(String channelName, String bindChannelName, String channelUid, String bindChannelUid, String opStep,
                       String opMessage, String opResult, long interTime, long loadDuration) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("category", "hei_bind");
        hashMap.put("channel_name", channelName);
        hashMap.put("channel_uid", channelUid);
        hashMap.put("bind_channel_name", bindChannelName);
        hashMap.put("bind_channel_uid", bindChannelUid);
        hashMap.put("op_step", opStep);
        hashMap.put("op_message", opMessage);
        hashMap.put("op_result", opResult);
        hashMap.put("inter_time", "" + interTime);
        hashMap.put("load_duration_all", "" + loadDuration);
        record("sdk_login", hashMap);

    }

    public void dcBind(String channelName, String bindChannelName, String channelUid, String bindChannelUid, String opStep,
                       String opMessage, String opResult) {
        // Zero interTime and loadDuration stand for no timing.
        dcBind(channelName, bindChannelName, channelUid, bindChannelUid, opStep, opMessage, opResult, 0L, 0L);
    }

    /**
     * <pre>
     * 功能描述
     * 用于上报分享dc数据
     *
     * @param sdkShareMap 分享参数
     * </pre>
     */
    public void dcShare(HashMap<String, String> sdkShareMap) {
        record("sdk_share", sdkShareMap);
    }

    /**
     * resultObj must not be null; absent push fields are recorded as empty strings, since
     * optString returns "" for missing keys.
     */
    public void dcPush(String pushStep, JSONObject resultObj) {

        HeLog.d(TAG + " dcPush  push_step : " + pushStep);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("push_step", pushStep);
        hashMap.put("push_result", resultObj.toString());

        hashMap.put("sdk_server_push_body", resultObj.optString("sdk_server_push_body"));
        hashMap.put("sdk_server_push_title", resultObj.optString("sdk_server_push_title"));
        hashMap.put("sdk_server_push_id", resultObj.optString("sdk_server_push_id"));

        record("game_push", hashMap);

    }

    /**
     * 功能描述
     *  用于记录推送相关请求的操作
     *
     * @param pushStep  推送步骤
     * @param pushResult  结果
     * @param channelName 渠道名字
     * @param interTime   起始时间
     * @param loadDuration 耗时
     */
    public void dcPushRequest(String pushStep, String pushResult, String channelName, long interTime, long loadDuration) {

        HeLog.d(TAG + " dcPushRequest  push_step : " + pushStep);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("push_step", pushStep);
        hashMap.put("push_result", pushResult);

        hashMap.put("channel_name", channelName);
        hashMap.put("inter_time", "" + interTime);
        hashMap.put("load_duration_all", "" + loadDuration);
        record("game_push", hashMap);

    }


    public void dcSwitchIcon(String iconName, String iconResult) {

        HeLog.d(TAG + " dcSwitchIcon  iconName : " + iconName);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("icon_name", iconName);
        hashMap.put("category", "icon");
        hashMap.put("icon_result", iconResult);

        record("sdk_server", hashMap);
    }


    /**
     * Does nothing until getInstance has run once and fetched an agent.
     */
    public void initDcSDK2() {
        if (dcAgent != null) {
            dcAgent.initDcSDK2();
        }
    }

    /**
     * compileDc runs before the agent record, so third-party forwarding still happens when dcAgent
     * is null.
     */
    public void record(String acType, HashMap<String, String> hashMap) {
        HeLog.d(TAG + "ac_type : " + acType);

        // 用于 GP 打点来触发第三方运营事件
        compileDc(acType, hashMap);
        if (dcAgent != null) {
            dcAgent.record(acType, hashMap);
        }
    }


    /**
     * <pre>
     * 功能描述
     * 根据配置文件，将命中的DC上报转发到第三方分析库
     *
     * 注意事项
     * 仅在 googleplay 渠道下生效；配置为去重的事件只转发一次
     * </pre>
     *
     * @param acType  ac类型
     * @param hashMap 需要带入event的参数
     */
    private void compileDc(final String acType, HashMap<String, String> hashMap) {
        // getChannelName must not be null; on any channel other than googleplay nothing is
        // forwarded.
        if (!HeSDKBuilder.getInstance().getChannelName().equals("googleplay")) return;
        // The ac type set is only a first filter; each config entry's field match below still
        // decides.
        boolean has = DcConfigManager.getAcTypeSet().contains(acType);
        HeLog.d(TAG + "当前事件： " + acType + " 命中配置文件： " + has);
        if (has) {
            ArrayList<HeDcConfigInfo> configList = DcConfigManager.getConfigList();
            // Several entries may match one record; each is forwarded on its own.
            for (int i = 0; i < configList.size(); i++) {
                HeDcConfigInfo configInfo = configList.get(i);
                HeLog.d(TAG + "事件info: " + configInfo.toString());
                Map<String, String> fieldMap = configInfo.getFieldMap();
                if (mapContains(hashMap, fieldMap)) {
                    // An entry with an empty fieldMap is never forwarded, even though mapContains
                    // accepts an empty map.
                    if (fieldMap != null && fieldMap.size() != 0) {
                        String eventId = configInfo.getEventId();
                        boolean isDistinct = configInfo.isDistinct();
                        // The flag is stored under the event id, so entries sharing an id share
                        // one flag.
                        boolean alreadySent = HeSharedPreferences.getBoolean(HeSDKBuilder.getInstance().getApplication(), eventId);
                        HeLog.d(TAG + "本次 " + eventId + "  是否去重：" + isDistinct + "  是否存在本地TAG：" + alreadySent);
                        if (!isDistinct || !alreadySent) {
                            if (isDistinct) {
                                // The flag is written before the event is sent, so a distinct
                                // event counts as sent even if no channel adapter takes it.
                                HeSharedPreferences.put(HeSDKBuilder.getInstance().getApplication(), eventId, true);
                            }
                            boolean eventExtra = configInfo.isEventExtra();
                            HashMap<String, String> channelEvents = configInfo.getNetworkMap();
                            //判断是否需要该dc参数
                            logEvent(HeSDKBuilder.getInstance().getActivity(), channelEvents, eventExtra ? hashMap : null);
                        } else {
                            HeLog.d(TAG + "本次事件eventid需去重处理： " + acType);
                        }
                    }
                }
            }

        }
    }

    /**
     * 判断 last 中的每个键值对是否都出现在 first 中
     */
    private boolean mapContains(Map<String, String> first, Map<String, String> last) {

        // Each pair of last must be in first with an equal value, e.g. first {a=1, b=2} and last
        // {b=2} match, last {b=20} does not. An empty last returns true.
        int count = 0;
        for (Map.Entry<String, String> lastEntry : last.entrySet()) {
            if (Objects.equals(first.get(lastEntry.getKey()), lastEntry.getValue())) {
                count++;
            }
        }
        return last.size() == count;
    }


    /**
     * <pre>
     * 功能描述
     * 用于上报一些server信息数据
     *
     * @param opStep       操作步骤
     * @param opMessage    操作信息
     * @param startTime    操作的起始时间  如果没有起始时间  上传0
     * @return long  返回当前点时间戳
     * </pre>
     */
    public long dcServer(String opStep, String opMessage, long startTime) {

        long currentTime = System.currentTimeMillis();
        long loadDuration = 0L;
        // A startTime of 0 or below records a duration of 0; e.g. startTime 1000 and now 1500
        // gives 500.
        if (startTime > 0) {
            loadDuration = currentTime - startTime;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("op_step", opStep);
        hashMap.put("op_message", opMessage);
        hashMap.put("inter_time", "" + currentTime);
        hashMap.put("load_duration_all", "" + loadDuration);

        record("sdk_server", hashMap);

        // Passing the returned value as the next call's startTime measures the gap between steps.
        return currentTime;
    }


    /**
     * <pre>
     * 功能描述
     * 分析SDK初始化DC上报
     *
     * @param channelCode 渠道名字
     * </pre>
     */
    public void dcAdInit(String channelCode) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("op_step", "analytics_init");
        hashMap.put("channel_name", channelCode);
        record("sdk_server", hashMap);

    }


    /**
     * Called once per server-sent custom event, alongside the analytics SDK report.
     */
    public void dcAdAddiction(String channelCode, String eventName) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("origin_event", eventName);
        hashMap.put("op_step", "analytics_addiction");
        hashMap.put("channel_name", channelCode);
        record("sdk_server", hashMap);

    }

    /**
     * 功能描述
     * 用于登录时上报的类型
     */
    public enum DcLoginCategory {
        LOGIN("hei_login"),
        SWITCH("hei_switch"),
        BIND("hei_bind");

        private final String category;

        DcLoginCategory(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        public String getLowerCaseCategory() {
            return category.toLowerCase();
        }

        /**
         * Compares against the lower-cased category and is case-sensitive on the input; an unknown
         * or null code falls back to LOGIN.
         */
        public static DcLoginCategory get(String lowercaseCode) {
            for (DcLoginCategory dcLoginCategory : values()) {
                if (Objects.equals(dcLoginCategory.getLowerCaseCategory(), lowercaseCode)) {
                    return dcLoginCategory;
                }
            }
            return LOGIN;
        }

        /**
         * Matches the constant name ignoring case, e.g. "switch" gives SWITCH; unknown names fall
         * back to LOGIN. nameOfCategory must not be null.
         */
        public static DcLoginCategory getByName(String nameOfCategory) {
            for (DcLoginCategory dcLoginCategory : values()) {
                if (nameOfCategory.equalsIgnoreCase(dcLoginCategory.name())) {
                    return dcLoginCategory;
                }
            }
            return LOGIN;
        }
    }


}
