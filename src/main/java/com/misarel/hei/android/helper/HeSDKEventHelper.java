/*
 * Reports analytics events through HeSDKAnalyticHelper. The retention check stores the first
 * launch's local-midnight seconds in shared preferences. On later calls it turns the gap since
 * then into a day count. For counts 1 to 13 it logs every config entry whose event id matches the
 * derived day_N name, once per id. The other public methods build fixed maps from channel to event
 * name and log them directly, with no once-only guard.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Event堆砌逻辑汇总
 */
public class HeSDKEventHelper {
    private static final String TAG = "[HeSDKEvent] ";

    private HeSDKEventHelper() {
    }

    private static HeSDKEventHelper instance;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static HeSDKEventHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKEventHelper();
        }
        return instance;
    }

    /**
     * 留存事件检查与上报
     *
     * @param activity
     */
    public void onKeepEvent(Activity activity) {
        //1.获取留存事件是否已经初始化
        long keepEventTime = HeSharedPreferences.getLong(activity, "he_keepevent_time");

        //2.获取当前年月日
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, hence the +1. The parts are joined and parsed back so that the time
        // of day is dropped and only local midnight remains.
        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH) + 1;
        int day = calendar.get(calendar.DATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = year + "-" + month + "-" + day;
        try {
            Date midnight = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(midnight);
            // Seconds, not milliseconds. It is local midnight of today divided
            // by 1000, so every launch on the same calendar day gives the same value.
            long todaySeconds = cal.getTimeInMillis() / 1000;
            HeLog.d(TAG + "上次启动时间 ：" + keepEventTime + " 当前时间： " + year + month + day + "   millis: " + todaySeconds);

            //3.判断是否为首次启动游戏并初始化
            if (keepEventTime == 0L) {
                // Only the first launch writes the baseline. Later launches leave it, so every day
                // count is measured from that first day.
                HeSharedPreferences.put(activity, "he_keepevent_time", todaySeconds);
            }

            //4.判断当前触发时机
            ArrayList<HeDcConfigInfo> configInfos = DcConfigManager.getConfigList();
            // 1 day = 86400s
            int result = (int) Math.round((todaySeconds - keepEventTime) / 86400d);
            String days = "";
            // This is the number of days since the stored baseline, rounded because a daylight-
            // saving change makes a day 23 or 25 hours long. Days 1 to 13 map to day_2 through
            // day_14. For example, 172800 s apart gives 2 and day_3. When
            // keepEventTime is 0 it stays 0 in this variable, so result is very large and nothing
            // fires on that launch.
            if (result > 0 && result < 14) {
                days = "day_" + (result + 1);
            }
            // An empty days string means the count fell outside 1 to 13, so nothing is looked up
            // in the config list.
            if (!TextUtils.isEmpty(days)) {
                HeLog.d(TAG + "命中留存事件 ：" + days);
                // Every config entry whose id matches is passed on. If several share the id, only
                // the first one logs, because the once-only flag is keyed by the id alone.
                for (int i = 0; i < configInfos.size(); i++) {
                    HeDcConfigInfo heDcConfigInfo = configInfos.get(i);
                    String eventId = heDcConfigInfo.getEventId();
                    if (days.equals(eventId)) {
                        HeLog.d(TAG + "HeDcConfigInfo: " + heDcConfigInfo.toString());
                        onEventUpdate(activity, heDcConfigInfo.getNetworkMap(), eventId);
                    }
                }
            } else {
                HeLog.d(TAG + "当前不在上报时机内 ：" + result);
            }
        } catch (Exception e) {
            // A parse failure lands here before the baseline write, so the check ends with no
            // baseline stored and no event logged.
            e.printStackTrace();
        }
    }


    /**
     * 留存事件上报，每个事件只上报一次
     */

    private void onEventUpdate(Activity activity, Map<String, String> networkMap, String id) {
        // The flag is keyed by the raw event id, such as day_3, so each retention day logs at most
        // once while the stored preferences last. It is set only after logEvent returns.
        boolean isUpdated = HeSharedPreferences.getBoolean(activity, id);
        if (!isUpdated) {
            HeSDKAnalyticHelper.getInstance().logEvent(activity, networkMap, null);
            HeSharedPreferences.put(activity, id, true);
        } else {
            HeLog.d(TAG + "留存事件已上报，本次不再上报");
        }
    }


    /**
     * 购买行为事件上报
     */

    public void onPurchaseEventUpdate(Activity activity, String price, String currency) {
        HeLog.d(TAG + "onPurchaseEventUpdate ： " + currency + "  " + price);
        // Price and currency form the event parameters, while the second map names the event per
        // channel; both channels use "purchase".
        Map<String, String> event = new HashMap<>();
        event.put("price", price);
        event.put("currency", currency);
        Map<String, String> channelEvents = new HashMap<>();
        channelEvents.put("firebase", "purchase");
        channelEvents.put("applog", "purchase");
        HeSDKAnalyticHelper.getInstance().logEvent(activity, channelEvents, event);
    }

    /**
     * 注册事件上报
     *
     * @param activity
     */
    public void onRegisterEventUpdate(Activity activity) {
        HeLog.d(TAG + "onRegisterEventUpdate");
        Map<String, String> event = new HashMap<>();
        // Registration uses different names on the two channels. The tutorial, login and launch
        // methods below send a firebase name only, with no parameters.
        event.put("firebase", "Registration");
        event.put("applog", "register");
        HeSDKAnalyticHelper.getInstance().logEvent(activity, event, null);
    }


    /**
     * "新手引导完成" 事件
     *
     * @param activity
     */
    public void onTutorialFinishEventUpdate(Activity activity) {
        HeLog.d(TAG + "onTutorialFinishEventUpdate");
        Map<String, String> event = new HashMap<>();
        event.put("firebase", "tutorialfinish");
        HeSDKAnalyticHelper.getInstance().logEvent(activity, event, null);
    }

    /**
     * "玩家登录触发"
     *
     * @param activity
     */
    public void onLoginEventUpdate(Activity activity) {
        HeLog.d(TAG + "onLoginEventUpdate");
        Map<String, String> event = new HashMap<>();
        event.put("firebase", "login");
        HeSDKAnalyticHelper.getInstance().logEvent(activity, event, null);
    }

    /**
     * "启动事件上报"
     *
     * @param activity
     */
    public void onLaunchEventUpdate(Activity activity) {
        HeLog.d(TAG + "onLaunchEventUpdate");
        Map<String, String> event = new HashMap<>();
        event.put("firebase", "launch");
        HeSDKAnalyticHelper.getInstance().logEvent(activity, event, null);
    }
}
