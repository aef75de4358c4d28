/*
 * Exercises the hardware helper against Robolectric's shadowed system services: vibration,
 * battery, thermal and CPU readings, network and headset changes, NFC tags and location. The
 * helper is a singleton, and setUp resets its result listener to append code, method and data to
 * events. Most checks read that list after idling the main looper, where broadcasts and callbacks
 * are delivered. Tests that need the local backend start it themselves.
 */
package com.misarel.hei.android.helper;

import backend.BackendServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.hei.android.HeSDKBaseInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeSDKHardwareHelperTest {

    /**
     * The same helper instance serves every test; only its listener is replaced each time.
     */
    private final HeSDKHardwareHelper helper = HeSDKHardwareHelper.getInstance();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        helper.setResultListener((code, method, data) -> events.add(code + " " + method + " " + data));
    }

    @Test
    public void vibratesOnceInWaveformAndCancels() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A one-shot of 120 ms reaches the vibrator; the second argument, 300, is not checked
        // here.
        helper.createOneShot(activity, 120, 300);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        // A repeat of -1 plays the pattern once, and the shadow records the same three timings.
        helper.createWaveform(activity, new long[]{0, 200, 100}, -1);
        assertEquals(Arrays.toString(new long[]{0, 200, 100}), Arrays.toString(shadowOf(vibrator).getPattern()));
        helper.vibrateCancel(activity);
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void readsTheBatteryAndObservesItsChanges() {
        // Before any battery broadcast, the level reads as an empty string and the state as
        // Unknown.
        assertEquals("", helper.getBatteryLevel(activity));
        assertEquals("Unknown", helper.getBatteryState(activity));
        List<String> changes = new ArrayList<>();
        helper.addBatteryObserver(activity, (states, level, lowPower, state) -> changes.add(states + " " + level + " " + lowPower + " " + state));
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        // Level 45 on a scale of 90 gives 50 percent, and temperature 312, in tenths of a degree,
        // reads as 31.2.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 90).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.2", helper.getBatteryTemperature(activity));
        // Exactly one change arrives: states 1, level 50, power save on, status Full.
        assertEquals("[1 50 true Full]", changes.toString());
        helper.removeBatteryObserver(activity);
        // After the observer is removed, a power-save broadcast must not add a change.
        activity.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.size());
    }

    @Test
    public void reportsThermalStateAndCpuReadings() throws Exception {
        // The severe thermal status is reported by the name "severe".
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        assertEquals("severe", helper.getCPUThermalState(activity));
        // The CPU temperature is either empty or a decimal number that may be negative.
        assertTrue(helper.getCPUTemperature().matches("|-?[0-9.]+"));
        // Frequency info is a JSON array with one object per core, numbered from 0 in array order.
        JSONArray cores = new JSONArray(helper.getCpuFrequencyInfo());
        for (int i = 0; i < cores.length(); i++) {
            assertEquals(i, cores.getJSONObject(i).getInt("core"));
        }
    }

    @Test
    public void reportsNetworkAndHeadsetChangesUntilCancelled() {
        Application app = activity.getApplication();
        BackendServer.start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active network before registering, so the first network event is WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        helper.registerNetCharge(activity);
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).addOutputDevice(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // HeadSetType becomes 1 once the wired headset is seen.
        assertEquals(1, HeSDKBaseInfo.getInstance().getHeadSetType());
        // Clearing the active network makes the next broadcast report NONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After cancelNetCharge, the next broadcast must add nothing, which the exact event list
        // below checks.
        helper.cancelNetCharge(activity);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NONE", GspMetaInfo.getInstance().getNetworkType());
        // Four events in all: registering first reports no headset, then come the wired headset,
        // Wi-Fi and the loss of the network.
        assertEquals("[0 headset none, 1 headset wired, 1 network WIFI, 0 network NONE]", events.toString());
    }

    @Test
    public void readsAnNfcTagOrSaysWhyNot() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
        // With NFC disabled, the call answers at once with code 0 and echoes the completion API
        // and the data.
        shadowOf(nfc).setEnabled(false);
        helper.processNfcInfo(activity, "onNfc", "d");
        shadowOf(nfc).setEnabled(true);
        helper.processNfcInfo(activity, "onNfc", "d");
        // The mock tag goes to the reader set up by the second call, whose answer carries tagId
        // and techList.
        shadowOf(nfc).dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 nfc {\"completionApi\":\"onNfc\",\"data\":\"d\",\"message\":\"nfc disabled\"}", events.get(0));
        JSONObject tag = new JSONObject(events.get(1).substring("1 nfc ".length()));
        assertEquals("onNfc", tag.getString("completionApi"));
        assertTrue(tag.has("tagId") && tag.has("techList"));
    }

    @Test
    public void reportsTheCurrentLocationOrThatLocationIsOff() throws Exception {
        // The fine-location permission and an enabled GPS provider let the first call wait for a
        // fix, which the simulated location then supplies.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        helper.processGpsInfo(activity);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // With both the GPS and network providers off, the second call answers that location is
        // disabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        helper.processGpsInfo(activity);
        JSONObject fix = new JSONObject(events.get(0).substring("1 gps ".length()));
        assertEquals(121.5, fix.getDouble("longitude"), 0);
        assertEquals("0 gps {\"message\":\"location disabled\"}", events.get(1));
        // The first request must yield only its single fix event.
        assertFalse(events.size() > 2);
    }
}
