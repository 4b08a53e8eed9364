/*
 * Stand-in for the remote config SDK: each node reads its values from the app's local store,
 * the SharedPreferences file rxconfig_<node>.
 */
package com.rxconfig.app;

import android.content.Context;

public class RxConfigApp {
    private static RxConfigApp instance;
    private final Context context;

    private RxConfigApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        instance = new RxConfigApp(context);
    }

    public static RxConfigApp get() {
        return instance;
    }

    public static RxConfigNode getNode(Context context, String node) {
        return new RxConfigNode(context.getSharedPreferences("rxconfig_" + node, Context.MODE_PRIVATE));
    }

    public RxConfigNode getNode1() {
        return getNode(context, "node1");
    }
}
