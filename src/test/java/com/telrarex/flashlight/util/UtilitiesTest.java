/*
 * Robolectric tests pin down small helpers: binary size formatting, single-pass placeholder
 * replacement, stream reading, reflection lookups that climb superclasses, GlobalConfig's own
 * preference file, density rounding, package version fallbacks, a handler that drops messages once
 * its weak target is gone, resource lookups by name with their sentinel values, and the image
 * loader singleton. Each test builds its own inputs. The DensityUtils test also clears a static
 * cache first, so earlier results cannot leak in.
 */
package com.telrarex.flashlight.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.Message;

import com.calrevel.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrarex.flashlight.a.WeakReferenceHandler;
import com.telrarex.flashlight.reflect.ReflectUtils;
import com.telrarex.flashlight.soslight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void sizesUseBinaryUnitsAtEachBoundary() {
        // 1023 stays in bytes; 1024 switches to KB with one decimal.
        assertEquals("1023B", FormatUtils.formatSize(1023));
        assertEquals("1.0KB", FormatUtils.formatSize(1024));
        // 1536 / 1024 = 1.5, and passing false drops the trailing B.
        assertEquals("1.5K", FormatUtils.formatSizeWithSuffix(1536, false));
        // 0xFFFFF is 1048575 bytes, or 1023.999 KB, which prints as 1024.0KB; MB starts only at
        // 0x100000 = 1048576.
        assertEquals("1024.0KB", FormatUtils.formatSize(0xFFFFF));
        assertEquals("1.0MB", FormatUtils.formatSize(0x100000));
        assertEquals("1.0GB", FormatUtils.formatSize(0x40000000L));
        // Negative sizes stay in bytes with their sign.
        assertEquals("-5B", FormatUtils.formatSize(-5));
        assertEquals(12, FormatUtils.parseLongOr("12", 7));
        // Text that is not a number, and null, both give the fallback.
        assertEquals(7, FormatUtils.parseLongOr("twelve", 7));
        assertEquals(7, FormatUtils.parseLongOr(null, 7));
    }

    @Test
    public void placeholdersWithoutAValueStayAndReplacementsAreNotRescanned() {
        Map<String, String> values = new HashMap<>();
        // The value for name is itself a placeholder, to show that inserted text is not scanned
        // again.
        values.put("name", "{day}");
        values.put("day", "Monday");
        PlaceholderReplacer replacer = new PlaceholderReplacer("{", "}");
        // "{name}" becomes "{day}" and stays so, and "{when}", which has no entry in the map, is
        // left as written.
        assertEquals("Hi {day}, see {when}", replacer.replaceFromMap("Hi {name}, see {when}", values));
        // With brackets as delimiters, "[x]" has no value and stays, while "[day]" becomes
        // "Monday".
        assertEquals("[x] Monday", new PlaceholderReplacer("[", "]").replaceFromMap("[x] [day]", values));
    }

    @Test
    public void streamsAreReadWithoutLineBreaksOrNullOnError() {
        // Lines are joined with no separator: "a\nb\n" gives "ab".
        assertEquals("ab", StreamUtils.readStream(new ByteArrayInputStream("a\nb\n".getBytes())));
        assertNull(StreamUtils.readStream(null));
        // An IOException while reading gives null rather than an exception.
        assertNull(StreamUtils.readStream(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("closed");
            }
        }));
    }

    /**
     * Its private members are declared only on the superclass, so lookups made on Child must climb
     * up to find them.
     */
    static class Base {
        private int secret = 1;

        private String hidden(String s) {
            return "hidden " + s;
        }

        private void fail() {
            throw new IllegalStateException("failed");
        }
    }

    static class Child extends Base implements Runnable {
        @Override
        public void run() {
        }
    }

    @Test
    public void reflectionFindsMembersThroughSuperclasses() throws Throwable {
        Child child = new Child();
        Field secret = ReflectUtils.getField(Child.class, "secret");
        assertEquals(1, ReflectUtils.getFieldValue(secret, child));
        // Setting an int succeeds and returns true; a String of the wrong type returns false and
        // leaves 5 in place.
        assertTrue(ReflectUtils.setFieldValue(secret, child, 5));
        assertEquals(5, ReflectUtils.getFieldValue(secret, child));
        assertFalse(ReflectUtils.setFieldValue(secret, child, "five"));
        assertNull(ReflectUtils.getField(Child.class, "missing"));
        assertNull(ReflectUtils.getField(Child.class, ""));

        Method hidden = ReflectUtils.findMethod(Child.class, "hidden", String.class);
        assertEquals("hidden x", ReflectUtils.invokeMethod(hidden, child, "x"));
        // Methods match on parameter types as well, so a no-argument "hidden" is not found.
        assertNull(ReflectUtils.findMethod(Child.class, "hidden"));
        Method failing = ReflectUtils.findMethod(Child.class, "fail");
        // invokeMethod swallows the thrown exception and returns null; invokeMethodRethrow passes
        // on the original IllegalStateException unwrapped, with its message.
        assertNull(ReflectUtils.invokeMethod(failing, child));
        try {
            ReflectUtils.invokeMethodRethrow(failing, child);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("failed", e.getMessage());
        }
        // Child declares Runnable itself, and it comes first in the returned array.
        assertEquals(Runnable.class, ReflectUtils.getAllInterfaces(Child.class)[0]);
        assertEquals(Child.class, ReflectUtils.classForName(Child.class.getName()));
        assertNull(ReflectUtils.classForName("no.such.Type"));
        assertTrue(ReflectUtils.newInstance(ReflectUtils.findConstructor(Child.class)) instanceof Child);
        // Child has no constructor taking a String, so the lookup gives null.
        assertNull(ReflectUtils.findConstructor(Child.class, String.class));
    }

    @Test
    public void globalConfigKeepsItsValuesInItsOwnStore() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalConfig.setVersionCode(app, 7);
        GlobalConfig.setPendingUpdate(app, true);
        GlobalConfig.setNewUserFlag(app, true);
        // Opening "global_config" directly proves the values live in that file under these keys.
        SharedPreferences store = app.getSharedPreferences("global_config", Context.MODE_PRIVATE);
        assertEquals(7, store.getInt("prefs_key_versioncode", 0));
        assertTrue(store.getBoolean("prefs_key_newuser_flag", false));
        assertEquals(7, GlobalConfig.getVersionCode(app));
        assertTrue(GlobalConfig.isPendingUpdate(app));
        GlobalConfig.setPendingUpdate(app, false);
        assertFalse(GlobalConfig.isPendingUpdate(app));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void densityRoundsToWholePixels() {
        // Resetting the cache to 0 forces the hdpi density (1.5) to be read: 10 dp gives 15, and 1
        // dp gives 1.5, rounded to 2, not truncated; a null context gives 0.
        ReflectionHelpers.setStaticField(DensityUtils.class, "cachedDensity", 0f);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(15, DensityUtils.dpToPx(app, 10));
        assertEquals(2, DensityUtils.dpToPx(app, 1));
        assertEquals(0, DensityUtils.dpToPx(app, 0));
        assertEquals(0, DensityUtils.dpToPx(null, 10));
    }

    @Test
    public void packageVersionsWithFallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        // The test app's own package reports "1.0" and 1; an unknown package gives an empty name
        // and the caller's fallback code.
        assertEquals("1.0", PackageInfoUtils.getVersionName(app, app.getPackageName()));
        assertEquals(1, PackageInfoUtils.getVersionCode(app, app.getPackageName(), -1));
        assertEquals("", PackageInfoUtils.getVersionName(app, "no.such.app"));
        assertEquals(-1, PackageInfoUtils.getVersionCode(app, "no.such.app", -1));
    }

    static class Recorder extends WeakReferenceHandler<List<Integer>> {
        Recorder(List<Integer> target) {
            super(target);
        }

        @Override
        protected void dispatchMessage(List<Integer> target, Message msg) {
            target.add(msg.what);
        }
    }

    @Test
    public void weakHandlerDispatchesOnlyWhileItsTargetLives() {
        List<Integer> target = new ArrayList<>();
        Recorder handler = new Recorder(target);
        handler.sendEmptyMessage(1);
        // Idling the main looper runs the queued message synchronously before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), target);

        // Clearing the weak reference in the field "context" makes the target look collected, so
        // message 2 must be dropped without reaching the list.
        Field reference = ReflectUtils.getField(WeakReferenceHandler.class, "context");
        ((WeakReference<?>) ReflectUtils.getFieldValue(reference, handler)).clear();
        handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), target);
    }

    @Test
    public void resourcesByNameWithTheirFallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(R.layout.theme_item, ResourceUtil.getLayoutId(app, "theme_item"));
        assertEquals(R.id.gv_themes, ResourceUtil.getId(app, "gv_themes"));
        // Missing names give sentinels: 0 for ids, -1 for colors, -1f for dimens and null for
        // drawables, while strings throw Resources.NotFoundException.
        assertEquals(0, ResourceUtil.getId(app, "no_such_view"));
        // The color comes back as a packed ARGB int.
        assertEquals(0xFFFFC107, ResourceUtil.getColor(app, "warning_light_yellow"));
        assertEquals(-1, ResourceUtil.getColor(app, "no_such_color"));
        assertEquals(-1f, ResourceUtil.getDimen(app, "no_such_dimen"), 0);
        assertEquals(app.getResources().getDimension(R.dimen.red_tip_size_default),
                ResourceUtil.getDimen(app, "red_tip_size_default"), 0);
        assertNull(ResourceUtil.getDrawable(app, "no_such_drawable"));
        assertEquals("Flashlight", ResourceUtil.getString(app, "app_name"));
        try {
            ResourceUtil.getString(app, "no_such_string");
            fail();
        } catch (Resources.NotFoundException expected) {
            // nothing is caught for strings
        }

        // The styleable is found by name and resolved against an attribute set with size "9";
        // index 4 is expected to be size's position in that styleable.
        TypedArray tip = ResourceUtil.getTypeArray(app, "NewTip",
                Robolectric.buildAttributeSet().addAttribute(R.attr.size, "9").build(), 0);
        assertEquals(9, tip.getInteger(4, 0));
        tip.recycle();
        assertNull(ResourceUtil.getTypeArray(app, "NoSuchStyleable", null, 0));
    }

    @Test
    public void imageLoaderIsConfiguredOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader loader = ImageLoaderHelper.getImageLoader(app);
        assertTrue(loader.isInited());
        // A second call returns the same initialized instance, so configuration happens only once.
        assertSame(loader, ImageLoaderHelper.getImageLoader(app));
    }
}
