package com.misarel.hei.android;

import android.app.Application;

public class HeSDKBuilder {
    public static HeSDKBuilder instance;

    private Application application;

    private HeSDKBuilder() {
    }

    public static HeSDKBuilder getInstance() {
        if (instance == null) {
            synchronized (HeSDKBuilder.class) {
                if (instance == null) {
                    instance = new HeSDKBuilder();
                }
            }
        }
        return instance;
    }

    public void create(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
