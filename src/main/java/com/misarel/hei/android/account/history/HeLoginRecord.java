/*
 * Holds one saved login for the account history: channel identity, tokens, expiry, device id, a
 * login flag and a last-login timestamp. The constructor fills it from a UserInfo through
 * updateInfo, and later calls to updateInfo refresh the same record. Records sort newest first by
 * lastLoginTime, with channelUid breaking ties. equals and hashCode look at channelUid alone, so a
 * sorted set places records by compareTo while hash lookups go by uid.
 */
package com.misarel.hei.android.account.history;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.helper.HeSDKUtilsHelper;

import java.util.Objects;

public class HeLoginRecord implements Comparable<HeLoginRecord>{

    /**
     * Set when the object is built and never touched by updateInfo. It is the primary sort key in
     * compareTo.
     */
    private Long lastLoginTime = System.currentTimeMillis();

    private String channelUid;

    private String account;

    private String udid;

    private String channelName;

    private String subChannelName;

    private String heiToken;

    private String channelToken;

    private long expireTime;

    private boolean isLogin;

    //登录透传参数
    private String extraParams;

    private String unionid;

    /**
     * A new record starts logged out. updateInfo sets isLogin to true and the last line clears it
     * again, so the record stays out of logged-in lists until updateInfo runs again or
     * setLogin(true) is called.
     */
    public HeLoginRecord(String extraParams,UserInfo userInfo) {
        this.account = userInfo.getUnionid();
        this.extraParams = extraParams;
        udid = GspMetaInfo.getInstance().getAndroidId();
        updateInfo(userInfo);
        isLogin = false;
    }


    /**
     * Overwrites the channel fields, uid, tokens, expiry and union id, and marks the record logged
     * in. account, udid, extraParams and lastLoginTime keep their values.
     */
    public void updateInfo(UserInfo userInfo) {
        this.channelName = userInfo.getFrom();
        this.subChannelName = userInfo.getSubChannelName();
        this.channelUid = userInfo.getChannelUid();
        this.expireTime = userInfo.getLongExpireTime();
        this.heiToken = userInfo.getHeiToken();
        this.channelToken = userInfo.getChannelToken();
        this.unionid = userInfo.getUnionid();
        this.isLogin = true;
    }

    public String getSubChannelName() {
        return subChannelName;
    }

    public void setSubChannelName(String subChannelName) {
        this.subChannelName = subChannelName;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public Long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Masks the account only when channelName equals the mobile channel's enum name; any other
     * channel gets it back unchanged.
     */
    public String getEncryptedAccount(){
        if(HeLoginChannel.mobile.name().equals(channelName)){
            return HeSDKUtilsHelper.maskPhoneNumber(account);
        }
        return account;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getHeiToken() {
        return heiToken;
    }

    public void setHeiToken(String heiToken) {
        this.heiToken = heiToken;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    /**
     * True only when now is strictly past expireTime. An expiry equal to now still counts as
     * valid, and an unset expiry of 0 counts as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public int compareTo(HeLoginRecord o) {
        int result;
        result = o.lastLoginTime.compareTo(lastLoginTime);
        if(result != 0){
            return result;
        }

        result = channelUid.compareTo(o.getChannelUid());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HeLoginRecord record = (HeLoginRecord) o;
        return Objects.equals(channelUid, record.channelUid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(channelUid);
    }

}
