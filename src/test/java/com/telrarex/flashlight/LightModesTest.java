/*
 * Opens each light mode from the main screen's menu and checks the fragment shown, its background
 * colours and the window brightness. setUp sets the brightness to 0.3, so a test can see a mode
 * raise it to 1.0 and leaving restore 0.3. The blinking modes change colours through a timer whose
 * updates run on the main looper. watch samples in real time while idling the looper to record the
 * colour sequence. After leaving, the fragment's blinkTimer field is read by reflection to show it
 * was cleared.
 */
package com.telrarex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.telrarex.flashlight.c.ColorBlinkFragment;
import com.telrarex.flashlight.c.ImageBlinkFragment;
import com.telrarex.flashlight.c.MaxBrightnessFragment;
import com.telrarex.flashlight.soslight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightModesTest {
    /**
     * The two colours the warning light's views are expected to take.
     */
    private static final int DARK = 0xFF212121;
    private static final int YELLOW = 0xFFFFC107;

    private FlashLightActivity activity;

    @Before
    public void setUp() {
        Singletons.reset();
        activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = 0.3f;
        activity.getWindow().setAttributes(lp);
    }

    @Test
    public void screenLightIsWhiteAtFullBrightnessUntilBack() {
        Fragment fragment = open(R.id.screen_light);
        assertTrue(fragment instanceof MaxBrightnessFragment);
        assertEquals(Integer.valueOf(Color.WHITE), color(fragment.getView()));
        assertEquals(1.0f, brightness(), 0);

        leave();
        assertEquals(0.3f, brightness(), 0);
    }

    @Test
    public void policeLightsFlashRedThenBlueAndStopOnLeaving() throws InterruptedException {
        Fragment fragment = open(R.id.police_lights);
        assertTrue(fragment instanceof ColorBlinkFragment);
        assertEquals(1.0f, brightness(), 0);

        // Over 900 ms the view starts red, turns black, then blue, so the pattern is red, off,
        // blue.
        List<Integer> seen = watch(fragment.getView().findViewById(R.id.notification_main_column_container), 900);
        assertEquals(Color.RED, (int) seen.get(0));
        assertTrue(seen.indexOf(Color.BLACK) > 0);
        assertTrue(seen.indexOf(Color.BLUE) > seen.indexOf(Color.BLACK));

        leave();
        assertEquals(0.3f, brightness(), 0);
        assertNull(ReflectionHelpers.getField(fragment, "blinkTimer"));
    }

    @Test
    public void warningLightBlinksItsImagesInTurn() throws InterruptedException {
        Fragment fragment = open(R.id.warning_light);
        assertTrue(fragment instanceof ImageBlinkFragment);
        assertEquals(1.0f, brightness(), 0);

        View top = fragment.getView().findViewById(R.id.radio);
        View bottom = fragment.getView().findViewById(R.id.progress_horizontal);
        // Within 1.5 s the top view records only DARK then YELLOW, so it changes once in that
        // window. The bottom view reads DARK at the end.
        assertEquals(List.of(DARK, YELLOW), watch(top, 1500));
        assertEquals(Integer.valueOf(DARK), color(bottom));

        leave();
        assertEquals(0.3f, brightness(), 0);
        assertNull(ReflectionHelpers.getField(fragment, "blinkTimer"));
    }

    private Fragment open(int itemId) {
        // The tap goes to the row's body text view, which carries the click listener.
        activity.findViewById(itemId).findViewById(R.id.tv_body_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Mode fragments are hosted in flashlight_activity_container. leave() asserts it is empty
        // after back, which shows the fragment was popped.
        return activity.getSupportFragmentManager().findFragmentById(R.id.flashlight_activity_container);
    }

    private void leave() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.flashlight_activity_container));
    }

    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * The colours the view takes, in order, while the blink timer runs for the given time.
     */
    private static List<Integer> watch(View view, long millis) throws InterruptedException {
        List<Integer> seen = new ArrayList<>();
        // The loop runs on wall-clock time and sleeps 5 ms between samples, so the timer can post
        // its next change, which idle() then runs.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            Integer color = color(view);
            // Only changes are kept, so samples RED, RED, BLACK become [RED, BLACK]. Non-colour
            // backgrounds are skipped.
            if (color != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(color))) {
                seen.add(color);
            }
        }
        return seen;
    }

    private static Integer color(View view) {
        Drawable background = view.getBackground();
        // Returns null for any background that is not a ColorDrawable, including no background.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : null;
    }
}
