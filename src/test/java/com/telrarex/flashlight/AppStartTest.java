/*
 * Launches the app from its launcher intent and follows it to the main screen. The splash shows
 * its consent screen, the start button stores consent and starts FlashLightActivity, and the main
 * screen's menu rows are checked by title. Singletons.reset clears the static ThemeRepository and
 * UpdateManager instances, so they are not reused from an application of an earlier test.
 */
package com.telrarex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.renlero.welcome.ExecutorActivity;
import com.telrarex.flashlight.soslight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void launcherOpensMainScreenOnceConsentIsGiven() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the manifest, so this asserts that the splash is
        // the entry activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ExecutorActivity.class.getName(), launch.getComponent().getClassName());

        ExecutorActivity splash = Robolectric.buildActivity(ExecutorActivity.class, launch).setup().get();
        // Five seconds bring the splash into its policy state. No consent exists yet, so nothing
        // is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // performClick returns true only when a click listener is set, so this also checks that
        // the button is wired.
        assertTrue(splash.findViewById(R.id.appadx_view_start).performClick());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("spl_agree_policy", false));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashLightActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds the main activity from the intent the splash started, as the system would.
        FlashLightActivity main = Robolectric.buildActivity(FlashLightActivity.class, next).setup().get();
        assertEquals("Screen light", title(main, R.id.screen_light));
        assertEquals("Police lights", title(main, R.id.police_lights));
        assertEquals("Warning light", title(main, R.id.warning_light));
    }

    private static String title(FlashLightActivity activity, int itemId) {
        // title_text is looked up inside the given row, because every row repeats that id.
        return ((TextView) activity.findViewById(itemId).findViewById(R.id.title_text)).getText().toString();
    }
}
