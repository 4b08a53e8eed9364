/*
 * Covers the theme catalogue. The ThemeRepository singleton stores ThemeItem rows with an id,
 * name, file, a yyyyMMdd date in userData and a state. The grid on the main screen shows those
 * rows, and ThemesProvider is a content provider over them. In the grid, state 0 reads "Used", 1
 * reads "Use", 2 reads "Unlock" and 3 reads "Try it", each followed by the remaining days where
 * shown. Dates are built relative to today with daysAgo, so the expected day counts do not depend
 * on when the tests run.
 */
package com.telrarex.flashlight.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrarex.flashlight.FlashLightActivity;
import com.telrarex.flashlight.Singletons;
import com.telrarex.flashlight.soslight.R;
import com.telrarex.flashlight.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void gridShowsThemesAndActionsMakeThemesUsed() {
        ThemeRepository repository = ThemeRepository.getInstance(app);
        // Rows are seeded before the activity is built, so the grid binds them. A date 2 days old
        // leaves 5 days, and 1 day old leaves 6.
        repository.saveTheme(new ThemeItem(2, "Christmas", "christmas", daysAgo(2), 1));
        repository.saveTheme(new ThemeItem(3, "Fish", "fish", "", 2));
        repository.saveTheme(new ThemeItem(4, "Halo", "halo", daysAgo(1), 1));
        FlashLightActivity activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_themes);

        assertEquals("Lighthouse", text(grid, 0, R.id.theme_name));
        assertEquals("Used", text(grid, 0, R.id.theme_state));
        assertFalse(grid.getChildAt(0).findViewById(R.id.theme_state).isEnabled());
        assertEquals("Used(7days)", text(grid, 1, R.id.theme_state));
        assertEquals("Use(5days)", text(grid, 2, R.id.theme_state));
        assertEquals("Unlock", text(grid, 3, R.id.theme_state));
        assertEquals("Try it", text(grid, 5, R.id.theme_state));
        // The logo is the drawable named after the theme file plus "_logo", so "christmas" uses
        // christmas_logo.
        int logo = app.getResources().getIdentifier("christmas_logo", "drawable", app.getPackageName());
        assertEquals(logo, shadowOf(((ImageView) grid.getChildAt(2).findViewById(R.id.theme_logo)).getDrawable()).getCreatedFromResId());

        // action 0 from a logo and action 1 on a locked theme change nothing
        grid.getChildAt(2).findViewById(R.id.theme_logo).performClick();
        grid.getChildAt(3).findViewById(R.id.theme_state).performClick();
        // The repository itself is checked, not only the labels: Christmas stays in state 1 and
        // Fish stays in state 2.
        assertEquals(1, repository.getTheme(2).getState());
        assertEquals(2, repository.getTheme(3).getState());

        // action 1 on a usable theme keeps its date
        grid.getChildAt(2).findViewById(R.id.theme_state).performClick();
        // The label turns from Use to Used, but the stored date is kept, so the count stays at 5
        // days.
        assertEquals("Used(5days)", text(grid, 2, R.id.theme_state));
        assertEquals(daysAgo(2), repository.getTheme(2).getUserData());

        // the try-only logo sends action 1; its empty date becomes today
        grid.getChildAt(5).findViewById(R.id.theme_logo).performClick();
        // The try-only path completes only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, repository.getTheme(-1).getState());
        assertEquals(DeviceUtils.today(), repository.getTheme(-1).getUserData());
        assertEquals("Used(7days)", text(grid, 5, R.id.theme_state));

        // a recycled cell of a used theme, rebound to a locked one, takes taps again
        ThemeAdapter adapter = (ThemeAdapter) grid.getAdapter();
        // A cell bound for the used theme at position 1 is passed as convertView for position 3.
        // Binding must re-enable the state view, because a recycled cell keeps whatever the last
        // binding set.
        View cell = adapter.getView(3, adapter.getView(1, null, grid), grid);
        assertEquals("Unlock", ((TextView) cell.findViewById(R.id.theme_state)).getText().toString());
        assertTrue(cell.findViewById(R.id.theme_state).isEnabled());

        // in a grid scrolled to its second row, the shown cell of the theme is rebound
        grid.setLayoutParams(new LinearLayout.LayoutParams(-1, grid.getChildAt(0).getHeight()));
        grid.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Use(6days)", text(grid, 1, R.id.theme_state));
        // The tap must update the visible cell that holds the theme, not the child at that index
        // from the top.
        grid.getChildAt(1).findViewById(R.id.theme_state).performClick();
        assertEquals("Used(6days)", text(grid, 1, R.id.theme_state));
    }

    @Test
    public void loadThemesFillsAnEmptyDatabaseFromTheAsset() {
        // The first read from an empty database fills it from the bundled asset with 6 themes.
        // Every theme has an empty date and state 0, except id -1, which gets state 3.
        List<ThemeItem> themes = ThemeRepository.getInstance(app).getAllThemes();
        assertEquals(6, themes.size());
        for (ThemeItem theme : themes) {
            assertEquals(theme.getId() == -1 ? 3 : 0, theme.getState());
            assertEquals("", theme.getUserData());
        }
        assertEquals("lighthouse", themes.get(0).getFile());
    }

    @Test
    public void loadThemesKeepsStoredThemesOnlyWhileDaysRemain() {
        ThemeRepository repository = ThemeRepository.getInstance(app);
        repository.saveTheme(new ThemeItem(1, "Bridge", "bridge", daysAgo(3), 1));
        repository.saveTheme(new ThemeItem(2, "Christmas", "christmas", daysAgo(9), 1));
        repository.saveTheme(new ThemeItem(3, "Fish", "fish", DeviceUtils.today(), 2));
        repository.saveTheme(new ThemeItem(-1, "Santa", "santa", DeviceUtils.today(), 0));

        // Stored state survives only while days remain. Bridge, 3 days old, keeps state 1 and its
        // date. Christmas, 9 days old, is reset to 0 with an empty date. Fish, locked, is reset to
        // 0 even though its date is today. Santa (-1) goes back to 3 with an empty date.
        repository.loadThemes(app, "[{\"id\":1,\"name\":\"Bridge\",\"file\":\"bridge\"},"
                + "{\"id\":2,\"name\":\"Christmas\",\"file\":\"christmas\"},"
                + "{\"id\":3,\"name\":\"Fish\",\"file\":\"fish\"},"
                + "{\"id\":-1,\"name\":\"Santa\",\"file\":\"santa\"}]");

        assertTheme(repository.getTheme(1), 1, daysAgo(3));
        assertTheme(repository.getTheme(2), 0, "");
        assertTheme(repository.getTheme(3), 0, "");
        assertTheme(repository.getTheme(-1), 3, "");

        // Text that is not JSON leaves the stored rows untouched.
        repository.loadThemes(app, "not json");
        assertTheme(repository.getTheme(1), 1, daysAgo(3));
    }

    @Test
    public void remainingDaysCountAWeekFromTheStoredDate() {
        ThemeRepository repository = ThemeRepository.getInstance(app);
        // Remaining days are 7 minus the age of the stored date, and 7 when no row exists. The
        // result is 0 for a date 3 days in the future and for one 8 days old.
        assertEquals(7, repository.getRemainingDays(1));
        repository.saveTheme(new ThemeItem(1, "Bridge", "bridge", daysAgo(2), 1));
        assertEquals(5, repository.getRemainingDays(1));
        repository.saveTheme(new ThemeItem(1, "Bridge", "bridge", daysAgo(-3), 1));
        assertEquals(0, repository.getRemainingDays(1));
        repository.saveTheme(new ThemeItem(1, "Bridge", "bridge", daysAgo(8), 1));
        assertEquals(0, repository.getRemainingDays(1));
    }

    @Test
    public void saveThemeInsertsThenUpdatesOneRow() {
        ThemeRepository repository = ThemeRepository.getInstance(app);
        // Saving the same id twice updates the row instead of adding a second one, and an unknown
        // id reads as null.
        repository.saveTheme(new ThemeItem(42, "Ice", "ice", "", 2));
        repository.saveTheme(new ThemeItem(42, "Ice", "ice", DeviceUtils.today(), 0));
        int rows = 0;
        for (ThemeItem theme : repository.getAllThemes()) {
            rows += theme.getId() == 42 ? 1 : 0;
        }
        assertEquals(1, rows);
        assertTheme(repository.getTheme(42), 0, DeviceUtils.today());
        assertNull(repository.getTheme(43));
    }

    @Test
    public void providerAnswersOnlyTheThemeUri() {
        ThemeRepository.getInstance(app);
        // Argument 1 yields the theme URI and argument 2 yields Uri.EMPTY.
        Uri themes = ThemesProvider.getThemeUri(app, 1);
        Uri other = Uri.parse("content://" + app.getPackageName() + ".ThemesProvider/other");
        assertEquals(Uri.EMPTY, ThemesProvider.getThemeUri(app, 2));
        // For any other path, query and insert answer null, update and delete answer -1, and
        // getType answers its fallback type.
        assertNull(app.getContentResolver().query(other, null, null, null, null));
        assertNull(app.getContentResolver().insert(other, new ContentValues()));
        assertEquals(-1, app.getContentResolver().update(other, new ContentValues(), null, null));
        assertEquals(-1, app.getContentResolver().delete(other, null, null));
        assertEquals("vnd.android.cursor.dir/theme", app.getContentResolver().getType(themes));
        assertEquals("vnd.android.cursor.dir/unkown", app.getContentResolver().getType(other));
        // Deleting through the theme URI reports the 6 rows of the asset-filled table.
        assertEquals(6, app.getContentResolver().delete(themes, null, null));
    }

    private static void assertTheme(ThemeItem theme, int state, String date) {
        assertEquals(state, theme.getState());
        assertEquals(date, theme.getUserData());
    }

    private static String text(GridView grid, int position, int id) {
        View item = grid.getChildAt(position);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static String daysAgo(int days) {
        // Negative days move forward, and Calendar handles month and year roll-over.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }
}
