/*
 * Base for channel descriptors. A subclass names its channel and overrides the class getters it
 * supports, and the typed getters turn those classes into cached instances through adapter. The
 * defaults give no SDK version, no share types, no payment config and no adapters, so a subclass
 * overrides only what applies.
 */
package com.misarel.hei.adapter;

import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.adapter.function.PushAdapterBase;
import com.misarel.hei.adapter.function.ShareAdapterBase;
import com.misarel.hei.adapter.function.UIAdapterBase;

import java.util.HashMap;
import java.util.Map;

/**
 * One channel (googleplay, facebook, appsflyer, ...): its name and the classes of its adapters. Each
 * adapter is created on first use and kept, so every caller gets the same instance; a class a
 * channel does not name gives null.
 */
public abstract class ChannelAdapterBase {

    /**
     * Keyed by class, so two getters naming the same class share one instance; each channel object
     * has its own map.
     */
    private final Map<Class<?>, Object> adapters = new HashMap<>();

    /**
     * The lower-case name the channel is looked up by.
     */
    public abstract String getChannelName();

    /**
     * The suffix of the channel's adapter classes, e.g. "GooglePlay".
     */
    public abstract String getClassName();

    public String getSDKVersion() {
        return null;
    }

    public String getShareTypes() {
        return null;
    }

    /**
     * Whether the channel's products come from the payment config (asset or server).
     */
    public boolean getPaymentConfig() {
        return false;
    }

    public Class<?> getBasicAdapterClass() {
        return null;
    }

    public Class<?> getAccountAdapterClass() {
        return null;
    }

    public Class<?> getPayAdapterClass() {
        return null;
    }

    public Class<?> getAnalyticAdapterClass() {
        return null;
    }

    public Class<?> getPushAdapterClass() {
        return null;
    }

    public Class<?> getShareAdapterClass() {
        return null;
    }

    public Class<?> getUIAdapterClass() {
        return null;
    }

    public BasicAdapterBase getBasicAdapter() {
        // A class that does not extend the expected base throws ClassCastException at this cast.
        return (BasicAdapterBase) adapter(getBasicAdapterClass());
    }

    public AccountAdapterBase getAccountAdapter() {
        return (AccountAdapterBase) adapter(getAccountAdapterClass());
    }

    public PayAdapterBase getPayAdapter() {
        return (PayAdapterBase) adapter(getPayAdapterClass());
    }

    public AnalyticAdapterBase getAnalyticAdapter() {
        return (AnalyticAdapterBase) adapter(getAnalyticAdapterClass());
    }

    public PushAdapterBase getPushAdapter() {
        return (PushAdapterBase) adapter(getPushAdapterClass());
    }

    public ShareAdapterBase getShareAdapter() {
        return (ShareAdapterBase) adapter(getShareAdapterClass());
    }

    public UIAdapterBase getUIAdapter() {
        return (UIAdapterBase) adapter(getUIAdapterClass());
    }

    /**
     * Synchronized on the channel object, so concurrent first calls create one instance, and
     * adapter constructors run under that lock.
     */
    private synchronized Object adapter(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        Object adapter = adapters.get(clazz);
        if (adapter == null) {
            try {
                // Needs an accessible no-argument constructor. A missing or private one, or a
                // constructor that throws, becomes IllegalStateException carrying the cause.
                adapter = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            // Only a successful creation is cached, so after a failure the next call tries again.
            adapters.put(clazz, adapter);
        }
        return adapter;
    }
}
