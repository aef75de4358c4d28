/*
 * Lazily created singleton mapping ad network names to adapters. getInstance locks on the class,
 * and the lookups lock on the instance.
 */
package com.misarel.hei.adapter;

import android.app.Application;

import com.misarel.hei.adapter.function.AdvertAdapterBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ad network adapters by the name HeSDKBuilder.getAdvert() gives. No ad network is
 * registered, so every name gives null.
 */
public class AdAdapterFactory {
    private static AdAdapterFactory instance;

    private final Map<String, AdvertAdapterBase> adAdapters = new HashMap<>();

    private AdAdapterFactory() {
    }

    public static synchronized AdAdapterFactory getInstance() {
        if (instance == null) {
            instance = new AdAdapterFactory();
        }
        return instance;
    }

    public synchronized void initAdsAdapters(Application application) {
    }

    /**
     * A null name returns null without touching the map.
     */
    public synchronized AdvertAdapterBase getAdAdapter(String name) {
        return name == null ? null : adAdapters.get(name);
    }
}
