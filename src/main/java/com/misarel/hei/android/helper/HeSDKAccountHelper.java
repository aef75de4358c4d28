package com.misarel.hei.android.helper;

import android.app.Activity;

/**
 * description: 账号调用
 */
public class HeSDKAccountHelper {

    /**
     * <pre>
     * 功能描述
     *  退出登录
     *
     * 使用场景
     *  当用户处于登录状态时，用户选择登出的时候调用
     * @param activity 当前Activity
     * </pre>
     */
    public void logout(Activity activity) {
        // Signs out the current account through the account module, with no channel name.
        com.misarel.hei.android.account.HeSDKAccountHelper.getInstance().logout(activity);
    }


    /**
     * <pre>
     * 功能描述
     *  退出渠道账号
     *
     * @param activity 当前Activity
     * @param channelName  渠道名字
     * </pre>
     */
    public void logout(Activity activity, String channelName) {
        // Passes the channel name on with the third argument fixed to true; the one-argument
        // overload uses a different logout.
        com.misarel.hei.android.account.HeSDKAccountHelper.getInstance().
                logout(activity, channelName, true);
    }

}
