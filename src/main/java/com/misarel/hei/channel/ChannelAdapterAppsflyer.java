/*
 * Describes the AppsFlyer channel to the adapter framework. Its names come from
 * SdkConfigAppsflyer, and it supplies only a basic adapter and an analytic adapter class along
 * with an SDK version string. Any adapter kind not overridden here keeps the ChannelAdapterBase
 * default.
 */
package com.misarel.hei.channel;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.analytic.AnalyticAdapterAppsflyer;
import com.misarel.hei.basic.BasicAdapterAppsflyer;
import com.misarel.hei.basic.SdkConfigAppsflyer;

public class ChannelAdapterAppsflyer extends ChannelAdapterBase {
    @Override
    public String getChannelName() {
        return  SdkConfigAppsflyer.CHANNEL_NAME;
    }

    @Override
    public String getClassName() {
        return SdkConfigAppsflyer.CLASS_NAME;
    }



    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterAppsflyer.class;
    }


    @Override
    public Class<?> getAnalyticAdapterClass() {
        return AnalyticAdapterAppsflyer.class;
    }


    @Override
    public String getSDKVersion() {
        return "1.0.4-SNAPSHOT";
    }
}
