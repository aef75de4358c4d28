package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the vendor device-id (OAID) SDK. This device has no device-id service: InitSdk
 * reports "not supported" to the listener and returns that code.
 */
public final class MdidSdkHelper {
    public static final int INIT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public interface IdSupplier {
        boolean isSupported();

        String getOAID();

        String getVAID();

        String getAAID();
    }

    public interface IIdentifierListener {
        void OnSupport(boolean isSupport, IdSupplier supplier);
    }

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
