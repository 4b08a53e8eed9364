/*
 * Stand-in for one remote config node: values are read as text from its local store, so both
 * stored strings and stored booleans work.
 */
package com.rxconfig.app;

import android.content.SharedPreferences;

public class RxConfigNode {
    private final SharedPreferences store;

    RxConfigNode(SharedPreferences store) {
        this.store = store;
    }

    /**
     * The stored text as it is, "" when absent.
     */
    public String getEString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        Object value = store.getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public boolean getBool(String key, boolean defValue) {
        Object value = store.getAll().get(key);
        return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
    }
}
