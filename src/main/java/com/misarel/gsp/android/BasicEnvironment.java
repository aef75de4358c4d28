/*
 * Holds a process-wide singleton that create builds once and the rest of the SDK reaches through
 * getInstance. It owns the meta hive built from the constructor arguments, then the meta info and
 * the DC agent, which read back through getInstance while being built. The HttpDns given to create
 * is held back and exposed by getHttpDns only after initHttpDns.
 */
package com.misarel.gsp.android;

import android.app.Application;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.httpdns.IHttpDns;

/**
 * The data-collection environment of the process: the application, the meta data and the agent.
 */
public class BasicEnvironment {
    /**
     * getInstance returns null until create runs.
     */
    private static BasicEnvironment instance;

    private final Application application;
    private final String dcPlatform;
    private final GspMetaHive metaHive;
    private final IHttpDns pendingHttpDns;
    private IHttpDns httpDns;
    private GspMetaInfo metaInfo;
    private GspDcAgent dcAgent;

    private BasicEnvironment(Application application, String dcAppId, String dcPlatform, String zoneId,
                             String serverId, IHttpDns httpDns) {
        this.application = application;
        this.dcPlatform = dcPlatform;
        this.metaHive = new GspMetaHive(dcAppId, zoneId, serverId);
        this.pendingHttpDns = httpDns;
    }

    /**
     * Only the first call builds the environment. GspMetaInfo reads the platform through
     * getInstance(), and GspDcAgent reads the meta info, so they are made in that order.
     */
    public static synchronized BasicEnvironment create(Application application, String dcAppId, DcServerNode node,
                                                       String dcPlatform, String subPlatform, String zoneId,
                                                       String serverId, String serverName, IHttpDns httpDns) {
        if (instance == null) {
            // The instance is published before its meta info and agent exist, so code reached from
            // their constructors sees the field being built still null. Later create calls ignore
            // their arguments.
            instance = new BasicEnvironment(application, dcAppId, dcPlatform, zoneId, serverId, httpDns);
            instance.metaInfo = new GspMetaInfo(application, node, dcPlatform);
            instance.dcAgent = new GspDcAgent(instance, dcPlatform);
        }
        return instance;
    }

    public static BasicEnvironment getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    public GspMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public GspMetaHive getMetaHive() {
        return metaHive;
    }

    public GspDcAgent getDcAgent() {
        return dcAgent;
    }

    /**
     * HttpDns is used only after the user has agreed to the privacy policy.
     */
    public void initHttpDns() {
        // Repeated calls copy the same object again; before the first call, getHttpDns returns
        // null.
        httpDns = pendingHttpDns;
    }

    public IHttpDns getHttpDns() {
        return httpDns;
    }
}
