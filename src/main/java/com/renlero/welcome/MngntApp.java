package com.renlero.welcome;

import android.app.Application;

import com.rxconfig.app.RxConfigApp;

/**
 * Holds the ad settings that the splash reads; they come from the remote config nodes.
 */
public class MngntApp extends Application {
    private static MngntApp instance;
    private ILoadConfigRepo config;

    public static MngntApp get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RxConfigApp.init(this);
    }

    /**
     * Built on first use; synchronized so that callers racing on the first call share one
     * AppAdConfig.
     */
    public synchronized ILoadConfigRepo getConfig() {
        if (config == null) {
            config = new AppAdConfig(this);
        }
        return config;
    }
}
