/*
 * A mutable bean for one forwarding rule: an event id, two string maps and two flags, with
 * toString printing all five for logs. The setters store the maps as given, so changes a caller
 * makes to a map afterwards show through the getters.
 */
package com.misarel.hei.android.constants;

import java.util.HashMap;

/**
 * One entry of the dynamic DC config: which DC records are forwarded to which third-party event.
 */
public class HeDcConfigInfo {
    private boolean distinct;
    private boolean eventExtra;
    private String eventId;
    /**
     * Null until set; the bean does not create empty maps, so readers must allow for null.
     */
    private HashMap<String, String> networkMap;
    /**
     * Also null until set, the same as networkMap.
     */
    private HashMap<String, String> fieldMap;

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isEventExtra() {
        return eventExtra;
    }

    public void setEventExtra(boolean eventExtra) {
        this.eventExtra = eventExtra;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public HashMap<String, String> getNetworkMap() {
        return networkMap;
    }

    public void setNetworkMap(HashMap<String, String> networkMap) {
        this.networkMap = networkMap;
    }

    public HashMap<String, String> getFieldMap() {
        return fieldMap;
    }

    public void setFieldMap(HashMap<String, String> fieldMap) {
        this.fieldMap = fieldMap;
    }

    @Override
    public String toString() {
        return "HeDcConfigInfo{eventId=" + eventId + ", distinct=" + distinct + ", eventExtra=" + eventExtra
                + ", networkMap=" + networkMap + ", fieldMap=" + fieldMap + "}";
    }
}
