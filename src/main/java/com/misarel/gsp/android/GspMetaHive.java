/*
 * Mutable holder of the game-side report fields. The DC app id, zone and server are fixed when
 * BasicEnvironment builds it, while user id, level and login state are set later through setters.
 */
package com.misarel.gsp.android;

/**
 * The game's side of the report data: DC app id and the player's zone, server, level and login
 * state.
 */
public class GspMetaHive {
    private final String dcAppId;
    private final String gameZoneId;
    private final String gameServerId;
    private String gameUserId;
    private String gameRoleId;
    private String gameLevel;
    /**
     * Stays false until setLogin(true).
     */
    private boolean login;

    /**
     * Package-private, so only code in this package, such as BasicEnvironment, constructs it.
     */
    GspMetaHive(String dcAppId, String gameZoneId, String gameServerId) {
        this.dcAppId = dcAppId;
        this.gameZoneId = gameZoneId;
        this.gameServerId = gameServerId;
    }

    public static GspMetaHive getInstance() {
        // Throws NullPointerException if BasicEnvironment.create has not run yet.
        return BasicEnvironment.getInstance().getMetaHive();
    }

    public String getDcAppId() {
        return dcAppId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    public String getGameZoneId() {
        return gameZoneId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
