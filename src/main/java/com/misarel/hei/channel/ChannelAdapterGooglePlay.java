/*
 * Describes the Google Play channel to the adapter base through constant getters: its name, class
 * name and the adapter classes for basic, account, pay, push and UI features. It returns classes
 * rather than instances, so nothing here loads or creates an adapter, and repeated calls always
 * return the same answers.
 */
package com.misarel.hei.channel;

import com.misarel.hei.account.AccountAdapterGooglePlay;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.basic.BasicAdapterGooglePlay;
import com.misarel.hei.basic.SdkConfigGoogle;
import com.misarel.hei.pay.PayAdapterGooglePlay;
import com.misarel.hei.push.PushAdapterGooglePlay;
import com.misarel.hei.ui.UIAdapterGooglePlay;

/**
 * Google Play channel: Play Games login, Play Billing payment (products from the payment config),
 * Firebase push, and the Play Games screens.
 */
public class ChannelAdapterGooglePlay extends ChannelAdapterBase {
    @Override
    public String getChannelName() {
        return SdkConfigGoogle.CHANNEL_NAME;
    }

    @Override
    public String getClassName() {
        return SdkConfigGoogle.CLASS_NAME;
    }

    /**
     * Fixed at true; nothing here reads any configuration to decide it.
     */
    @Override
    public boolean getPaymentConfig() {
        return true;
    }

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterGooglePlay.class;
    }

    @Override
    public Class<?> getAccountAdapterClass() {
        return AccountAdapterGooglePlay.class;
    }

    @Override
    public Class<?> getPayAdapterClass() {
        return PayAdapterGooglePlay.class;
    }

    @Override
    public Class<?> getPushAdapterClass() {
        return PushAdapterGooglePlay.class;
    }

    @Override
    public Class<?> getUIAdapterClass() {
        return UIAdapterGooglePlay.class;
    }
}
