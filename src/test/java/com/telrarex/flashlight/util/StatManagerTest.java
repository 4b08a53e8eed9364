/*
 * Checks that StatManager's singleton writes each record as one line of stats.log in the app's
 * files directory when flushed, in the order recorded, and that records made after release never
 * reach the file.
 */
package com.telrarex.flashlight.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {

    @Test
    public void recordsAreFlushedToTheStatsFileUntilRelease() throws Exception {
        // Clearing the static singleton makes getInstance build a new manager bound to this test's
        // application rather than reuse one from an earlier test.
        ReflectionHelpers.setStaticField(StatManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        StatManager stats = StatManager.getInstance(app);
        stats.recordValue("light", "screen", 3);
        stats.recordEvent("mode", new JSONObject().put("name", "police"));
        stats.recordText("theme", "santa");
        stats.flush();

        File file = new File(app.getFilesDir(), "stats.log");
        List<String> lines = Files.readAllLines(file.toPath());
        // Three records give three lines: the value line holds "screen=3" as text, the event line
        // nests its JSON under "event", and the text line stores its value under "text".
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).contains("screen=3"));
        assertEquals("police", new JSONObject(lines.get(1)).getJSONObject("event").getString("name"));
        assertEquals("santa", new JSONObject(lines.get(2)).getString("text"));

        stats.release();
        stats.recordText("theme", "halo");
        stats.flush();
        // Still three lines, so recordText and flush after release add nothing.
        assertEquals(3, Files.readAllLines(file.toPath()).size());
    }
}
