/*
 * Keeps a static handle on the application, set before MngntApp.onCreate so it is already there
 * during RxConfigApp.init.
 */
package com.telrarex.flashlight;

import com.renlero.welcome.MngntApp;

public class FlashlightApp extends MngntApp {
    private static FlashlightApp instance;

    public static FlashlightApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
