/*
 * Robolectric tests for the settings views DxPreference, NewTipLayout and DXToggleButton. Each
 * test builds its views in a freshly set up activity from attribute sets made in code, drives them
 * through clicks and setters, and checks child visibility, checked and enabled state, listener
 * calls, layout params and drawable alpha. The row helper applies a type, summary and enabled
 * value, then calls onFinishInflate before any child view is looked up.
 */
package com.telrarex.flashlight.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.telrarex.flashlight.soslight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so each test gets a live
        // context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a row from XML attributes, as the layout inflater does.
     */
    private DxPreference row(String type, String summary, String enabled) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.name, "Sound")
                .addAttribute(R.attr.type, type)
                .addAttribute(R.attr.summary, summary)
                .addAttribute(R.attr.enabled, enabled)
                .build();
        DxPreference row = new DxPreference(activity, attrs);
        // Inflation would call this after building the row; a view made with new does not get that
        // call.
        row.onFinishInflate();
        return row;
    }

    @Test
    public void switchRowFlipsItsToggleReportsAndLeadsItsDependents() {
        DxPreference sound = row("switch", "Beep on change", "true");
        DxPreference volume = row("", "", "true");
        // Links volume to the sound switch, whose state later decides whether volume is clickable.
        volume.setDependence(sound);
        final List<Object> reported = new ArrayList<>();
        sound.setOnPrefenceChangeListener(new DxPreference.OnPreferenceChangeListener() {
            @Override
            public void onChanged(DxPreference preference, Object newValue) {
                reported.add(newValue);
            }
        });
        assertEquals(View.VISIBLE, sound.findViewById(R.id.toggle).getVisibility());
        assertEquals(View.GONE, sound.findViewById(R.id.more).getVisibility());

        // Two clicks trace on, then off: each returns true and reports the new value, so the
        // listener sees true, then false.
        assertTrue(sound.performClick());
        assertTrue(sound.isChecked());
        assertTrue(volume.isClickable());
        assertTrue(sound.performClick());
        assertFalse(sound.isChecked());
        assertEquals(List.of(true, false), reported);
        assertFalse("dependents follow the switch", volume.isClickable());
        // The dependent row's name view is disabled too, not just its click.
        assertFalse(volume.findViewById(R.id.name).isEnabled());
    }

    @Test
    public void plainRowRunsItsClickListenerUnlessDisabled() {
        // A one-slot array, since the anonymous listener can only capture effectively final
        // locals.
        final int[] clicks = {0};
        View.OnClickListener count = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        };
        DxPreference plain = row("", "", "true");
        plain.setOnClickListener(count);
        assertEquals(View.GONE, plain.findViewById(R.id.toggle).getVisibility());
        assertTrue(plain.performClick());
        assertEquals(1, clicks[0]);
        assertFalse(plain.isChecked());

        DxPreference disabled = row("", "", "false");
        disabled.setOnClickListener(count);
        // A row built with enabled false refuses the click: performClick gives false and the count
        // stays at 1.
        assertFalse(disabled.performClick());
        assertEquals(1, clicks[0]);
    }

    @Test
    public void summaryShowsOnlyWithText() {
        DxPreference row = row("", "Beep on change", "true");
        View summary = row.findViewById(R.id.summary);
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals("Beep on change", row.getText().toString());
        // Clearing the text hides the summary view that was just shown.
        row.setSummary("");
        assertEquals(View.GONE, summary.getVisibility());
        assertEquals(View.GONE, row("", "", "true").findViewById(R.id.summary).getVisibility());
    }

    @Test
    public void newTipDotIsAddedOnceAndRemoved() {
        // Margins given as bare numbers, 3 and 4, come back as 3 and 4 pixels in the tip's layout
        // params.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.margin_top, "3")
                .addAttribute(R.attr.margin_right, "4")
                .build();
        NewTipLayout layout = new NewTipLayout(activity, attrs);
        layout.setTipVisible(true);
        // A second true call must not add another dot: the child count stays at 1.
        layout.setTipVisible(true);
        assertEquals(1, layout.getChildCount());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
        assertEquals(3, params.topMargin);
        assertEquals(4, params.rightMargin);
        // With no size attribute, the dot's width is the default tip size dimension.
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.red_tip_size_default), params.width);
        layout.setTipVisible(false);
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void toggleFlipsUnlessAListenerTakesTheClickAndDimsWhenDisabled() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.disabledAlpha, "0.25").build();
        DXToggleButton toggle = new DXToggleButton(activity, attrs);
        // A GradientDrawable background lets the test read back the alpha that setEnabled applies.
        toggle.setBackground(new GradientDrawable());
        // getCreatedFromResId names the resource a drawable was loaded from: the unchecked image
        // comes from one drawable, the checked image from another.
        assertEquals(R.drawable.ex_splash_cta_selector_blue, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertEquals(R.drawable.ex_splash_ic_logo_ad, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        toggle.performClick();
        assertTrue("the listener consumed the click", toggle.isChecked());

        toggle.setEnabled(false);
        // 0.25 of 255 is 63.75, and the expected 63 shows the fraction is cut off, not rounded.
        assertEquals(63, toggle.getBackground().getAlpha());
        DXToggleButton plain = new DXToggleButton(activity, Robolectric.buildAttributeSet().build());
        plain.setBackground(new GradientDrawable());
        plain.setEnabled(false);
        // Without disabledAlpha, 0.5 of 255 is 127.5, which likewise becomes 127.
        assertEquals("default 0.5", 127, plain.getBackground().getAlpha());
    }
}
