/*
 * Host resolver interface returning address strings.
 */
package com.misarel.gsp.android.httpdns;

import java.util.List;

/**
 * Resolves a host name for the DC sender. The first entry "0" means no answer.
 */
public interface IHttpDns {
    List<String> getAddrByName(String host);
}
