/*
 * Stand-in for the app update SDK. It reads a JSON feed from the URL in the system property
 * appupdate.url:
 *   {"versionCode": 2, "versionName": "1.1", "description": "...", "priority": 0,
 *    "extras": {"update-file-size": "1048576"}, "apk": "<APK URL>", "page": "<web page URL>"}
 * A version above the installed one is cached, broadcast as NEW_UPDATE and reported. The cached
 * APK is downloaded into the cache dir on a worker thread, while notification 1 shows the percent
 * so far and opens the app's DownloadActivity; it goes when the download ends.
 */
package com.telrarex.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateManager {
    private static final String ACTION_NEW_UPDATE = "com.telrarex.appupdate.intent.NEW_UPDATE";
    private static final String TAG = "UpdateManager";
    private static UpdateManager instance;

    public static class BrowserEntry {
        public final Intent intent;

        BrowserEntry(Intent intent) {
            this.intent = intent;
        }
    }

    private final Context context;
    private final SharedPreferences store;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean checkCancelled;
    private volatile boolean downloadCancelled;

    private UpdateManager(Context context) {
        this.context = context.getApplicationContext();
        store = this.context.getSharedPreferences("appupdate", Context.MODE_PRIVATE);
    }

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    /**
     * Runs on the calling thread. A cancelled check reports nothing.
     */
    public void checkUpdate(UpdateCheckListener listener) {
        checkCancelled = false;
        VersionInfo info;
        String feed;
        try {
            URL url = new URL(System.getProperty("appupdate.url"));
            try (InputStream in = url.openStream()) {
                feed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            info = parse(feed);
        } catch (IOException | JSONException e) {
            Log.w(TAG, "update check failed: " + e);
            if (!checkCancelled) {
                listener.onCheckFailed();
            }
            return;
        }
        if (checkCancelled) {
            return;
        }
        if (info.versionCode <= installedVersionCode()) {
            listener.onNoUpdate();
            return;
        }
        store.edit().putString("feed", feed).apply();
        context.sendBroadcast(new Intent(ACTION_NEW_UPDATE)
                .setPackage(context.getPackageName())
                .putExtra("new-vn", info.versionName)
                .putExtra("update-file-size", info.extras.get("update-file-size"))
                .putExtra("update-pri", info.priority));
        listener.onUpdateAvailable(info.versionCode, info.versionName, info.description, info.priority, info.extras);
    }

    public void cancelCheck() {
        checkCancelled = true;
    }

    /**
     * The version the last check found, or null when there is none or it was skipped.
     */
    public VersionInfo getCachedVersion() {
        String feed = store.getString("feed", null);
        if (feed == null) {
            return null;
        }
        try {
            VersionInfo info = parse(feed);
            return info.versionCode == store.getInt("skipped", 0) ? null : info;
        } catch (JSONException e) {
            return null;
        }
    }

    public void skipUpdate() {
        VersionInfo info = getCachedVersion();
        if (info != null) {
            store.edit().putInt("skipped", info.versionCode).apply();
        }
    }

    public boolean isBrowserUpdateEnabled() {
        return !cachedUrl("page").isEmpty();
    }

    /**
     * The activities that can show the update's web page.
     */
    public List<BrowserEntry> getBrowserList() {
        List<BrowserEntry> list = new ArrayList<>();
        String page = cachedUrl("page");
        if (page.isEmpty()) {
            return list;
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(page)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(view, 0)) {
            list.add(new BrowserEntry(new Intent(view).setPackage(info.activityInfo.packageName)));
        }
        return list;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void startDownload(DownloadListener listener) {
        downloadUpdate(listener);
    }

    /**
     * Fetches the cached version's APK into the cache dir on a worker thread, reporting to the
     * given listener and to the added ones.
     */
    public void downloadUpdate(final DownloadListener listener) {
        final String apkUrl = cachedUrl("apk");
        if (apkUrl.isEmpty()) {
            for (DownloadListener l : targets(listener)) {
                l.onNoDownload();
            }
            return;
        }
        downloadCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(apkUrl, listener);
            }
        }).start();
    }

    public void cancelDownload() {
        downloadCancelled = true;
    }

    private void download(String apkUrl, DownloadListener listener) {
        for (DownloadListener l : targets(listener)) {
            l.onDownloadStart();
        }
        File apk = new File(context.getCacheDir(), "update.apk");
        long downloaded = 0;
        int shownPercent = -1;
        final NotificationManager notifications =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted and removed on the main thread, in the order the download goes.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            URLConnection connection = new URL(apkUrl).openConnection();
            long size = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (downloadCancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    downloaded += n;
                    for (DownloadListener l : targets(listener)) {
                        l.onDownloadProgress(context, apkUrl, downloaded, size);
                    }
                    int percent = size > 0 ? (int) (downloaded * 100 / size) : 0;
                    if (percent != shownPercent) {
                        shownPercent = percent;
                        Intent open = new Intent().setClassName(context, "com.telrarex.flashlight.update.DownloadActivity")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("percent", percent);
                        final Notification progress = new Notification.Builder(context)
                                .setSmallIcon(context.getApplicationInfo().icon)
                                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                                .setContentText(percent + "%")
                                .setOngoing(true)
                                .setContentIntent(PendingIntent.getActivity(context, 1, open, PendingIntent.FLAG_UPDATE_CURRENT))
                                .build();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                notifications.notify(1, progress);
                            }
                        });
                    }
                }
            }
            if (downloadCancelled) {
                apk.delete();
                return;
            }
            for (DownloadListener l : targets(listener)) {
                l.onDownloadComplete(context, apk.getPath(), false, (int) downloaded, null, 0);
            }
        } catch (IOException e) {
            apk.delete();
            for (DownloadListener l : targets(listener)) {
                l.onDownloadComplete(context, null, false, (int) downloaded, e.toString(), 1);
            }
        } finally {
            main.post(new Runnable() {
                @Override
                public void run() {
                    notifications.cancel(1);
                }
            });
        }
    }

    public void reportEvent(String event) {
        reportEvent(event, null);
    }

    public void reportEvent(String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + (params == null ? "" : " " + params));
    }

    private List<DownloadListener> targets(DownloadListener listener) {
        List<DownloadListener> targets = new ArrayList<>(listeners);
        if (listener != null && !targets.contains(listener)) {
            targets.add(0, listener);
        }
        return targets;
    }

    private String cachedUrl(String name) {
        try {
            return new JSONObject(store.getString("feed", "{}")).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static VersionInfo parse(String feed) throws JSONException {
        JSONObject json = new JSONObject(feed);
        VersionInfo info = new VersionInfo();
        info.versionCode = json.getInt("versionCode");
        info.versionName = json.optString("versionName");
        info.description = json.optString("description");
        info.priority = json.optInt("priority");
        info.extras = new HashMap<>();
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                info.extras.put(key, extras.optString(key));
            }
        }
        return info;
    }
}
