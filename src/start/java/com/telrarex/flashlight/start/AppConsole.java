/*
 * main runs Session through JUnitCore so the RobolectricTestRunner sets up a simulated app, then
 * exits with 0 or 1 from the result. Session keeps its own stack of activity controllers as a back
 * stack: open pushes, and settle pops finished activities and opens the ones the app started. Each
 * command is followed by settle, then print. tap, back and print look at the showing dialog first,
 * else at the top activity.
 */
package com.telrarex.flashlight.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Starts the app under Robolectric at the manifest's launcher activity and lets a person use it
 * from a terminal. Each line of standard input is a step: "tap NAME" (or "tap NAME#N" for the Nth
 * view of that name, from 0) clicks the view whose id name is NAME, "back" presses Back, "wait MS"
 * lets the clock and the main thread run for MS milliseconds, "notification ID" taps the shown
 * notification ID, "launch" starts the launcher activity again as the home screen's icon does,
 * "quit" ends. After each step it prints the foreground activity, the dialog showing if any, every
 * shown view that has an id or text, and the notifications shown. System properties
 * "rxconfig_NODE.KEY=VALUE" are put in the remote config store first.
 */
public class AppConsole {

    public static void main(String[] args) {
        // Running the nested class as a JUnit test is what gives it Robolectric's Android
        // environment; each failure prints its stack trace to standard error.
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // System.exit also ends any threads still running, and the code is 0 only when the session
        // finished without failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        /**
         * push and peek work at the head, so the head is the foreground activity and iteration
         * runs from top to bottom.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private Application app;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // A property counts only with the prefix and a dot, split at the first dot; e.g.
            // rxconfig_main.mode=on writes key mode with value on into the preferences file
            // rxconfig_main.
            for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
                String name = property.getKey().toString();
                if (name.startsWith("rxconfig_") && name.contains(".")) {
                    int dot = name.indexOf('.');
                    // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the values
                    // are stored before launch.
                    SharedPreferences store = app.getSharedPreferences(name.substring(0, dot), 0);
                    store.edit().putString(name.substring(dot + 1), property.getValue().toString()).commit();
                }
            }
            launch();
            settle();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                // Splits at the first run of whitespace into command and argument; a blank line
                // trims to an empty command and is skipped.
                String[] step = line.trim().split("\\s+", 2);
                if (step[0].isEmpty()) {
                    continue;
                }
                System.out.println("> " + line.trim());
                if (step[0].equals("quit")) {
                    // quit returns normally, as does end of input, so the test passes and main
                    // exits 0.
                    return;
                } else if ((step[0].equals("tap") || step[0].equals("back")) && top() == null) {
                    System.out.println("no activity shows");
                } else if (step[0].equals("tap") && step.length == 2) {
                    tap(step[1]);
                } else if (step[0].equals("back")) {
                    back();
                } else if (step[0].equals("wait") && step.length == 2) {
                    // A non-numeric argument throws NumberFormatException out of run, which fails
                    // the test and makes main exit 1.
                    runFor(Long.parseLong(step[1]));
                } else if (step[0].equals("notification") && step.length == 2) {
                    tapNotification(Integer.parseInt(step[1]));
                } else if (step[0].equals("launch")) {
                    launch();
                } else {
                    System.out.println("steps: tap NAME, back, wait MS, notification ID, launch, quit");
                }
                // Recorded before settle, so the message appears only when this step emptied the
                // stack, e.g. back on the last activity.
                boolean wasOpen = !stack.isEmpty();
                settle();
                print();
                if (wasOpen && stack.isEmpty()) {
                    System.out.println("the app has closed");
                }
            }
        }

        private void launch() throws ClassNotFoundException {
            // A second launch pushes a new instance over the current top, which open pauses and
            // stops.
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }

        /**
         * Sends the notification's content intent and removes it when it auto-cancels.
         */
        private void tapNotification(int id) throws Exception {
            NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                if (shown.getId() == id) {
                    Notification notification = shown.getNotification();
                    // A notification without a content intent sends nothing but can still be
                    // cleared below.
                    if (notification.contentIntent != null) {
                        notification.contentIntent.send();
                    }
                    if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        // Cancelling with the posted tag and id removes a tagged notification too;
                        // only the first notification with this id is handled.
                        manager.cancel(shown.getTag(), id);
                    }
                    return;
                }
            }
            System.out.println("no notification " + id);
        }

        private Activity top() {
            // peek returns the head, the most recently pushed controller.
            return stack.isEmpty() ? null : stack.peek().get();
        }

        private Dialog dialog() {
            Dialog showing = null;
            // The last dialog in the list whose isShowing is true wins; null means no dialog
            // shows.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    showing = dialog;
                }
            }
            return showing;
        }

        @SuppressWarnings("unchecked")
        private void open(Intent intent) throws ClassNotFoundException {
            // An implicit intent is resolved to a concrete class through the package manager; with
            // no match the step is reported and the stack stays as it was.
            if (intent.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("no activity handles " + intent);
                    return;
                }
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            // An unknown class name throws ClassNotFoundException, which ends the session as a
            // failure.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Pausing the old activity, then creating and resuming the new one, then stopping the
            // old follows Android's order when one activity starts another.
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                below.pause();
            }
            // setup() drives create, start, postCreate, resume and visible.
            stack.push(Robolectric.buildActivity(type, intent).setup());
            if (below != null) {
                below.stop();
            }
        }

        /**
         * Runs what is due, brings started activities to the front and removes finished ones.
         */
        private void settle() throws ClassNotFoundException {
            boolean changed = true;
            // Repeats until a pass finds nothing new, since opening or finishing an activity can
            // post more work or start another activity.
            while (changed) {
                // idle runs every task already due on the main looper without moving the clock.
                shadowOf(Looper.getMainLooper()).idle();
                changed = false;
                // Only one started intent is taken per pass; the loop repeats for any others.
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null) {
                    open(started);
                    changed = true;
                }
                for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                    ActivityController<? extends Activity> controller = it.next();
                    if (controller.get().isFinishing()) {
                        // Only the top activity is resumed; one below was already stopped by open,
                        // so only the top needs pause and stop before destroy.
                        boolean wasTop = controller == stack.peek();
                        if (wasTop) {
                            controller.pause().stop();
                        }
                        controller.destroy();
                        it.remove();
                        if (wasTop && !stack.isEmpty()) {
                            // The activity revealed underneath is brought back through restart and
                            // resume.
                            stack.peek().restart().resume();
                        }
                        changed = true;
                        // Stops after one removal; changed makes the outer loop idle the looper
                        // and scan again from the new top.
                        break;
                    }
                }
            }
        }

        private void runFor(long millis) throws InterruptedException {
            // Advances in 10 ms slices and sleeps real time as well, so other threads move on
            // alongside; e.g. wait 25 runs slices of 10, 10 and 5 ms, and wait 0 does nothing.
            for (long done = 0; done < millis; done += 10) {
                Thread.sleep(10);
                // idleFor moves the simulated clock forward and runs the tasks that come due in
                // that time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - done)));
            }
        }

        private void tap(String name) {
            int index = 0;
            // e.g. "button#2" gives name button and index 2; a missing number after # throws
            // NumberFormatException.
            if (name.contains("#")) {
                index = Integer.parseInt(name.substring(name.indexOf('#') + 1));
                name = name.substring(0, name.indexOf('#'));
            }
            Dialog dialog = dialog();
            // A showing dialog takes every tap, so views of the activity behind it can't be
            // reached until it closes.
            View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
            List<View> found = new ArrayList<>();
            collect(root, name, found);
            // Matches are numbered in depth-first order of the shown view tree, the same order
            // print lists them in.
            if (index >= found.size()) {
                System.out.println("no shown view named " + name + (index > 0 ? "#" + index : ""));
                return;
            }
            // When the named view doesn't take clicks itself, the click goes to its first shown
            // clickable descendant; with none, the named view is clicked anyway.
            View view = clickable(found.get(index));
            view = view != null ? view : found.get(index);
            if (view.isEnabled()) {
                view.performClick();
            } else {
                System.out.println(name + " is disabled");
            }
        }

        private void collect(View view, String name, List<View> found) {
            // Returning here skips the whole subtree, since no child of a hidden view is shown.
            if (!view.isShown()) {
                return;
            }
            if (name.equals(idName(view))) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), name, found);
                }
            }
        }

        /**
         * The view itself when it takes clicks, else its first shown descendant that does.
         */
        private View clickable(View view) {
            // A clickable view counts only when shown; a hidden view returns null, so its subtree
            // is never searched.
            if (view.isClickable() || !view.isShown()) {
                return view.isShown() ? view : null;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = clickable(group.getChildAt(i));
                    if (child != null) {
                        return child;
                    }
                }
            }
            return null;
        }

        private void back() {
            Dialog dialog = dialog();
            if (dialog != null) {
                // Back reaches the dialog first, as the window in front would get the key.
                dialog.onBackPressed();
            } else if (top() != null) {
                top().onBackPressed();
            }
        }

        private String idName(View view) {
            int id = view.getId();
            // Only ids with top byte 0x7f, the app's own resources, get a name; e.g.
            // android.R.id.content has top byte 0x01, so such views print by class name and can't
            // be tapped by name.
            if (id == View.NO_ID || (id >>> 24) != 0x7f) {
                return null;
            }
            try {
                return view.getResources().getResourceEntryName(id);
            } catch (RuntimeException e) {
                return null;
            }
        }

        private void print() {
            Activity activity = top();
            if (activity != null) {
                System.out.println("== activity: " + activity.getClass().getSimpleName()
                        + " (brightness " + activity.getWindow().getAttributes().screenBrightness + ")");
                printViews(activity.getWindow().getDecorView(), "  ");
                Dialog dialog = dialog();
                System.out.println("== dialog: " + (dialog == null ? "none" : dialog.getClass().getSimpleName()));
                if (dialog != null) {
                    printViews(dialog.getWindow().getDecorView(), "  ");
                }
            }
            // Notifications print even when no activity shows, as after the app has closed.
            NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                Bundle extras = shown.getNotification().extras;
                // A missing title or text comes back null and prints as the word null.
                System.out.println("== notification " + shown.getId() + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }

        private void printViews(View view, String indent) {
            if (!view.isShown()) {
                return;
            }
            String name = idName(view);
            String text = null;
            if (view instanceof TextView) {
                // Buttons are TextViews, so their labels print here too.
                text = ((TextView) view).getText().toString();
            } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
                text = ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
            } else if (view.getBackground() instanceof ColorDrawable) {
                // Plain colour backgrounds print as RGB hex with the alpha masked off; e.g.
                // 0xFF00FF00 prints #00FF00.
                text = String.format("#%06X", ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF);
            }
            // A view with neither an app id nor text is not printed, but its children are still
            // visited.
            if (name != null || (text != null && !text.isEmpty())) {
                System.out.println(indent + (name != null ? name : view.getClass().getSimpleName())
                        + ": " + (text == null ? "" : text.replace("\n", "\\n")));
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // The same indent is passed down, so the listing is flat rather than nested.
                    printViews(group.getChildAt(i), indent);
                }
            }
        }
    }
}
