/*
 * Holds one player's channel, SDK and game fields as strings plus a login flag, each with a plain
 * getter and setter. getLongExpireTime turns the text expiry into a number. toJson writes every
 * field into one JSON object, and toString returns that same text.
 */
package com.misarel.hei.adapter.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player: the channel account (from, channelUid, tokens), the SDK account (userID, heiToken,
 * expireTime in milliseconds as text) and the game role (server, zone, level).
 */
public class UserInfo {
    private String from;
    private String subChannelName;
    private String channelUid;
    private String unionid;
    private String channelUserName;
    private String channelToken;
    private String heiToken;
    /**
     * Kept as text; read it through getLongExpireTime when a number is needed.
     */
    private String expireTime;
    /**
     * False until setLogin(true) is called. toJson always writes it, because a primitive cannot be
     * null.
     */
    private boolean login;
    private String userID;
    private String userName;
    private String gameServerId;
    private String gameZoneId;
    private String level;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubChannelName() {
        return subChannelName;
    }

    public void setSubChannelName(String subChannelName) {
        this.subChannelName = subChannelName;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getHeiToken() {
        return heiToken;
    }

    public void setHeiToken(String heiToken) {
        this.heiToken = heiToken;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameZoneId() {
        return gameZoneId;
    }

    public void setGameZoneId(String gameZoneId) {
        this.gameZoneId = gameZoneId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * expireTime as a number; 0 when it is empty or not a number.
     */
    public long getLongExpireTime() {
        try {
            // Long.parseLong neither trims nor accepts decimals. "3600000" gives 3600000 and "-5"
            // gives -5, but " 3600000", "3.6e6", an overflowing "9223372036854775808" or a null
            // field each throw NumberFormatException and yield 0.
            return Long.parseLong(expireTime);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String toJson() {
        // org.json drops a key whose value is null, so a field that was never set is missing from
        // the output rather than written as null; login is always present.
        JSONObject json = new JSONObject();
        try {
            json.put("from", from);
            json.put("subChannelName", subChannelName);
            json.put("channelUid", channelUid);
            json.put("unionid", unionid);
            json.put("channelUserName", channelUserName);
            json.put("channelToken", channelToken);
            json.put("heiToken", heiToken);
            json.put("expireTime", expireTime);
            json.put("login", login);
            json.put("userID", userID);
            json.put("userName", userName);
            json.put("gameServerId", gameServerId);
            json.put("gameZoneId", gameZoneId);
            json.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Single-line output, with no indentation or newlines added.
        return json.toString();
    }

    /** The JSON of toJson: the bridges put the object in their events, where org.json writes this. */
    @Override
    public String toString() {
        // Builds a new JSON string on each call, so the text reflects the fields at that moment.
        return toJson();
    }
}
