/*
 * Stand-in for the statistics service client: records are kept in memory and flush() appends
 * them, one JSON object a line, to stats.log in the app's files dir. After release() the client
 * records nothing more.
 */
package com.telrarex.dxservice.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class StatClient {
    private static StatClient instance;

    private final File file;
    private final List<JSONObject> records = new ArrayList<>();
    private boolean released;

    private StatClient(Context context) {
        file = new File(context.getFilesDir(), "stats.log");
    }

    public static synchronized StatClient getInstance(Context context) {
        if (instance == null) {
            instance = new StatClient(context.getApplicationContext());
        }
        return instance;
    }

    public void recordValue(String key, String value, Number number) {
        record(key, "value", value + "=" + number);
    }

    public void recordEvent(String key, int priority, JSONObject event) {
        record(key, "event", event);
    }

    public void recordText(String key, int priority, String text) {
        record(key, "text", text);
    }

    private synchronized void record(String key, String kind, Object data) {
        if (released) {
            return;
        }
        try {
            records.add(new JSONObject().put("key", key).put(kind, data));
        } catch (JSONException e) {
            Log.w("StatClient", "record dropped: " + e);
        }
    }

    public synchronized void flush() {
        try (Writer out = new FileWriter(file, true)) {
            for (JSONObject record : records) {
                out.write(record + "\n");
            }
            records.clear();
        } catch (IOException e) {
            Log.w("StatClient", "flush failed: " + e);
        }
    }

    public synchronized void release() {
        released = true;
        records.clear();
        synchronized (StatClient.class) {
            instance = null;
        }
    }
}
