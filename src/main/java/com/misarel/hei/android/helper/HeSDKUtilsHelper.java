/*
 * Collects assorted SDK helpers behind a lazily created singleton: reading deep-link query
 * parameters from the launching intent, opening system and notification settings, switching the
 * launcher icon through activity aliases, restarting the app, a delayed permission callback, and
 * phone number formatting. Icon switching runs in two steps: switchIcon only checks the requested
 * name against the alias map and saves it under "gsp_switch_icon", and setSwitchIcon later reads
 * that saved name and enables the matching alias while disabling the others. Each alias lookup
 * goes through getIconMap, which reads the map from an asset file and always adds the default
 * alias with the value "default".
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.utils.AssetsUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.common.SdkClient;
import com.misarel.hei.core.R;

import java.util.HashMap;
import java.util.Map;

public class HeSDKUtilsHelper {

    private static final String TAG = "[HeSDKUtils] ";

    /**
     * Created on the first getInstance call and then kept in this static field for the rest of the
     * process.
     */
    private static HeSDKUtilsHelper instance;

    private HeSDKUtilsHelper() {
    }

    public static HeSDKUtilsHelper getInstance() {
        if (null == instance) {
            instance = new HeSDKUtilsHelper();
        }
        return instance;
    }

    /**
     * Reads the data URI of the activity's launch intent and, when it has a non-empty query,
     * parses that query into a map handed to HeSDKBuilder.setQuary. For example,
     * "request_dc=1&x=2" gives {request_dc=1, x=2} and also stores he_request_dc = true in
     * preferences.
     */
    public void getDateFormIntent(Activity activity) {
        Intent intent = activity.getIntent();
        if (null != intent) {
            Uri intentData = intent.getData();
            if (null != intentData) {
                String dataString = intent.getDataString();
                String scheme = intentData.getScheme();
                String host = intentData.getHost();
                String query = intentData.getQuery();
                HeLog.d("dataString = " + dataString + " | scheme = " + scheme + " | host = " + host + " | query = " + query);

                try {
                    if (!TextUtils.isEmpty(query)) {
                        String kvs[] = null;
                        Map<String, String> queryMap = new HashMap<>();
                        // Each pair splits at its first '=', so "a=b=c" gives key "a" and value
                        // "b=c", and a repeated key keeps its last value. A pair with no '=' is
                        // a key with an empty value.
                        kvs = query.split("&");
                        for (int i = 0; i < kvs.length; i++) {
                            String pair = kvs[i];
                            int separator = pair.indexOf("=");
                            String key = separator < 0 ? pair : pair.substring(0, separator);
                            String value = separator < 0 ? "" : pair.substring(separator + 1);
                            queryMap.put(key, value);
                        }
                        // The map goes to the builder before the request_dc check, so the builder
                        // still gets it if the preferences write below fails.
                        HeSDKBuilder.getInstance().setQuary(queryMap);
                        if (queryMap.containsKey("request_dc")) {
                            String value = queryMap.get("request_dc");
                            // Only the exact string "1" sets the flag; "true" or "01" leave it
                            // alone, and nothing here ever resets it to false.
                            if (!TextUtils.isEmpty(value) && "1".equals(value)) {
                                HeLog.d(TAG + "当前打点使用http请求");
                                HeSharedPreferences.put(activity, "he_request_dc", true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when the system haptic feedback setting is nonzero; a missing setting or any
     * other error yields false.
     */
    public boolean isHapticFeedbackEnabled(Activity activity) {
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Starts the screen for a settings action string such as Settings.ACTION_WIFI_SETTINGS; a null
     * activity or empty action does nothing, and a failed start is not caught here.
     */
    public void openSystemSettings(Activity activity, String settingAction) {
        if (activity != null && !TextUtils.isEmpty(settingAction)) {
            Intent intent = new Intent(settingAction);
            activity.startActivity(intent);
        }
    }

    /**
     * Tries the app notification settings screen first and, if that start throws, falls back to
     * the app details screen; a failure of the fallback is silently ignored.
     */
    public void openNotificationSetting(Context context) {
        try {
            Intent intent = new Intent();
            // NEW_TASK is needed because the context may not be an activity, and starting an
            // activity from a non-activity context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Android O and later take the platform's package extra, while older releases get the
            // "app_package" and "app_uid" extras instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Validates and saves the requested icon name but does not change any component state;
     * setSwitchIcon applies it. A "start" event is always sent first, even for a null activity.
     * Each later outcome sends its own status to dcSwitchIcon and shows a toast built from
     * he_switch_icon_toast with the app name and a success or failure word.
     */
    public boolean switchIcon(Activity activity, String iconName) {
        HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName, "start");
        if (activity == null) {
            return false;
        }
        if (TextUtils.isEmpty(iconName)) {
            HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName, "iconName is empty");
            Toast.makeText(activity, String.format(RRUtils.stringTo(activity, R.string.he_switch_icon_toast), SysUtils.getAppName(activity), RRUtils.stringTo(activity, R.string.he_txt_failed)), Toast.LENGTH_SHORT).show();
            return false;
        }
        // A null map means the asset is missing or parses to nothing; with dispatchEvent true,
        // getIconMap reports the parse case itself.
        Map<String, String> iconMap = getIconMap(activity, iconName, "com.misarel.switchicon.IconAliaDefault", true);
        if (iconMap == null) {
            HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName, "config parse error");
            Toast.makeText(activity, String.format(RRUtils.stringTo(activity, R.string.he_switch_icon_toast), SysUtils.getAppName(activity), RRUtils.stringTo(activity, R.string.he_txt_failed)), Toast.LENGTH_SHORT).show();
            return false;
        }
        // "default" always passes this check because getIconMap adds it, so switchIcon(activity,
        // "default") succeeds.
        if (iconMap.containsValue(iconName)) {
            HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName, "success");
            HeSharedPreferences.put(activity, "gsp_switch_icon", iconName);
            Toast.makeText(activity, String.format(RRUtils.stringTo(activity, R.string.he_switch_icon_toast), SysUtils.getAppName(activity), RRUtils.stringTo(activity, R.string.he_txt_successfully)), Toast.LENGTH_SHORT).show();
            return true;
        } else {
            HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName, "iconName not exist");
            Toast.makeText(activity, String.format(RRUtils.stringTo(activity, R.string.he_switch_icon_toast), SysUtils.getAppName(activity), RRUtils.stringTo(activity, R.string.he_txt_failed)), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Applies the saved icon name. It returns early when no name is saved or when
     * checkIconAliasIsAlive finds the alias, and otherwise rebuilds every alias state. With the
     * map {A:"red", B:"blue", Default:"default"} and "blue" saved, B is enabled while A and
     * Default are disabled.
     */
    public void setSwitchIcon(Activity activity) {
        if (activity == null) {
            return;
        }
        String iconName = HeSharedPreferences.getString(activity, "gsp_switch_icon", "");
        if (TextUtils.isEmpty(iconName)) {
            HeLog.d(TAG + "setSwitchIcon iconName is empty");
            return;
        }
        if (checkIconAliasIsAlive(activity, iconName)) {
            HeLog.d(TAG + "setSwitchIcon iconName: " + iconName + " is already set");
            return;
        }
        boolean found = false;
        try {
            Map<String, String> iconMap = getIconMap(activity, iconName, "com.misarel.switchicon.IconAliaDefault", false);
            if (iconMap == null) {
                return;
            }
            if (iconMap.containsValue(iconName)) {
                for (String iconAliaName : iconMap.keySet()) {
                    String aliasIconName = iconMap.get(iconAliaName);
                    // A JSON null value is skipped, so that alias keeps whatever state it had.
                    if (aliasIconName == null) {
                        continue;
                    }
                    int state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    if (iconName.equals(aliasIconName)) {
                        state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                        found = true;
                    }
                    setComponentEnabledSetting(activity, iconAliaName, state, iconName);
                }
                String errorMsg = found ? "success" : "iconName not exist";
                HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName, errorMsg);
            } else {
                setDefaultIcon(activity);
                HeLog.e(TAG + "iconName:" + iconName + "not exist");
            }
        } catch (Exception e) {
            HeLog.e(TAG + "switchIcon error: " + iconName + " " + e.getMessage());
            setDefaultIcon(activity);
            HeLog.e(TAG + "setSwitchIcon error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Parses the asset into a map from alias class name to icon name and returns null when the
     * text is empty or parses to a null or empty map. iconName is used only for the analytic
     * event, which is sent only when dispatchEvent is true.
     */
    private static Map<String, String> getIconMap(Activity activity, String iconName, String defaultIconAliaName, boolean dispatchEvent) {
        String gspChangeIconInfoJson = AssetsUtils.readText(activity, "gsp_switch_icon.json");
        if (TextUtils.isEmpty(gspChangeIconInfoJson)) {
            HeLog.d(TAG + "setSwitchIcon gspChangeIconInfoJson is empty");
            return null;
        }
        Map<String, String> iconMap = JsonUtils.fromJson(gspChangeIconInfoJson, new TypeToken<Map<String, String>>() {
        }.getType());

        if (iconMap == null || iconMap.isEmpty()) {
            if (dispatchEvent) {
                HeSDKAnalyticHelper.getInstance().dcSwitchIcon(iconName, "config parse error");
            }
            HeLog.d(TAG + "setSwitchIcon iconMap is empty");
            return null;
        }

        // Overwrites any JSON entry for the default alias, so that alias always maps to "default".
        iconMap.put(defaultIconAliaName, "default");
        return iconMap;
    }

    /**
     * Enables every alias whose value is "default" and disables the rest. Passing the value as
     * iconName makes the enable step save "default" as the chosen icon.
     */
    private static void setDefaultIcon(Activity activity) {
        Map<String, String> iconMap = getIconMap(activity, "default", "com.misarel.switchicon.IconAliaDefault", false);
        if (iconMap == null) {
            return;
        }
        for (String iconAliaName : iconMap.keySet()) {
            String aliasIconName = iconMap.get(iconAliaName);
            if (aliasIconName == null) {
                continue;
            }
            int state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            if (aliasIconName.equals("default")) {
                state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            }
            setComponentEnabledSetting(activity, iconAliaName, state, aliasIconName);
        }
    }

    /**
     * DONT_KILL_APP keeps the process running while the launcher updates. Enabling an alias also
     * records iconName as the saved choice, so setSwitchIcon treats it as current.
     */
    public static void setComponentEnabledSetting(Activity activity, String iconAliaName, int state, String iconName) {
        ComponentName component = new ComponentName(activity, iconAliaName);
        PackageManager pm = activity.getPackageManager();
        pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            HeSharedPreferences.put(activity, "gsp_switch_icon", iconName);
        }
    }

    /**
     * Only the first alias mapped to iconName, in map iteration order, is looked up. Empty input,
     * a missing config, no matching value or a failed lookup all yield false.
     */
    public boolean checkIconAliasIsAlive(Activity activity, String iconName) {
        if (activity == null || TextUtils.isEmpty(iconName)) {
            return false;
        }
        try {
            Map<String, String> iconMap = getIconMap(activity, iconName, "com.misarel.switchicon.IconAliaDefault", false);
            if (iconMap == null) {
                return false;
            }
            for (String iconAliaName : iconMap.keySet()) {
                String aliasIconName = iconMap.get(iconAliaName);
                if (aliasIconName == null) {
                    continue;
                }
                if (aliasIconName.equals(iconName)) {
                    // Throws if the alias component does not exist
                    ComponentName component = new ComponentName(activity, iconAliaName);
                    PackageManager pm = activity.getPackageManager();
                    pm.getActivityInfo(component, PackageManager.GET_META_DATA);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 重启App
     *
     * @param activity
     */
    public void restartApplication(Activity activity) {
        // CLEAR_TOP with NEW_TASK starts the launcher activity in a fresh task, and System.exit(0)
        // then ends the current process right after the start request.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        System.exit(0);
    }

    /**
     * Waits 500 ms on the main thread. If a permission result is still awaited and a callback is
     * registered, it reports result 0 with an empty message. The flag is cleared before the call,
     * so a repeated run delivers nothing.
     */
    public void replenishCallback() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (HeSDKBuilder.getInstance().isAwaitingPermissionResult() && SdkClient.sdkCallback != null) {
                    HeSDKBuilder.getInstance().setAwaitingPermissionResult(false);
                    SdkClient.sdkCallback.onRequestPermissionResult(0, "");
                }
            }
        },500);

    }
    

    /**
     * With a '-', returns everything after the first one: "86-13800000000" gives "13800000000" and
     * "123-" gives "". Otherwise a leading "86" is stripped only when the length is 12 or more, so
     * "8613812345678" becomes "13812345678" while an 11-digit "86…" number is kept. Null or empty
     * input is returned unchanged.
     */
    public static String removeCountryCode(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return mobile;
        }
        
        if (mobile.contains("-")) {
            String[] parts = mobile.split("-", 2);
            return parts[1];
        }
        
        if (mobile.length() > 2 
                && mobile.startsWith("86") 
                && mobile.length() >= 12) {
                mobile = mobile.substring(2);
        }
        
        return mobile;
    }
    

    /**
     * Keeps the first 3 and last 4 characters of the local number and replaces the rest with
     * stars, so "13812345678" becomes "138****5678". Local numbers of 7 characters or fewer come
     * back unmasked.
     */
    public static String maskPhoneNumber(String mobile) {
        String localNumber = removeCountryCode(mobile);
        if (localNumber == null || localNumber.length() < 7) {
            return localNumber;
        }
        
        int headEnd = 3;
        int tailStart = localNumber.length() - 4;
        int maskCount = tailStart - headEnd;
        
        // After the length check above, this only happens at exactly 7 characters, where tailStart
        // equals headEnd.
        if (maskCount <= 0) {
            return localNumber;
        }

        StringBuilder mask = new StringBuilder();
        mask.append(localNumber.substring(0, headEnd));
        for (int i = 0; i < maskCount; i++) {
            mask.append("*");
        }
        mask.append(localNumber.substring(tailStart));
        
        return mask.toString();
    }


}
