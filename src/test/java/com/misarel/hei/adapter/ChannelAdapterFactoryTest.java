/*
 * Checks ChannelAdapterFactory's lookup by name and that a second initChannelAdapters keeps the
 * same adapter objects, pay adapter included. Names match exactly, so a change of capitalisation
 * or an unregistered name gives null. The googleplay adapter has a pay adapter but no analytic
 * adapter.
 */
package com.misarel.hei.adapter;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterFactoryTest {

    @Test
    public void unknownNameIsNullAndASecondInitKeepsTheInstances() {
        Application app = RuntimeEnvironment.getApplication();
        ChannelAdapterFactory factory = ChannelAdapterFactory.getInstance();
        factory.initChannelAdapters(app);
        ChannelAdapterBase googlePlay = factory.getChannelAdapter("googleplay");
        Object payAdapter = googlePlay.getPayAdapter();

        factory.initChannelAdapters(app);

        assertSame(googlePlay, factory.getChannelAdapter("googleplay"));
        assertSame(payAdapter, factory.getChannelAdapter("googleplay").getPayAdapter());
        assertNotNull(factory.getChannelAdapter("facebook"));
        assertNotNull(factory.getChannelAdapter("appsflyer"));
        assertNull(factory.getChannelAdapter("GooglePlay"));
        assertNull(factory.getChannelAdapter("mobile"));
        assertNull(googlePlay.getAnalyticAdapter());
    }
}
