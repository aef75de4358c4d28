/*
 * Describes the Facebook channel to the adapter framework. Its names come from SdkConfigFaceBook,
 * and it supplies basic, account, analytic and share adapter classes along with an SDK version
 * string. Login and share results reach the account and share adapters through their static
 * callbacks, which BasicAdapterFaceBook invokes.
 */
package com.misarel.hei.channel;

import com.misarel.hei.account.AccountAdapterFaceBook;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.constants.ShareType;
import com.misarel.hei.analytic.AnalyticAdapterFacebook;
import com.misarel.hei.basic.BasicAdapterFaceBook;
import com.misarel.hei.basic.SdkConfigFaceBook;
import com.misarel.hei.share.ShareAdapterFaceBook;

public class ChannelAdapterFaceBook extends ChannelAdapterBase {

    @Override
    public String getChannelName() {
        return SdkConfigFaceBook.CHANNEL_NAME;
    }

    @Override
    public String getClassName() {
        return SdkConfigFaceBook.CLASS_NAME;
    }

    @Override
    public String getShareTypes() {
        // Returns the enum constant's name, the string "Facebook", rather than the enum value
        // itself.
        return ShareType.Facebook.name();
    }

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterFaceBook.class;
    }

    @Override
    public Class<?> getAccountAdapterClass() {
        return AccountAdapterFaceBook.class;
    }

    @Override
    public Class<?> getAnalyticAdapterClass() {
        return AnalyticAdapterFacebook.class;
    }

    @Override
    public Class<?> getShareAdapterClass() {
        return ShareAdapterFaceBook.class;
    }


    @Override
    public String getSDKVersion() {
        return "1.0.26";
    }
}
