/*
 * Exercises the update check and the download. UpdateHelper shows dialogs over FlashLightActivity.
 * UpdateManager reads a JSON feed from the URL in the "appupdate.url" system property, caches a
 * newer version and downloads its APK into the cache dir as update.apk, while DownloadActivity
 * shows the progress. Feeds are local files written per test, and the APK is a local file of
 * 300000 zero bytes, or a slow local HTTP server when a download must be cancelled. Results arrive
 * through the paused main looper, so tests poll with await, which idles the looper each round for
 * up to 10 s.
 */
package com.telrarex.flashlight.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telrarex.appupdate.UpdateCheckListener;
import com.telrarex.appupdate.UpdateManager;
import com.telrarex.flashlight.FlashLightActivity;
import com.telrarex.flashlight.Singletons;
import com.telrarex.flashlight.soslight.R;
import com.telrarex.flashlight.util.GlobalConfig;
import com.telrarex.flashlight.view.CommonDialog;
import com.telrarex.flashlight.view.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    /**
     * Holds the feed and APK files, and is emptied after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File apk;
    /**
     * Set only by serveSlowly, hence the null check in tearDown.
     */
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        Singletons.reset();
        // Resets the helper's download state, so one test's download does not carry into the next.
        UpdateHelper.resetDownloading();
        app = RuntimeEnvironment.getApplication();
        apk = folder.newFile("app.apk");
        // The download tests compare the copied file's length against these 300000 bytes.
        Files.write(apk.toPath(), new byte[300000]);
    }

    @After
    public void tearDown() {
        // Clearing the property matters: with no property set, a check fails, which
        // failedCheckOffersARetryThatChecksAgain relies on.
        System.clearProperty("appupdate.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void manualCheckOffersTheUpdateAndUpdateNowDownloadsIt() throws Exception {
        // Feed version 2 is newer than the installed one, whose name the notification shows as
        // 1.0.
        feed(2, 0, "");
        FlashLightActivity main = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        main.findViewById(R.id.check_update).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking instanceof LoadingDialog);
        assertEquals(app.getString(R.string.update_msg_checking_updates), text(checking, R.id.message));
        // A check first shows a loading dialog whose indicator animation is running.
        assertTrue(((Animatable) ((ImageView) checking.findViewById(R.id.indicator)).getDrawable()).isRunning());

        CommonDialog dialog = awaitDialog();
        assertFalse(checking.isShowing());
        assertEquals("Update available", text(dialog, R.id.title));
        // The message holds the feed's name "1.1", its size of 1048576 bytes shown as 1.0MB, and
        // the description.
        assertEquals("A new version of Flashlight is available.\nVersion: 1.1\nSize: 1.0MB\n\nBrighter lights",
                text(dialog, R.id.message));
        assertEquals("Skip", text(dialog, R.id.cancel_btn));

        // the download screen, opened meanwhile, follows the download and closes when it completes
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("percent", 40)).setup();
        // The screen takes its starting value from the "percent" extra, here 40.
        ProgressBar bar = screen.get().findViewById(R.id.progress_bar);
        assertEquals(40, bar.getProgress());
        // Update now closes the dialog and downloads the APK. The open screen follows the download
        // to 100 and finishes, and update.apk then holds all 300000 bytes.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        await(() -> screen.get().isFinishing());
        assertEquals(100, bar.getProgress());
        assertEquals(300000, new File(app.getCacheDir(), "update.apk").length());
    }

    @Test
    public void manualCheckWithoutANewerVersionSaysSo() throws Exception {
        feed(1, 0, "");
        // A null second argument is accepted.
        UpdateHelper.checkForUpdate(Robolectric.buildActivity(FlashLightActivity.class).setup().get(), null);
        CommonDialog dialog = awaitDialog();
        assertEquals("No updates", text(dialog, R.id.title));
        assertEquals("You have the latest version.", text(dialog, R.id.message));
        assertEquals("OK", text(dialog, R.id.ok_btn));
        // With no update, only OK is shown and the cancel button is hidden.
        assertFalse(dialog.findViewById(R.id.cancel_btn).isShown());
    }

    @Test
    public void failedCheckOffersARetryThatChecksAgain() throws Exception {
        FlashLightActivity main = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // No property is set, so this check fails.
        UpdateHelper.checkForUpdate(main, null);
        CommonDialog failed = awaitDialog();
        assertEquals("Check failed", text(failed, R.id.title));
        assertEquals("Cancel", text(failed, R.id.cancel_btn));

        // Points the feed at an empty file. Retry starts a fresh check with its own loading
        // dialog, which fails again with a new dialog.
        System.setProperty("appupdate.url", "file:" + folder.newFile("broken.json"));
        failed.findViewById(R.id.ok_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        CommonDialog again = awaitDialog();
        assertTrue(again != failed);
        assertEquals("Check failed", text(again, R.id.title));
    }

    @Test
    public void skipOrCancelSkipsTheVersionAndTopPrioritiesHaveNoSkip() throws Exception {
        feed(2, 0, "");
        FlashLightActivity main = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        UpdateHelper.checkForUpdate(main, null);
        // Skip drops the cached version, so hasNewVersion turns false.
        awaitDialog().findViewById(R.id.cancel_btn).performClick();
        assertNull(UpdateManager.getInstance(app).getCachedVersion());
        assertFalse(UpdateHelper.hasNewVersion(app));

        feed(3, 0, "");
        UpdateHelper.checkForUpdate(main, null);
        CommonDialog update = awaitDialog();
        assertTrue(UpdateHelper.hasNewVersion(app));
        // Cancelling the dialog (as back does) skips version 3 too, once idle runs the cancel
        // handling.
        update.cancel();
        idle();
        assertFalse(UpdateHelper.hasNewVersion(app));

        // Priorities 1 and 2, with versions 4 and 5 newer than the last skipped one, show no skip
        // button. Each dialog is dismissed, so the next awaitDialog waits for a new one.
        for (int priority = 1; priority <= 2; priority++) {
            feed(3 + priority, priority, "");
            UpdateHelper.checkForUpdate(main, null);
            CommonDialog dialog = awaitDialog();
            assertFalse(dialog.findViewById(R.id.cancel_btn).isShown());
            dialog.dismiss();
        }
    }

    @Test
    public void newUpdateNotificationOpensTheUpdateDialog() throws Exception {
        feed(2, 0, "");
        FlashLightActivity main = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        UpdateHelper.checkForUpdate(main, null);
        awaitDialog().dismiss();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The check posts notification 4 with the installed and new names and the size, and marks
        // an update as pending.
        Notification notification = shadowOf(notifications).getNotification(4);
        assertEquals("Flashlight update available", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Update 1.0 to 1.1 (1.0MB)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(GlobalConfig.isPendingUpdate(app));

        // Tapping sends the UPDATE action. DownloadActivity answers it with the update dialog and
        // clears the pending flag, and Skip then finishes the screen.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.telrarex.flashlight.action.UPDATE", tapped.getAction());
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, tapped).setup().get();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", text(dialog, R.id.title));
        assertFalse(GlobalConfig.isPendingUpdate(app));

        dialog.findViewById(R.id.cancel_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startShowsTheCachedUpdateForTopPrioritiesOrWhenPending() throws Exception {
        FlashLightActivity before = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // The new-tip row holds one child before a version is cached and two after, with no dialog
        // at start for priority 0.
        assertEquals(1, ((ViewGroup) before.findViewById(R.id.new_tip_layout)).getChildCount());
        cache(2, 0);
        FlashLightActivity main = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("the row shows its new-tip dot", 2, ((ViewGroup) main.findViewById(R.id.new_tip_layout)).getChildCount());

        // A pending flag makes the next start show the dialog and clear the flag.
        // ShadowDialog.reset stops later lookups from returning this dialog.
        GlobalConfig.setPendingUpdate(app, true);
        Robolectric.buildActivity(FlashLightActivity.class).setup();
        assertEquals("Update available", text(ShadowDialog.getLatestDialog(), R.id.title));
        assertFalse(GlobalConfig.isPendingUpdate(app));
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();

        // Priority 1 shows the dialog at start without a pending flag, and without a skip button.
        cache(3, 1);
        Robolectric.buildActivity(FlashLightActivity.class).setup();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", text(dialog, R.id.title));
        assertFalse(dialog.findViewById(R.id.cancel_btn).isShown());
    }

    @Test
    public void downloadScreenCancelStopsTheDownloadAndHideCloses() throws Exception {
        // The server sends 100 KB in 1 KB pieces 50 ms apart, about 5 s, so the cancel lands
        // mid-download.
        serveSlowly();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications 1 and 3 are posted beforehand, and the cancel must remove both.
        notifications.notify(1, new Notification());
        notifications.notify(3, new Notification());
        // Starts downloading the cached version with no listener.
        UpdateManager.getInstance(app).downloadUpdate(null);

        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("percent", 10)).setup().get();
        assertEquals("Downloading Flashlight…", text(screen, R.id.view_center));
        ProgressBar bar = screen.findViewById(R.id.progress_bar);
        // Progress past the starting 10 shows the download is running.
        await(() -> bar.getProgress() > 10);
        // This button cancels: the screen finishes, notifications 1 and 3 go, and the partial file
        // is deleted soon after.
        screen.findViewById(R.id.ok_btn).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(notifications).getNotification(1));
        assertNull(shadowOf(notifications).getNotification(3));
        File partial = new File(app.getCacheDir(), "update.apk");
        await(() -> !partial.exists());

        // A screen opened without extras closes when center_horizontal is tapped.
        DownloadActivity other = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        other.findViewById(R.id.center_horizontal).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void downloadScreenProgressAndCompletionRules() {
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("percent", 30)).setup().get();
        ProgressBar bar = screen.findViewById(R.id.progress_bar);
        // The three-argument form with total -1 leaves the bar at 30. The four-argument form
        // computes done×100/total, so 50 of 200 gives 25, and total -1 gives 0.
        screen.onDownloadProgress(app, 50, -1);
        idle();
        assertEquals("unknown size keeps the last value", 30, bar.getProgress());
        screen.onDownloadProgress(app, "url", 50, 200);
        idle();
        assertEquals(25, bar.getProgress());
        screen.onDownloadProgress(app, "url", 50, -1);
        idle();
        assertEquals(0, bar.getProgress());

        // A completion with null as the fifth argument and 2 as the last keeps the screen open,
        // while "io" and 1 finish it.
        screen.onDownloadComplete(app, null, false, 50, null, 2);
        idle();
        assertFalse(screen.isFinishing());
        screen.onDownloadComplete(app, null, false, 50, "io", 1);
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void browserUpdateOpensAResolvableBrowserElseDownloads() throws Exception {
        // The feed gives a page URL, but nothing resolves an https VIEW intent, so Update now
        // falls back to downloading the APK.
        feed(2, 0, "https://example.com/app");
        FlashLightActivity main = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        UpdateHelper.checkForUpdate(main, null);
        awaitDialog().findViewById(R.id.ok_btn).performClick();
        assertNull("no browser: the APK is downloaded", shadowOf(app).getNextStartedActivity());
        await(() -> new File(app.getCacheDir(), "update.apk").length() == 300000);

        // Registers a browser activity with an https VIEW filter. The second Update then opens the
        // page in it, with the intent's package set to that browser.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter viewPages = new IntentFilter(Intent.ACTION_VIEW);
        viewPages.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, viewPages);
        UpdateHelper.checkForUpdate(main, null);
        awaitDialog().findViewById(R.id.ok_btn).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("org.example.browser", opened.getPackage());
        assertEquals("https://example.com/app", opened.getDataString());
    }

    @Test
    public void fileSizeFallsBackToTwoMegabytes() {
        // An empty, zero or non-numeric size gives 2097152 bytes (2 × 1024 × 1024), and a positive
        // number is taken as bytes.
        assertEquals(2097152, UpdateHelper.parseFileSize(""));
        assertEquals(2097152, UpdateHelper.parseFileSize("0"));
        assertEquals(2097152, UpdateHelper.parseFileSize("big"));
        assertEquals(1536, UpdateHelper.parseFileSize("1536"));
    }

    private void feed(int versionCode, int priority, String page) throws IOException {
        File feed = folder.newFile();
        // versionName is "1." followed by versionCode − 1, so code 3 gives "1.2". The size extra
        // of 1048576 bytes displays as 1.0MB.
        Files.writeString(feed.toPath(), "{\"versionCode\": " + versionCode + ", \"versionName\": \"1." + (versionCode - 1)
                + "\", \"description\": \"Brighter lights\", \"priority\": " + priority
                + ", \"extras\": {\"update-file-size\": \"1048576\"}, \"apk\": \"" + apk.toURI()
                + "\", \"page\": \"" + page + "\"}");
        // The next check reads this file through the property.
        System.setProperty("appupdate.url", feed.toURI().toString());
    }

    /**
     * Caches a version the way a check does, with no dialog.
     */
    private void cache(int versionCode, int priority) throws Exception {
        feed(versionCode, priority, "");
        cacheFeed();
        assertNotNull(UpdateManager.getInstance(app).getCachedVersion());
        // A check sets the pending flag, so it is cleared here to leave only the cached version.
        GlobalConfig.setPendingUpdate(app, false);
    }

    private void serveSlowly() throws Exception {
        // Port 0 picks a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // A fixed length lets the client know the total and report a percentage.
            exchange.sendResponseHeaders(200, 100 * 1024);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        server.start();
        apk = folder.newFile("remote.apk");
        File feed = folder.newFile();
        // A minimal feed: version 2 with an HTTP APK URL on the local server.
        Files.writeString(feed.toPath(), "{\"versionCode\": 2, \"apk\": \"http://localhost:"
                + server.getAddress().getPort() + "/app.apk\"}");
        System.setProperty("appupdate.url", feed.toURI().toString());
        cacheFeed();
    }

    private void cacheFeed() throws Exception {
        // Runs the check on its own thread and joins it, so the check has finished before idle
        // runs what it posted. ShadowDialog.reset then hides any dialog from later lookups.
        Thread check = new Thread(() -> UpdateManager.getInstance(app).checkUpdate(new NoOpCheck()));
        check.start();
        check.join();
        idle();
        ShadowDialog.reset();
    }

    private CommonDialog awaitDialog() {
        // Requires a showing CommonDialog, so a loading dialog or a dismissed earlier dialog does
        // not match.
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once the 10 s deadline passes without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each round idles the looper, so posted results run while the test waits.
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Ignores every outcome, so cacheFeed can run a check without showing any dialog.
     */
    private static class NoOpCheck implements UpdateCheckListener {
        @Override
        public void onCheckFailed() {
        }

        @Override
        public void onNoUpdate() {
        }

        @Override
        public void onUpdateAvailable(int versionCode, String versionName, String description, int priority,
                                      Map<String, String> customMap) {
        }
    }
}
