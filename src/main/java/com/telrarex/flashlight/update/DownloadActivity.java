/*
 * Shows the progress of an app update download and closes when the download finishes or the user
 * leaves. When launched with the update action, it instead hands off to UpdateHelper and shows no
 * layout. Otherwise it registers as a download listener with UpdateManager. Progress callbacks
 * post message 2 through a Handler built in onCreate, so the bar changes on the main thread, and
 * completion posts message 1 to finish. The cancel button stops the download and clears
 * notifications 1 and 3, while the other button only closes the screen.
 */
package com.telrarex.flashlight.update;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevel.R;
import com.telrarex.appupdate.DownloadListener;
import com.telrarex.appupdate.UpdateManager;
import com.telrarex.flashlight.util.GlobalConfig;

public class DownloadActivity extends Activity implements DownloadListener, UpdateHelper.UpdateCallback {

    @SuppressWarnings("FieldCanBeLocal")
    private ProgressBar progressBar;
    private UpdateHandler handler;
    private UpdateManager updater;

    private int progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notification path returns before any views or fields are set up, so handler, updater
        // and progressBar stay null. The screen closes when UpdateHelper calls onResult.
        if ("com.telrarex.flashlight.action.UPDATE".equals(getIntent().getAction())) {
            UpdateHelper.showCachedUpdate(this, true, this);
            UpdateManager.getInstance(this).reportEvent("dl-stu");
            GlobalConfig.setPendingUpdate(this, false);
            return;
        }
        setContentView(R.layout.abc_action_menu_layout);
        // The "percent" extra seeds the bar, defaulting to 0. It also serves as the fallback value
        // for the progress callback that lacks a URL.
        progress = getIntent().getIntExtra("percent", 0);

        handler = new UpdateHandler(this);
        updater = UpdateManager.getInstance(getApplicationContext());

        String appName = getString(R.string.app_name);
        String contentText = getString(com.telrarex.flashlight.soslight.R.string.update_download_message, appName);

        findViewById(com.telrarex.flashlight.soslight.R.id.progress_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        ((TextView) findViewById(com.telrarex.flashlight.soslight.R.id.title))
                .setText(com.telrarex.flashlight.soslight.R.string.update_title_download);
        ((TextView) findViewById(com.github.pqpo.R.id.view_center)).setText(contentText);

        progressBar = findViewById(com.telrarex.flashlight.soslight.R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        progressBar.setVisibility(View.VISIBLE);

        Button cancel = findViewById(com.telrarex.flashlight.soslight.R.id.ok_btn);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(com.github.pqpo.R.string.xoxo_exit_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops the download, clears notifications 1 and 3 and resets the
                // helper's downloading state before closing.
                updater.cancelDownload();
                NotificationManager notificationManager
                        = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                //noinspection ConstantConditions
                notificationManager.cancel(1);
                notificationManager.cancel(3);
                UpdateHelper.resetDownloading();
                finish();
            }
        });
        Button exit = findViewById(com.github.pqpo.R.id.center_horizontal);
        exit.setVisibility(View.VISIBLE);
        exit.setText(com.github.pqpo.R.string.xoxo_exit_message);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way does not cancel the download. Only the listener is dropped, in
                // onDestroy.
                finish();
            }
        });

        // Registering last means progress callbacks arrive only after progressBar and handler
        // exist.
        updater.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed while the download runs stops listening; the notification action path
        // never registers.
        if (updater != null) {
            updater.removeListener(this);
        }
    }

    @Override
    public void onResult(int priority, boolean cancel) {
        if (!isFinishing()) {
            finish();
        }
    }

    public void onDownloadProgress(Context context, String url, long downloadedSize, long fileSize) {
        // The multiplication is done in long, so large sizes do not overflow. For example, 512 of
        // 2048 bytes gives 25, and an unknown size of 0 gives 0.
        int progress = (fileSize > 0) ? (int) ((downloadedSize * 100) / fileSize) : 0;
        updateProgress(progress);
    }

    public void onDownloadProgress(Context context, long downloadedSize, long fileSize) {
        // If the size is unknown or nothing has been downloaded yet, the last stored progress is
        // shown again instead of dropping to 0.
        int progress = (fileSize > 0 && downloadedSize > 0) ? (int) ((downloadedSize * 100) / fileSize) : this.progress;
        updateProgress(progress);
    }

    public void onDownloadComplete(Context context, String apk, boolean byDs, int downloadedSize, String errorCode, int status) {
        // A status of 2 leaves the screen open and still listening; any other value closes it.
        if (status != 2) {
            handler.sendEmptyMessage(1);
            // Dropping the listener right after queuing the close stops further progress messages
            // for a screen about to finish.
            updater.removeListener(this);
        }
    }

    private void updateProgress(int progress) {
        // Kept so the URL-less callback can fall back to it.
        this.progress = progress;

        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    // 1 closes the screen, 2 carries a new progress value in arg1
    private void dispatchMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            case 2:
                progressBar.setProgress(msg.arg1);
                break;

            case 1:
                finish();
                break;
        }
    }

    /**
     * Passes every message to the activity on the looper of the thread that built it, which is the
     * main thread because it is created in onCreate.
     */
    private static class UpdateHandler extends Handler {
        private DownloadActivity activity;

        UpdateHandler(DownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.dispatchMessage(msg);
        }
    }
}
