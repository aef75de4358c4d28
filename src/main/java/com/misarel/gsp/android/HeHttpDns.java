/*
 * Resolves a host with InetAddress.getAllByName and returns its textual addresses, or the single
 * entry "0" on failure.
 */
package com.misarel.gsp.android;

import com.misarel.gsp.android.httpdns.IHttpDns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * IHttpDns over the system resolver; config keeps the HttpDns account settings.
 */
public class HeHttpDns implements IHttpDns {
    private String dnsId;
    private String encryptType;
    private String dnsKey;

    public void config(String dnsId, String encryptType, String dnsKey) {
        this.dnsId = dnsId;
        this.encryptType = encryptType;
        this.dnsKey = dnsKey;
    }

    @Override
    public List<String> getAddrByName(String host) {
        List<String> list = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                list.add(address.getHostAddress());
            }
        } catch (Exception e) {
            list.clear();
        }
        if (list.isEmpty()) {
            list.add("0");
        }
        return list;
    }
}
