package com.snail.antifake.deviceid.emulator;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Stand-in for the anti-fake library's emulator check: looks at the build properties an emulator
 * reports and answers on a background thread.
 */
public final class EmuCheckUtil {

    public interface CheckEmulatorCallBack {
        void onCheckSuccess(boolean isEmulator);

        void onCheckFaild();
    }

    private EmuCheckUtil() {
    }

    public static void checkEmulatorFromCache(Context context, CheckEmulatorCallBack callBack) {
        new Thread(() -> {
            try {
                String hardware = String.valueOf(Build.HARDWARE).toLowerCase(Locale.US);
                String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase(Locale.US);
                String model = String.valueOf(Build.MODEL).toLowerCase(Locale.US);
                boolean emulator = hardware.contains("goldfish") || hardware.contains("ranchu")
                        || fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                        || model.contains("emulator") || model.contains("android sdk built for");
                callBack.onCheckSuccess(emulator);
            } catch (Exception e) {
                callBack.onCheckFaild();
            }
        }, "EmuCheck").start();
    }
}
