/*
 * Holds one process-wide registry of channel adapters, which initChannelAdapters fills and
 * getChannelAdapter reads, so a lookup finds nothing until init has run. Init loads each class
 * name by reflection through its no-argument constructor, skips classes absent from the build and
 * stores the rest under the name each adapter reports. Both methods lock the same instance, so a
 * lookup never sees a half-filled map.
 */
package com.misarel.hei.adapter;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows the channel adapter classes and creates each one that is in the build once, keyed by its
 * channel name; initChannelAdapters may run again and keeps the instances it already has.
 */
public class ChannelAdapterFactory {
    /**
     * Tried in this order; if two adapters report the same channel name, the later one replaces
     * the earlier in the map.
     */
    private static final String[] CHANNEL_ADAPTERS = {
            "com.misarel.hei.channel.ChannelAdapterGooglePlay",
            "com.misarel.hei.channel.ChannelAdapterFaceBook",
            "com.misarel.hei.channel.ChannelAdapterAppsflyer",
    };

    private static ChannelAdapterFactory instance;

    private final Map<String, ChannelAdapterBase> channelAdapters = new HashMap<>();

    private ChannelAdapterFactory() {
    }

    public static synchronized ChannelAdapterFactory getInstance() {
        if (instance == null) {
            instance = new ChannelAdapterFactory();
        }
        return instance;
    }

    public synchronized void initChannelAdapters(Application application) {
        // The map stays empty when no class was found, so in a build with none of these classes
        // every call repeats the lookups.
        if (!channelAdapters.isEmpty()) {
            return;
        }
        for (String className : CHANNEL_ADAPTERS) {
            ChannelAdapterBase adapter;
            try {
                adapter = (ChannelAdapterBase) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // that channel's module is not in this build
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + className, e);
            }
            channelAdapters.put(adapter.getChannelName(), adapter);
        }
    }

    /**
     * The channel registered under name, or null for an unknown name.
     */
    public synchronized ChannelAdapterBase getChannelAdapter(String name) {
        return name == null ? null : channelAdapters.get(name);
    }
}
