/*
 * Turns the new-update broadcast into a notification giving the installed version, the new version
 * and the download size. Tapping the notification opens DownloadActivity with the update action,
 * which shows the cached update. Posting it also sets the pending-update flag, which
 * DownloadActivity clears on that path, and reports an "nf" event. showNotification is public and
 * static, so it can be called without a broadcast.
 */
package com.telrarex.flashlight.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrevel.R;
import com.telrarex.appupdate.UpdateManager;
import com.telrarex.flashlight.util.FormatUtils;
import com.telrarex.flashlight.util.GlobalConfig;
import com.telrarex.flashlight.util.PackageInfoUtils;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("UpdateReceiver", " ---------- received " + action);
        if ("com.telrarex.appupdate.intent.NEW_UPDATE".equals(action)) {
            int priority = intent.getIntExtra("update-pri", 0);
            showNotification(context,
                    intent.getStringExtra("new-vn"),
                    intent.getStringExtra("update-file-size"),
                    priority);
        }
    }

    public static void showNotification(Context context, String newVersion, String apkSize, int priority) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent updateIntent = new Intent(context, DownloadActivity.class);
        updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateIntent.setAction("com.telrarex.flashlight.action.UPDATE");
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated notices reuse one PendingIntent,
        // and its intent is replaced each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        long when = System.currentTimeMillis();
        // The raw size extra is parsed by UpdateHelper and then formatted into a readable size
        // string.
        String fileSize = FormatUtils.formatSize(UpdateHelper.parseFileSize(apkSize));
        CharSequence tickerText = context.getString(com.telrarex.flashlight.soslight.R.string.update_notification_title,
                context.getString(R.string.app_name));
        CharSequence description = context.getString(com.telrarex.flashlight.soslight.R.string.update_notification_desc,
                PackageInfoUtils.getVersionName(context, context.getPackageName()),
                newVersion,
                fileSize);

        Notification notification = new Notification(com.telrarex.flashlight.soslight.R.drawable.ic_launcher_notification,
                tickerText, when);
        // Auto-cancel removes the notice once it is tapped, and with no sound set it posts
        // silently.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.sound = null;
        notification.contentIntent = contentIntent;
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, tickerText);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, description);

        // Id 4 differs from ids 1 and 3 that DownloadActivity's cancel clears, so cancelling a
        // download leaves this notice. A newer update notice replaces the old one.
        notificationManager.notify(4, notification);
        GlobalConfig.setPendingUpdate(context, true);
        UpdateManager.getInstance(context).reportEvent("nf");
    }
}
