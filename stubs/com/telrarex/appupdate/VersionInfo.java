/*
 * Stand-in for the app update SDK's description of an available version.
 */
package com.telrarex.appupdate;

import java.util.Map;

public class VersionInfo {
    public int versionCode;
    public String versionName;
    public String description;
    public int priority;
    public Map<String, String> extras;
}
