/*
 * Maps each region to a base URL; every URL ends with a slash, so a path can be appended directly.
 */
package com.misarel.gsp.android.dc.model;

/**
 * DC report server per region.
 */
public enum DcServerNode {
    CN("https://dc.sdk-cn.example/"),
    TEST("http://dc-test.sdk-cn.example/"),
    OVERSEA("https://dc.sdk-global.example/");

    private final String dcUrl;

    DcServerNode(String dcUrl) {
        this.dcUrl = dcUrl;
    }

    public String getDcUrl() {
        return dcUrl;
    }
}
