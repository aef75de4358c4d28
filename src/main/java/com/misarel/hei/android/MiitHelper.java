/*
 * Starts the device-id SDK with this object as its listener and passes the three ids it reports to
 * the DeviceIdsUpdater given at construction. registerDeviceIds must be called first, and
 * OnSupport arrives later through the listener. The updater gets nothing when ids are unsupported
 * or no supplier comes.
 */
package com.misarel.hei.android;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.misarel.hei.android.utils.HeLog;

/**
 * Reads the device ids (OAID, VAID, AAID) through the vendor device-id SDK.
 */
public class MiitHelper implements MdidSdkHelper.IIdentifierListener {
    private final DeviceIdsUpdater updater;

    public MiitHelper(DeviceIdsUpdater updater) {
        this.updater = updater;
    }

    public void registerDeviceIds(Context context) {
        // A result other than INIT_OK is only logged; the caller gets no return value either way.
        int code = MdidSdkHelper.InitSdk(context, false, this);
        if (code != MdidSdkHelper.INIT_OK) {
            HeLog.d("[MiitHelper] device id sdk init code: " + code);
        }
    }

    @Override
    public void OnSupport(boolean isSupport, MdidSdkHelper.IdSupplier supplier) {
        if (!isSupport || supplier == null) {
            HeLog.d("[MiitHelper] device ids not supported");
            return;
        }
        // The ids go to the updater in the order OAID, VAID, AAID, each passed as the supplier
        // returns it.
        updater.OnOaidAvalid(supplier.getOAID());
        updater.OnVaidAvalid(supplier.getVAID());
        updater.OnAaidAvalid(supplier.getAAID());
    }

    public interface DeviceIdsUpdater {
        void OnOaidAvalid(String oaid);

        void OnVaidAvalid(String vaid);

        void OnAaidAvalid(String aaid);
    }
}
