/*
 * Callback contract for battery updates: plug value, technology, charging flag and status text.
 */
package com.misarel.hei.android.func.devices;

public interface HeBatteryChangeListener {
    void onBatteryChanged(int plugged, String technology, boolean isCharging, String status);
}
