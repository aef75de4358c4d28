/*
 * Connects the channel's push adapter to the game. register asks the adapter for a token, keeps it
 * in a static field and sends it to the push server with the user id given to setAlias.
 * Notification callbacks and intent readers turn payloads into a JSONObject, store the payload on
 * HeSDKBuilder, record an analytics step and pass the text to the listener. Analytics steps go
 * through dcPush and dcPushRequest, which queue into cachedEvents until analytics init succeeds;
 * dcCachedPush replays that queue. register must run first, because setAlias and setTopic return
 * early while channelName is empty.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKPushCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.function.PushAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKNotifyListener;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.ThreadPoolUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.push.HeSDKPushSeverHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推动动态营销处理类
 */
public class HeSDKPushHelper {
    private static final String TAG = "[HeSDKPush] ";
    /**
     * Both values are static and empty until setAlias and the token callback fill them. Each path
     * resends both to the server. If the token arrives first, it is sent with an empty user id and
     * setAlias later resends it with the id. If setAlias comes first, registerGts stops on the
     * empty token.
     */
    private static String heGameUserId = "";
    private static String hePushToken = "";
    /**
     * The listener is static, so the latest setNotifyListener call replaces any earlier one.
     */
    private static HeSDKNotifyListener _listener;
    /**
     * Analytics events queued while analytics init is not done. dcPush and dcPushRequest append to
     * it, and dcCachedPush reads it.
     */
    private static final JSONArray cachedEvents = new JSONArray();

    /**
     * Set only by register. It stays empty until then, which setAlias and setTopic check.
     */
    private String channelName = "";

    private HeSDKPushHelper() {
    }

    private static HeSDKPushHelper instance;

    public static HeSDKPushHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKPushHelper();
        }
        return instance;
    }


    public void setNotifyListener(HeSDKNotifyListener listener) {
        HeLog.d(TAG + " setAccountListener, call ...");
        _listener = listener;
    }


    /**
     * 注册推送
     *
     * @param context
     */
    public void register(Context context) {
        channelName = HeSDKBuilder.getInstance().getChannelName();
        String dcPlatform = HeSDKBuilder.getInstance().getDcPlatform();
        //获取渠道对应的能力类
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        HeLog.d(TAG + "  开始注册token : " + channelName);
        if (channelAdapterBase != null) {
            PushAdapterBase pushAdapter = channelAdapterBase.getPushAdapter();
            if (pushAdapter != null) {
                // The callback ignores the result code and stores whatever token it gets, then
                // forwards it to registerGts.
                pushAdapter.register(context, new HeSDKResultCallback() {
                    @Override
                    public void onResult(com.misarel.hei.adapter.constants.ResultCode code, String notificationToken) {
                        //获取token
                        HeLog.d(TAG + "  notificationToken : " + notificationToken);
                        hePushToken = notificationToken;
                        //注册token到服务端
                        registerGts(context, heGameUserId, hePushToken, channelAdapterBase.getChannelName());
                    }

                });

                // The notification callback is attached right after the token request is made,
                // without waiting for the token.
                pushAdapter.handleNotification(channelName, dcPlatform, channelSDKPushCallback);
            }
        }
    }

    /**
     * 开始接收通知
     **/
    private final ChannelSDKPushCallback channelSDKPushCallback = new ChannelSDKPushCallback() {
        @Override
        public void onNotificationMessageArrived(Map<String, String> quary) {
            HeLog.d(TAG + "  handleNotification onNotificationMessageArrived ");
            // The cast requires the adapter to pass a HashMap at runtime.
            HeSDKBuilder.getInstance().setQuary((HashMap) quary);
            JSONObject message = getMsgFromMap(quary);
            //接收到透传的时机打点
            dcPush("app_foreground", message);
        }

        @Override
        public void onNotificationMessageClicked(Map<String, String> quary) {
            HeLog.d(TAG + "  handleNotification onNotificationMessageClicked ");
            //打开应用以及应用服务端下发的自定义行为
            String url = quary.get("he-tag");
            // A click is reported and forwarded only when a listener is set and the he-tag entry
            // is non-empty; otherwise it is dropped without an analytics step.
            if (_listener != null && !TextUtils.isEmpty(url)) {
                HeSDKBuilder.getInstance().setQuary((HashMap) quary);
                JSONObject message = getMsgFromMap(quary);
                //收到点击消息的时机进行打点
                dcPush("user_click", message);
                _listener.onMessageReceived(message == null ? "" : message.toString());
            }
        }

    };

    /**
     * Receive message from intent
     */
    public void getNewIntentData(Intent intent) {
        HeLog.d(TAG + "  getNewIntentData ");
        JSONObject message = getMsgFromIntent(intent);
        // Only intents carrying sdk_server_push_id are treated as push clicks; any other extras
        // are ignored.
        if (message != null && message.length() > 0 && message.has("sdk_server_push_id")) {
            HeSDKBuilder.getInstance().setQuary(jsonObjectToHashMap(message));
            //收到点击消息的时机进行打点
            dcPush("user_click", message);
            if (_listener != null) {
                _listener.onMessageReceived(message.toString());
            }
        }
    }

    public void getLaunchIntent(Activity activity) {
        HeLog.d(TAG + "  getLaunchIntent ");
        JSONObject message = getMsgFromIntent(activity.getIntent());
        if (message != null && message.length() > 0 && message.has("sdk_server_push_id")) {
            //收到点击消息的时机进行打点
            dcPush("user_click", message);
            HeSDKBuilder.getInstance().setQuary(jsonObjectToHashMap(message));
            if (_listener != null) {
                _listener.onMessageReceived(message.toString());
            }
        }
    }

    /**
     * 设置推送别名，并重新注册token到服务端
     *
     * @param context
     * @param userId
     */
    public void setAlias(Context context, String userId) {
        HeLog.d(TAG + " setAlias 渠道推送开关 : " + userId);
        // An empty channelName means register has not run, so no adapter is looked up.
        if (TextUtils.isEmpty(channelName)) {
            return;
        }
        //获取渠道对应的能力类
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapterBase != null && channelAdapterBase.getPushAdapter() != null) {
            PushAdapterBase pushAdapter = channelAdapterBase.getPushAdapter();
            pushAdapter.setAlias(context, userId);
            // The alias is kept only when an adapter with push support exists, and it is then
            // resent together with the current token.
            heGameUserId = userId;
            //注册token到服务端
            getInstance().registerGts(context, heGameUserId, hePushToken, channelAdapterBase.getChannelName());
        }
    }

    /**
     * 注册消息通道
     *
     * @param context
     * @param topics
     */
    public void setTopic(Context context, Set<String> topics) {

        HeLog.d(TAG + " setTags 渠道推送开关");
        if (null == topics || topics.size() == 0) {
            HeLog.d(TAG + "  topics null");
            return;
        }
        if (TextUtils.isEmpty(channelName)) {
            return;
        }
        // notification_topics holds a JSON array of topics from earlier runs. They are removed
        // from the caller's own set, so that set is changed. For example, passing {a, b} with
        // ["a"] stored leaves only b to register.
        String topics_str = HeSharedPreferences.getString(context, "notification_topics");
        try {
            if (!(TextUtils.isEmpty(topics_str))) {
                JSONArray topics_array = new JSONArray(topics_str);
                for (int i = 0; i < topics_array.length(); i++) {
                    topics.remove(topics_array.getString(i));
                }
            }
            if (null == topics || topics.size() == 0) {
                HeLog.d(TAG + "  Already registered Topics for GtsPush service Last started");
                return;
            }
            //获取渠道对应的能力类
            ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
            if (channelAdapterBase != null) {
                String storedToken = HeSharedPreferences.getString(context, "notification_token");
                String storedUserId = HeSharedPreferences.getString(context, "notification_userId");
                // Only the stored user id is checked. A missing stored token does not stop the
                // server call.
                if (TextUtils.isEmpty(storedUserId)) {
                    HeLog.d(TAG + "  Token 还未成功注册，请稍后重新尝试设置推动订阅");
                    return;
                }
                //注册消息topic
                HeSDKPushSeverHelper.getInstance().regPushTopic(context, HeSDKBuilder.getInstance().getAppId(), storedUserId, storedToken, channelName, topics);
                PushAdapterBase pushAdapter = channelAdapterBase.getPushAdapter();
                pushAdapter.setTags(context, topics);
            }

        } catch (JSONException e) {
            // Only JSON parse errors of the stored topic list are caught here.
            HeLog.e(TAG, "注册推送订阅异常", e);
        }
    }

    /**
     * 返回当前的 Push 开关的状态
     *
     * @return
     */
    public boolean isNotificationEnabled(Context context) {
        // If the system check throws, the default of false is returned.
        boolean isEnabled = false;
        try {
            NotificationManagerCompat notificationManagerCompat =
                    NotificationManagerCompat.from(context);
            isEnabled = notificationManagerCompat.areNotificationsEnabled();
            return isEnabled;
        } catch (Exception e) {
            e.printStackTrace();
            return isEnabled;
        }
    }

    /**
     * 用于注册token到Gts
     *
     * @param token
     */
    public void registerGts(final Context context, final String userId, final String token, final String channelName) {
        // An empty token makes no request and records no analytics step.
        if (TextUtils.isEmpty(token)) {
            HeLog.d(TAG + "  registerGts failed : token is null");
            return;
        }
        // The before step returns its timestamp, and the after step passes it back as startTime, so
        // the report carries elapsed milliseconds. For example, sent at 1000 and answered at 1350
        // gives 350. The before step sends the token in the push_result slot, with push_token empty.
        final long requestTime = dcPushRequest(DcStep.REGISTER.getBefore(), token, "", channelName, 0L);
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The server call runs on a pool thread. On success the after step reports an
                // empty result, otherwise the server message, and the token moves to the
                // push_token slot.
                HeSDKPushSeverHelper.getInstance().regPushToken(context,
                        HeSDKBuilder.getInstance().getAppId(),
                        userId, token, channelName, new HeSDKNetCallback() {
                            @Override
                            public void onResult(HeSDKNetCallback.ResultCode code, String msg) {
                                dcPushRequest(DcStep.REGISTER.getAfter(), (code == HeSDKNetCallback.ResultCode.SUCCESS ? "" : msg), token, channelName, requestTime);
                            }
                        });
            }
        });
    }


    /**
     * Get Push message from Map
     *
     * @param quary
     * @return
     */
    private JSONObject getMsgFromMap(Map<String, String> quary) {
        // Null or empty input gives null. Otherwise he-tag is removed from the caller's map
        // itself, and every remaining entry is copied as a string key.
        if (quary == null || quary.size() == 0) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        quary.remove("he-tag");
        Iterator iterator = quary.entrySet().iterator();
        Map.Entry next = null;
        while (iterator.hasNext()) {
            next = (Map.Entry) iterator.next();
            HeLog.d(TAG + "  getMsgFromMap Key = " + next.getKey() + ", Value = " + next.getValue());
            try {
                jsonObject.put(String.valueOf(next.getKey()), next.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HeLog.d(TAG + "  getMsgFromMap : " + jsonObject.toString());
        return jsonObject;
    }

    /**
     * Get Push message from Intent
     *
     * @param intent
     * @return
     */
    private JSONObject getMsgFromIntent(Intent intent) {
        // Never returns null: no extras give an empty object. The profile extra is skipped. A
        // JSONException ends the loop and returns the keys added so far.
        JSONObject jsonObject = new JSONObject();
        Bundle bundleExtra = intent.getExtras();
        if (null != bundleExtra) {
            Set keySet = bundleExtra.keySet();
            try {
                for (Object key : keySet) {
                    Object value = bundleExtra.get((String) key);
                    if ("profile".equals(key)) {
                        continue;
                    }
                    jsonObject.put((String) key, value);
                }
                HeLog.d(TAG + "  getMsgFromIntent   getBundleExtra : " + jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


    /**
     * 不会调用服务端的事件打点保底
     */

    public void dcPush(String step, JSONObject push_result) {
        try {

            // Before analytics init, the event is queued for dcCachedPush instead of being sent. Any
            // failure is only printed.
            if (HeSDKBuilder.getInstance().isInitDcSuccess()) {
                HeSDKAnalyticHelper.getInstance().dcPush(step, push_result);
            } else {
                HeLog.d(TAG + " Push打点时 SDK尚未初始化，缓存打点数据");
                JSONObject jo = new JSONObject();
                jo.put("push_step", step);
                jo.put("push_result", push_result);
                // The payload is stored as a JSONObject here, unlike the string fields written by
                // dcPushRequest; dcCachedPush relies on that difference.
                cachedEvents.put(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK极加载前缓存数据回执
     */

    public void dcCachedPush(Context context) {
        try {
            if (cachedEvents != null && cachedEvents.length() != 0) {
                // One outer try wraps the loop, so an exception on any entry ends the replay of
                // all entries after it.
                for (int i = 0; i < cachedEvents.length(); i++) {
                    // Entries from dcPushRequest (the ones with inter_time) hold plain text and
                    // replay as requests. Entries from dcPush hold push_result as a JSONObject.
                    // optString turns it into JSON text, which is parsed back before replay.
                    JSONObject jsonObject = cachedEvents.optJSONObject(i);
                    String pushStep = jsonObject.optString("push_step");
                    if (jsonObject.has("inter_time")) {
                        // inter_time and load_duration_all were stored as text; optLong parses
                        // them back to numbers. The stored push_token is not replayed.
                        HeSDKAnalyticHelper.getInstance().dcPushRequest(pushStep, jsonObject.optString("push_result"),
                                jsonObject.optString("channel_name"), jsonObject.optLong("inter_time"), jsonObject.optLong("load_duration_all"));
                        continue;
                    }
                    String pushResult = jsonObject.optString("push_result");
                    JSONObject json = new JSONObject(pushResult);
                    HeSDKAnalyticHelper.getInstance().dcPush(pushStep, json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务端事件的打点保底
     */
    public long dcPushRequest(String step, String push_result, String push_token, String channel_name, long startTime) {
        // startTime is a start timestamp from an earlier call, not a length. A value of 0 reports
        // 0. The current time is returned for use as that start.
        long time = System.currentTimeMillis();
        long durationTime = 0L;
        if (startTime > 0) durationTime = time - startTime;
        try {
            if (HeSDKBuilder.getInstance().isInitDcSuccess()) {
                HeSDKAnalyticHelper.getInstance().dcPushRequest(step, push_result, channel_name, time, durationTime);
            } else {
                HeLog.d(TAG + " Push打点时 SDK尚未初始化，缓存打点数据");
                JSONObject jo = new JSONObject();
                jo.put("push_step", step);
                jo.put("push_token", push_token);
                jo.put("push_result", push_result);
                jo.put("channel_name", channel_name);
                // Both times are stored as text through string concatenation.
                jo.put("inter_time", time + "");
                jo.put("load_duration_all", durationTime + "");
                cachedEvents.put(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The send time is returned whether the step was sent or queued, so a queued before step
        // still gives its after step a start.
        return time;
    }


    /**
     * Every value becomes text through optString, so a nested object or array becomes its JSON
     * text. Order follows the JSONObject's key iterator.
     */
    public static HashMap<String, String> jsonObjectToHashMap(JSONObject quary) {
        HashMap<String, String> data = new HashMap<String, String>();
        Iterator it = quary.keys();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            String value = quary.optString(key);
            data.put(key, value);
        }
        return data;
    }
}
