/*
 * Groups device features behind one helper: vibration, battery readings and a battery observer,
 * CPU thermal data from PowerManager and sysfs, network and headset watching, NFC tag reading, and
 * a single location fix. Asynchronous results go through report to the static _listener as a code,
 * a method name and data. Code 1 means success or connected and 0 otherwise, and structured data
 * is a JSON string. The observer fields belong to the instance, so remove and cancel calls must
 * use the instance that registered. Each register call first undoes the previous one.
 */
package com.misarel.hei.android.helper;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.utils.NetworkUtils;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.func.devices.HeBatteryChangeListener;
import com.misarel.hei.android.permissions.HePermissions;
import com.misarel.hei.android.permissions.OnPermission;
import com.misarel.hei.android.utils.HeLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 设备与页面能力处理类。WebActivity 通过反射新建本类并调用 processWebTag，所以需要公开的无参构造，
 * 结果监听也是静态的。
 */
public class HeSDKHardwareHelper {
    private static final String TAG = "[HeSDKHardware] ";

    /**
     * Created lazily. Objects made with the public constructor share _listener but not this
     * instance's observer fields.
     */
    private static HeSDKHardwareHelper instance;
    /**
     * Static, so every instance, including ones built by reflection, reports to the listener set
     * last.
     */
    private static HeSDKResultListener _listener;

    public HeSDKHardwareHelper() {
    }

    public static HeSDKHardwareHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKHardwareHelper();
        }
        return instance;
    }

    public void setResultListener(HeSDKResultListener listener) {
        _listener = listener;
    }

    /**
     * Web页面状态：0 SDK关闭按钮关闭，1 web发给sdk的消息（msg 为消息的 query），2 web自己关闭
     */
    public void processWebTag(int code, String msg) {
        HeLog.d(TAG + "processWebTag code : " + code + " msg : " + msg);
        if (_listener != null) {
            // Web page events are reported under the method name openweb, and the page-state code
            // is passed on unchanged.
            _listener.onMessageReceived(code, "openweb", msg);
        }
    }

    /**
     * Common exit for asynchronous results. Without a listener, they are only logged.
     */
    private void report(int code, String method, String data) {
        HeLog.d(TAG + method + " " + code + " " + data);
        if (_listener != null) {
            _listener.onMessageReceived(code, method, data);
        }
    }

    // ---------------------------------------------------------------- vibration

    /**
     * Vibrates once for milliseconds; amplitude 1-255 where the vibrator supports it, -1 for the
     * device default.
     */
    public void createOneShot(Context context, long milliseconds, int amplitude) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any amplitude other than DEFAULT_AMPLITUDE (-1) is clamped to 1..255, because
            // createOneShot rejects values outside that range. For example, 0 becomes 1 and 300
            // becomes 255. Without amplitude control, the default is used.
            amplitude = amplitude == VibrationEffect.DEFAULT_AMPLITUDE || !vibrator.hasAmplitudeControl()
                    ? VibrationEffect.DEFAULT_AMPLITUDE : Math.max(1, Math.min(255, amplitude));
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            // Before Android 8 there is no amplitude, only the duration.
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Alternating off/on times in ms (the first is a wait); repeat is the index to loop from, -1
     * plays it once.
     */
    public void createWaveform(Context context, long[] timings, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // repeat is the index to loop from; -1 plays the pattern once. A looping pattern keeps
            // going until vibrateCancel.
            vibrator.vibrate(VibrationEffect.createWaveform(timings, repeat));
        } else {
            vibrator.vibrate(timings, repeat);
        }
    }

    public void vibrateCancel(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Stops any running effect, including a waveform that loops.
            vibrator.cancel();
        }
    }

    // ---------------------------------------------------------------- battery

    private static Intent batteryIntent(Context context) {
        // Passing a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
        // value without leaving a registration. The result is null if that broadcast has not been
        // sent yet.
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Charge in percent, "" when unknown. */
    public String getBatteryLevel(Context context) {
        Intent battery = batteryIntent(context);
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer percent: level 45 on scale 50 gives 45 * 100 / 50 = 90. A missing level, or a
        // scale that is missing or zero, gives an empty string, so there is no division by zero.
        return level < 0 || scale <= 0 ? "" : String.valueOf(level * 100 / scale);
    }

    /** Charging, Discharging, NotCharging, Full or Unknown. */
    public String getBatteryState(Context context) {
        Intent battery = batteryIntent(context);
        // A missing intent or extra becomes -1, which matches no status constant and so returns
        // Unknown.
        switch (battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "NotCharging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
            default:
                return "Unknown";
        }
    }

    /** Battery temperature in degrees Celsius, "" when unknown. */
    public String getBatteryTemperature(Context context) {
        Intent battery = batteryIntent(context);
        // The extra is in tenths of a degree, so 312 gives 31.2. Integer.MIN_VALUE marks a missing
        // value.
        int tenths = battery == null ? Integer.MIN_VALUE : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
        return tenths == Integer.MIN_VALUE ? "" : String.valueOf(tenths / 10f);
    }

    public boolean isBatteryLowPowerMode(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // False when the power service is unavailable.
        return power != null && power.isPowerSaveMode();
    }

    /**
     * Registered on the application context and replaced on each addBatteryObserver call.
     */
    private BroadcastReceiver batteryReceiver;

    /**
     * Reports each battery or power-save change (and the current state at once) as
     * onBatteryChanged(1, level, lowPowerMode, state), in the order of the
     * OnBatteryEntityDidChangeResult event: States, BatteryLevel, IsBatteryLowPowerMode,
     * BatteryState. A second call replaces the first observer.
     */
    public void addBatteryObserver(final Context context, final HeBatteryChangeListener listener) {
        // Removes the earlier receiver first, so repeated calls never leave two registered.
        removeBatteryObserver(context);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // All values are read again instead of being taken from the intent, because a
                // power-save broadcast has no battery extras.
                listener.onBatteryChanged(1, getBatteryLevel(context), isBatteryLowPowerMode(context), getBatteryState(context));
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver fires right after registration; this
        // gives the immediate first report.
        context.getApplicationContext().registerReceiver(batteryReceiver, filter);
    }

    public void removeBatteryObserver(Context context) {
        if (batteryReceiver != null) {
            // unregisterReceiver throws for a receiver it does not know. The null check and the
            // reset let repeated calls return quietly.
            context.getApplicationContext().unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    // ---------------------------------------------------------------- CPU

    private static final String[] THERMAL_STATES = {"none", "light", "moderate", "severe", "critical", "emergency", "shutdown"};

    /** none, light, moderate, severe, critical, emergency or shutdown (Android 10+), else "". */
    public String getCPUThermalState(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // getCurrentThermalStatus exists only from Android 10.
        if (power == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return "";
        }
        int status = power.getCurrentThermalStatus();
        // The THERMAL_STATUS constants run from 0 (none) to 6 (shutdown) in the table's order, so
        // the status indexes it directly. Any other value gives an empty string.
        return status >= 0 && status < THERMAL_STATES.length ? THERMAL_STATES[status] : "";
    }

    /** Temperature of the first CPU thermal zone in degrees Celsius, "" when none is readable. */
    public String getCPUTemperature() {
        // listFiles returns null when the directory is missing or cannot be read.
        File[] zones = new File("/sys/class/thermal").listFiles((dir, name) -> name.startsWith("thermal_zone"));
        if (zones == null) {
            return "";
        }
        for (File zone : zones) {
            // An unreadable type or temp file reads as an empty string, so that zone fails the
            // checks below.
            String type = readLine(new File(zone, "type")).toLowerCase();
            String temp = readLine(new File(zone, "temp"));
            // The first zone that has a CPU, SoC or tsens type and an integer temperature wins.
            // The order is whatever listFiles returns.
            if ((type.contains("cpu") || type.contains("soc") || type.contains("tsens")) && temp.matches("-?\\d+")) {
                // A magnitude of 1000 or more is divided by 1000, so 45000 gives 45.0; smaller
                // values pass through as whole degrees.
                long value = Long.parseLong(temp);
                // most kernels report millidegrees
                return String.valueOf(Math.abs(value) >= 1000 ? value / 1000f : value);
            }
        }
        return "";
    }

    /** JSON array with one {core, cur, min, max} per core, frequencies in kHz (-1 unreadable). */
    public String getCpuFrequencyInfo() {
        JSONArray cores = new JSONArray();
        // Counts upward from cpu0 and stops at the first index that has no directory.
        for (int i = 0; new File("/sys/devices/system/cpu/cpu" + i).exists(); i++) {
            File freq = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq");
            try {
                // An offline core or a missing cpufreq file reads as an empty string, which toLong
                // turns into -1.
                cores.put(new JSONObject().put("core", i)
                        .put("cur", toLong(readLine(new File(freq, "scaling_cur_freq"))))
                        .put("min", toLong(readLine(new File(freq, "cpuinfo_min_freq"))))
                        .put("max", toLong(readLine(new File(freq, "cpuinfo_max_freq")))));
            } catch (Exception ignored) {
                // keys are never null
            }
        }
        return cores.toString();
    }

    private static long toLong(String text) {
        // Only plain digits parse, so a blank or negative value gives -1. A digit string too long
        // for a long throws NumberFormatException; getCpuFrequencyInfo catches it and skips that
        // core.
        return text.matches("\\d+") ? Long.parseLong(text) : -1;
    }

    private static String readLine(File file) {
        // Returns only the first line, trimmed. A missing file or a read error gives an empty
        // string.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- network and headset

    private BroadcastReceiver netChargeReceiver;
    /**
     * Set only on Android 6 and later, where AudioDeviceCallback exists.
     */
    private AudioDeviceCallback headsetCallback;

    /**
     * Watches the network (each change reports (connected ? 1 : 0, "network", WIFI/2G/3G/4G/5G/
     * MOBILE/NONE/UNKNOWN) and keeps GspMetaInfo's network type) and the headset (each change reports (linked ? 1 : 0, "headset",
     * wired/bluetooth/none) and sets HeSDKBaseInfo's headset type: 0 none, 1 wired, 2 bluetooth).
     * cancelNetCharge stops both.
     */
    @SuppressWarnings("deprecation")
    public void registerNetCharge(Activity activity) {
        final Context context = activity.getApplicationContext();
        // Unregisters the earlier receiver and callback before making new ones.
        cancelNetCharge(activity);
        netChargeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The type is read again on each broadcast and stored in GspMetaInfo. Only NONE
                // maps to code 0.
                String type = NetworkUtils.getNetworkType(context);
                GspMetaInfo.getInstance().setNetworkType(type);
                report("NONE".equals(type) ? 0 : 1, "network", type);
            }
        };
        context.registerReceiver(netChargeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            headsetCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    updateHeadset(context);
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    updateHeadset(context);
                }
            };
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).registerAudioDeviceCallback(headsetCallback, null);
            // Sets the starting headset state. Registering the callback also delivers the current
            // devices through onAudioDevicesAdded, and the comparison in updateHeadset keeps that
            // from producing a second report.
            updateHeadset(context);
        }
    }

    public void cancelNetCharge(Activity activity) {
        Context context = activity.getApplicationContext();
        if (netChargeReceiver != null) {
            context.unregisterReceiver(netChargeReceiver);
            netChargeReceiver = null;
        }
        // Non-null only on Android 6 and later, so older versions never reach the
        // AudioDeviceCallback API.
        if (headsetCallback != null) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).unregisterAudioDeviceCallback(headsetCallback);
            headsetCallback = null;
        }
    }

    private void updateHeadset(Context context) {
        // Wired takes priority: Bluetooth sets 2 only when no wired device has set 1. A wired
        // headset plus A2DP gives 1 in either order.
        int type = 0;
        for (AudioDeviceInfo device : ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    type = 1;
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    type = type == 1 ? 1 : 2;
                    break;
                default:
                    break;
            }
        }
        // Reports only when the type changes, so add or remove events for outputs such as the
        // speaker stay silent.
        if (type != HeSDKBaseInfo.getInstance().getHeadSetType()) {
            HeSDKBaseInfo.getInstance().setHeadSetType(type);
            // The type 0, 1 or 2 indexes the names array directly.
            report(type == 0 ? 0 : 1, "headset", new String[]{"none", "wired", "bluetooth"}[type]);
        }
    }

    // ---------------------------------------------------------------- NFC and GPS

    /**
     * Waits for an NFC tag and reports (1, "nfc", JSON) with completionApi, data, tagId (hex),
     * techList and the tag's NDEF records (ndef, as text); (0, "nfc", JSON with message) when the
     * device has no NFC or it is off.
     */
    public void processNfcInfo(final Activity activity, String completionApi, String data) {
        // Shared by the early failure report and the tag callback. completionApi and data are
        // echoed back in every result.
        final JSONObject info = new JSONObject();
        try {
            info.put("completionApi", completionApi).put("data", data);
            final NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
            if (nfc == null || !nfc.isEnabled()) {
                // put returns the same object, so the message is added and serialized in one
                // expression.
                report(0, "nfc", info.put("message", nfc == null ? "nfc not supported" : "nfc disabled").toString());
                return;
            }
            // The reader callback runs off the UI thread, so the final report is posted back with
            // runOnUiThread.
            nfc.enableReaderMode(activity, tag -> {
                // Reader mode is turned off at the first tag, so each call gives exactly one
                // report.
                nfc.disableReaderMode(activity);
                try {
                    StringBuilder id = new StringBuilder();
                    for (byte b : tag.getId()) {
                        // Each id byte becomes two uppercase hex digits; bytes 0x04 0xA1 give
                        // 04A1.
                        id.append(String.format("%02X", b));
                    }
                    JSONArray records = new JSONArray();
                    Ndef ndef = Ndef.get(tag);
                    // Uses the NDEF message read when the tag was found, so no connect is needed.
                    // A tag without NDEF leaves ndef as an empty array.
                    NdefMessage message = ndef == null ? null : ndef.getCachedNdefMessage();
                    if (message != null) {
                        for (NdefRecord record : message.getRecords()) {
                            // The whole payload is decoded, including any prefix bytes a record
                            // type puts before its content.
                            records.put(new String(record.getPayload(), StandardCharsets.UTF_8));
                        }
                    }
                    info.put("tagId", id.toString()).put("techList", new JSONArray(tag.getTechList())).put("ndef", records);
                } catch (Exception e) {
                    // Even after an error here, code 1 is reported with whatever fields were
                    // already filled.
                    HeLog.e(TAG, "nfc tag", e);
                }
                activity.runOnUiThread(() -> report(1, "nfc", info.toString()));
            }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
                    | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE, null);
        } catch (Exception e) {
            // Only failures before reader mode starts land here, and they report just the echoed
            // fields.
            report(0, "nfc", info.toString());
        }
    }

    /**
     * Reports the current location as (1, "gps", JSON {latitude, longitude, altitude, accuracy,
     * provider, time}); (0, "gps", JSON with message) without the location permission, with
     * location off or when no fix comes. Asks for the permission first when it is missing.
     */
    @SuppressWarnings("deprecation")
    public void processGpsInfo(final Activity activity) {
        // Without fine location, asks for it and re-enters this method on grant. Denial reports
        // failure.
        if (!HePermissions.isHasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            HePermissions.with(activity).permission(Manifest.permission.ACCESS_FINE_LOCATION).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean all) {
                    processGpsInfo(activity);
                }

                @Override
                public void noPermission(List<String> denied, boolean never) {
                    reportLocation(null, "no location permission");
                }
            });
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Uses GPS when it is on and the network provider otherwise. With neither on, the failure
        // path below runs.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            reportLocation(null, "location disabled");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later, one fix is delivered on the main executor. A null location
            // becomes the "no location" failure.
            manager.getCurrentLocation(provider, null, activity.getMainExecutor(), location -> reportLocation(location, "no location"));
        } else {
            // On older versions, a single update arrives on the main looper.
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    reportLocation(location, "no location");
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // A provider switched off while waiting counts as failure.
                    reportLocation(null, "location disabled");
                }
            }, Looper.getMainLooper());
        }
    }

    private void reportLocation(Location location, String failure) {
        JSONObject info = new JSONObject();
        try {
            if (location == null) {
                info.put("message", failure);
            } else {
                info.put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
                        .put("altitude", location.getAltitude()).put("accuracy", location.getAccuracy())
                        .put("provider", location.getProvider()).put("time", location.getTime());
            }
        } catch (Exception ignored) {
            // numbers are finite
        }
        // A null location gives code 0 with only a message; otherwise code 1 with the six fix
        // fields.
        report(location == null ? 0 : 1, "gps", info.toString());
    }
}
