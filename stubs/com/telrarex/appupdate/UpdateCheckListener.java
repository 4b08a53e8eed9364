/*
 * Stand-in for the app update SDK's check callbacks.
 */
package com.telrarex.appupdate;

import java.util.Map;

public interface UpdateCheckListener {
    void onCheckFailed();

    void onNoUpdate();

    void onUpdateAvailable(int versionCode, String versionName, String description, int priority, Map<String, String> customMap);
}
