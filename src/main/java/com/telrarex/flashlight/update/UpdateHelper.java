/*
 * Runs the in-app update check and its dialogs for an Activity on top of the UpdateManager
 * singleton. A check runs on a worker thread while a cancellable loading dialog shows.
 * UpdateManager answers through the UpdateCheckListener methods, which post message codes 1, 2 or
 * 3 to a Handler, so the failure, no-update or update dialog is built on the thread that created
 * the helper. A cached version can skip the network and go straight to the update dialog. Choosing
 * to update hands off to a download or a browser, and the UpdateCallback is told the priority and
 * whether the user backed out.
 */
package com.telrarex.flashlight.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.telrarex.appupdate.DownloadListener;
import com.telrarex.appupdate.UpdateCheckListener;
import com.telrarex.appupdate.UpdateManager;
import com.telrarex.appupdate.VersionInfo;
import com.telrarex.flashlight.soslight.R;
import com.telrarex.flashlight.util.FormatUtils;
import com.telrarex.flashlight.util.GlobalConfig;
import com.telrarex.flashlight.util.LogUtils;
import com.telrarex.flashlight.util.PackageInfoUtils;
import com.telrarex.flashlight.view.CommonDialog;
import com.telrarex.flashlight.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc 升级模块
 **/
public class UpdateHelper implements UpdateCheckListener, DownloadListener {

  /**
   * Shared by all helpers: the last dialog this class showed, set by each show*Dialog method.
   */
  private static Dialog currentDialog;
  /**
   * Set true when a download starts through this class and cleared only by resetDownloading; it is
   * static, so it outlives the helper that started the download.
   */
  private static boolean downloading;

  private Activity activity;
  private Dialog progressDialog;
  private UpdateCallback callback = null;
  /**
   * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
   * creates the helper; that thread must have one, and every dialog below is shown on it.
   */
  private UpdateHandler handler = new UpdateHandler();
  private UpdateManager updater;


  public static void resetDownloading() {
    downloading = false;
  }

  @SuppressLint("HandlerLeak")
  private class UpdateHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      // Codes match the senders: 1 from onCheckFailed, 2 from onNoUpdate, and 3 from
      // notifyUpdateAvailable with an UpdateInfo in obj.
      switch (msg.what) {
        case 1:
          showCheckFailedDialog();
          break;
        case 2:
          showNoUpdateDialog();
          break;
        case 3:
          showUpdateDialog((UpdateInfo) msg.obj);
          break;
        default:
          break;
      }
    }
  }

  private UpdateHelper(Activity activity, UpdateCallback callback) {
    this.activity = activity;
    this.callback = callback;
    updater = UpdateManager.getInstance(this.activity.getApplicationContext());
  }

  private void showCheckingDialog() {
    Dialog dialog = new LoadingDialog(activity, R.string.update_msg_checking_updates);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog asks the manager to stop the running check.
        updater.cancelCheck();
      }
    });
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the search key while checking; every other key goes on to the dialog's default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
          return true;
        }
        return false;
      }
    });
    dialog.show();
    // Kept so that the result dialogs can dismiss it once the check answers.
    progressDialog = dialog;
  }

  private void dismissProgressDialog() {
    // Nulling after the dismiss makes a second call a no-op, since each result dialog calls this.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  private void checkForUpdate() {
    showCheckingDialog();
    new Thread() {
      @Override
      public void run() {
        // Runs off the creating thread, and the listener callbacks can arrive on it, which is why
        // each callback posts to handler instead of touching views.
        updater.checkUpdate(UpdateHelper.this);
      }
    }.start();
  }

  public static void checkForUpdate(Activity activity, UpdateCallback callback) {
    new UpdateHelper(activity, callback).checkForUpdate();
  }

  private void launchUpdateFlow(int priority) {
    // There are three exits. With browser updating off, the manager downloads directly. With
    // priority 2 or no resolvable browser, a download starts that reports back to this helper.
    // Otherwise the first browser is opened. The callback gets cancelled=false on the first two
    // exits and is not called on the browser path.
    if (!updater.isBrowserUpdateEnabled()) {
      updater.downloadUpdate(null);
      notifyResult(priority, false);
      return;
    }

    List<UpdateManager.BrowserEntry> browserList = filterResolvable(updater.getBrowserList());
    if (priority == 2 || browserList.isEmpty()) {
      updater.startDownload(this);
      notifyResult(priority, false);
      return;
    }

    UpdateManager.BrowserEntry b = browserList.get(0);
    Map<String, String> map = new HashMap<String, String>();
    map.put("pkg", b.intent.getPackage());
    // Logs an event naming the browser package before leaving the app for it.
    updater.reportEvent("cm", map);
    activity.startActivity(b.intent);
  }

  // 只保留可以解析的前两项
  private List<UpdateManager.BrowserEntry> filterResolvable(List<UpdateManager.BrowserEntry> list) {
    // Example: entries [null intent, resolvable B, unresolvable C, resolvable D, resolvable E]
    // give [B, D], because the loop stops at the second kept entry.
    List<UpdateManager.BrowserEntry> out = new ArrayList<UpdateManager.BrowserEntry>(3);
    int i = 0;
    for (UpdateManager.BrowserEntry b : list) {
      // Entries with a null intent are dropped, since the first kept entry is started.
      if (b.intent != null && activity.getPackageManager().resolveActivity(b.intent, 0) != null) {
        out.add(b);
        if (++i == 2) {
          break;
        }
      }
    }
    return out;
  }

  // 接口回调
  @Override
  public void onCheckFailed() {
    LogUtils.logWarn("UpdateHelper", "Failed to check updates because of network error");

    handler.sendEmptyMessage(1);
  }

  private void showCheckFailedDialog() {
    // No dialog is shown for a finishing Activity, and the loading dialog is then left as it is.
    if (activity.isFinishing()) {
      return;
    }
    dismissProgressDialog();
    CommonDialog dialog = new CommonDialog(activity);
    dialog.setTitle(R.string.update_title_checking_failure);
    dialog.setMessage(R.string.update_msg_network_busy);
    dialog.setPositiveButton(R.string.update_retry, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retry reuses this helper, showing a new loading dialog and starting another worker
        // thread.
        checkForUpdate();
      }
    });
    dialog.setNegativeButton(0, null);
    dialog.show();

    currentDialog = dialog;
  }

  @Override
  public void onNoUpdate() {
    LogUtils.logWarn("UpdateHelper", "No update available");
    handler.sendEmptyMessage(2);
  }

  private void showNoUpdateDialog() {
    if (activity.isFinishing()) {
      return;
    }
    dismissProgressDialog();
    CommonDialog dialog = new CommonDialog(activity);
    dialog.setTitle(com.github.pqpo.R.string.s7);
    dialog.setMessage(R.string.update_msg_no_updates);
    dialog.setPositiveButton(0, null);
    dialog.show();

    currentDialog = dialog;
  }

  @Override
  public void onUpdateAvailable(int versionCode, String versionName, String description, int priority, Map<String, String> customMap) {
    // Sent only for network results; the cached path reaches notifyUpdateAvailable without passing
    // through here.
    updater.reportEvent("dl-ck");

    notifyUpdateAvailable(versionCode, versionName, description, priority, customMap, false);
  }

  private void checkCachedUpdate(boolean saveDataFirst) {
    // With no cached version nothing is shown and the callback is never called.
    VersionInfo cachedUpdateInfo = updater.getCachedVersion();

    if (cachedUpdateInfo != null) {
      notifyUpdateAvailable(cachedUpdateInfo.versionCode, cachedUpdateInfo.versionName, cachedUpdateInfo.description, cachedUpdateInfo.priority, cachedUpdateInfo.extras, saveDataFirst);
    }
  }

  public static void showCachedUpdate(Activity activity, boolean saveDataFirst, UpdateCallback callback) {
    UpdateHelper helper = new UpdateHelper(activity, callback);
    helper.checkCachedUpdate(saveDataFirst);
  }

  /**
   * Only the default-button choice reads saveDataFirst.
   */
  private void notifyUpdateAvailable(int versionCode, String versionName,
                                     String description, int priority,
                                     Map<String, String> customMap, boolean saveDataFirst) {
    LogUtils.logWarn("UpdateHelper", "update available, version code:" + versionCode + ", version name:" + versionName + ", priority:" + priority);

    // versionCode is only logged; the dialog needs just the fields copied below.
    UpdateInfo info = new UpdateInfo();
    info.priority = priority;
    info.versionName = versionName;
    // customMap must be non-null here; a missing size key falls through to the default in
    // parseFileSize.
    info.fileSize = parseFileSize(customMap.get("update-file-size"));
    info.description = description;
    info.saveDataFirst = saveDataFirst;

    Message msg = Message.obtain();
    msg.obj = info;
    msg.what = 3;
    // Posted instead of shown directly because a network callback can arrive on the worker thread.
    handler.sendMessage(msg);
  }

  private void showUpdateDialog(final UpdateInfo info) {
    if (activity.isFinishing()) {
      return;
    }
    dismissProgressDialog();
    // The message is the formatted update text (app name, version name and readable size),
    // followed by a blank line and the description.
    String message = activity.getString(R.string.update_msg_normal_update, activity.getString(R.string.app_name),
            info.versionName, FormatUtils.formatSize(info.fileSize));
    CommonDialog dialog = new CommonDialog(activity);
    dialog.setTitle(R.string.update_title_update_tip);
    dialog.setMessage(message + "\n\n" + info.description);
    dialog.setPositiveButton(R.string.update_update_now, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchUpdateFlow(info.priority);
      }
    });
    // Priorities 1 and 2 get no skip button; for them, only cancelling the dialog leads to
    // skipUpdate.
    if (info.priority != 1 && info.priority != 2) {
      dialog.setNegativeButton(R.string.update_update_skip,
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  updater.skipUpdate();
                  notifyResult(info.priority, true);
                }
              });
      if (info.saveDataFirst) {
        dialog.setDefaultButton(1);
      }
    }
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Cancelling counts as skipping: the manager records the skip and the callback gets
        // cancelled=true.
        updater.skipUpdate();
        notifyResult(info.priority, true);
      }
    });
    dialog.show();

    currentDialog = dialog;
  }

  private void notifyResult(int priority, boolean cancelled) {
    if (callback != null) {
      callback.onResult(priority, cancelled);
    }
  }

  @Override
  public void onDownloadStart() {
    // 开始下载
    LogUtils.logWarn("UpdateHelper", "start downloading...");
    // Reached through startDownload(this) in launchUpdateFlow.
    downloading = true;
  }

  @Override
  public void onNoDownload() {
    LogUtils.logWarn("UpdateHelper", "No updates for download");
  }

  /**
   * Carries the dialog's inputs from notifyUpdateAvailable to showUpdateDialog through
   * Message.obj.
   */
  private static class UpdateInfo {

    public String versionName;
    public int priority;
    public long fileSize;
    public String description;
    public boolean saveDataFirst;
  }

  public static interface UpdateCallback {

    /**
     * cancel is true when the user skipped or cancelled the update dialog, and false when a
     * download was started.
     */
    void onResult(int priority, boolean cancel);
  }

  public static long parseFileSize(String size) {
    // Example: "5242880" gives 5242880. When parseLongOr yields 0, including its fallback here,
    // the size becomes 2 * 1024 * 1024 = 2097152 bytes. Negative values are returned unchanged.
    long sz = FormatUtils.parseLongOr(size, 0);
    if (sz == 0) {
      sz = 2 * 1024 * 1024;
    }
    return sz;
  }

  public static boolean hasNewVersion(Context context) {
    UpdateManager updater = UpdateManager.getInstance(context);
    VersionInfo updateInfo = updater.getCachedVersion();
    // True only when a cached version exists and its code is strictly greater than the installed
    // one; 0 is passed to getVersionCode as its fallback.
    return updateInfo != null && PackageInfoUtils.getVersionCode(context, context.getPackageName(), 0) < updateInfo.versionCode;
  }

  public static void checkUpdate(Activity activity, boolean dataCareMode, UpdateCallback callback) {
    UpdateManager updater = UpdateManager.getInstance(activity);
    VersionInfo info = updater.getCachedVersion();
    boolean pendingUpdate = GlobalConfig.isPendingUpdate(activity);
    // Shows the cached update only when dataCareMode is on, the priority is 1 or 2, or an update
    // is pending. Example: dataCareMode false, priority 0 and nothing pending shows nothing and
    // sends no event.
    if (info != null && (dataCareMode || info.priority == 1 || info.priority == 2 || pendingUpdate)) {
      if (pendingUpdate) {
        NotificationManager mNotificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the pending-update notification and flag, so the pending case fires once.
        mNotificationManager.cancel(4);
        GlobalConfig.setPendingUpdate(activity, false);
      }
      // saveDataFirst is the inverse of dataCareMode.
      showCachedUpdate(activity, !dataCareMode, callback);

      if (dataCareMode) {
        updater.reportEvent("dl-ck");
      } else {
        updater.reportEvent("dl-sta");
      }
    }
  }
}
