/*
 * Robolectric tests check that DeviceUtils reports a camera flash only when three things hold: the
 * flash system feature, the camera permission and a torch flash mode. They also cover its model
 * lists, its autofocus check and its yyyyMMdd date helpers, and how PermissionUtils combines the
 * runtime permission, the overlay setting and, for one manufacturer string, the camera app op.
 * setUp grants the feature and the permission before every test, so each test removes one
 * condition at a time. Two shadows change framework behavior for the tests that opt in: one makes
 * Camera.open throw, the other makes noteOp report a stored mode.
 */
package com.telrarex.flashlight.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FlashAndPermissionsTest {
    /**
     * Set afresh in setUp; all shadow changes go through this application's package manager and
     * permissions.
     */
    private Application app;

    /**
     * A camera that another app holds.
     */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            // Every Camera.open call fails as if another process held the camera, so
            // hasCameraFlash must answer false instead of letting the exception escape.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * Reports the mode that was set for an op, where Robolectric's shadow always allows it.
     */
    @Implements(AppOpsManager.class)
    public static class EnforcingAppOps extends ShadowAppOpsManager {
        @Implementation
        @Override
        protected int noteOp(int op, int uid, String packageName, String attributionTag, String message) {
            // Delegating to checkOpNoThrow makes noteOp return whatever mode setMode stored for
            // this op, uid and package, so MODE_IGNORED can reach the code under test.
            return checkOpNoThrow(op, uid, packageName);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Feature and permission are the baseline; tests withdraw one of them to see the answer
        // turn false.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void flashNeedsFeaturePermissionAndTorchMode() {
        // With OFF and TORCH listed the answer is true; with only OFF it is false although the
        // feature and the permission still hold, so the torch mode itself is required.
        setFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        assertTrue(DeviceUtils.hasCameraFlash(app));

        setFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        assertFalse("no torch mode", DeviceUtils.hasCameraFlash(app));
    }

    private static void setFlashModes(String... modes) {
        // The camera is opened only to reach its shadow Parameters, where the supported modes are
        // stored for DeviceUtils to read, and is released afterwards.
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).setSupportedFlashModes(modes);
        camera.release();
    }

    @Test
    public void noFlashWithoutFeatureOrPermission() {
        // Torch is supported here, so only the denied permission, and then only the missing
        // feature, can explain each false result.
        setFlashModes(Camera.Parameters.FLASH_MODE_TORCH);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertFalse(DeviceUtils.hasCameraFlash(app));

        // The permission is restored before the feature is removed, so the second check isolates
        // the feature.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        assertFalse(DeviceUtils.hasCameraFlash(app));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void noFlashWhenTheCameraCannotOpen() {
        // The feature, the permission and the default modes are present; only the failed open
        // makes this false.
        assertFalse(DeviceUtils.hasCameraFlash(app));
    }

    @Test
    public void modelListsAndAutofocus() {
        // "ME525+" belongs to list A and not to list B.
        ShadowBuild.setModel("ME525+");
        assertTrue(DeviceUtils.isListedModelA());
        assertFalse(DeviceUtils.isListedModelB());
        ShadowBuild.setModel("gt-i9103");
        assertFalse("models match case-sensitively", DeviceUtils.isListedModelB());
        ShadowBuild.setModel("GT-I9103");
        assertTrue(DeviceUtils.isListedModelB());

        // hasAutofocusCamera takes no context, yet it follows the package manager's features; the
        // camera feature stays on while autofocus is toggled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, false);
        assertFalse(DeviceUtils.hasAutofocusCamera());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        assertTrue(DeviceUtils.hasAutofocusCamera());
    }

    @Test
    public void datesAsYearMonthDay() {
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), DeviceUtils.today());
        // The same yyyyMMdd pattern parses back: "20240131" yields 31 January 2024, while text
        // that does not fit the pattern gives null instead of an exception.
        Date date = DeviceUtils.parseDate("20240131");
        assertEquals("2024-01-31", new SimpleDateFormat("yyyy-MM-dd").format(date));
        assertNull(DeviceUtils.parseDate("Jan 31"));
    }

    @Test
    public void permissionsGrantedOrDenied() {
        assertTrue(PermissionUtils.hasCameraPermission(app));
        // Called with no permission names, hasPermissions is expected to return true.
        assertTrue(PermissionUtils.hasPermissions(app));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertFalse(PermissionUtils.hasCameraPermission(app));
        // One denied name among several is enough to make the result false.
        assertFalse(PermissionUtils.hasPermissions(app, Manifest.permission.INTERNET, Manifest.permission.CAMERA));

        // the overlay permission, granted as declared, counts only once the user allows it
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        // The declared grant alone is not enough; Settings.canDrawOverlays decides.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(PermissionUtils.hasOverlayPermission(app));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(PermissionUtils.hasOverlayPermission(app));
    }

    @Test
    @Config(shadows = EnforcingAppOps.class)
    public void xiaomiChecksTheAppOpToo() {
        // With no mode stored yet, the shadow reports the op as allowed, so the first check
        // passes.
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(PermissionUtils.hasCameraPermission(app));

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED makes the result false even though the runtime permission is still granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse("app op not allowed", PermissionUtils.hasCameraPermission(app));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The op is allowed again but the permission is denied, so both must hold.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertFalse("op allowed, permission denied", PermissionUtils.hasCameraPermission(app));

        // INTERNET has no app op, so under this manufacturer only its grant is checked.
        assertTrue("a permission with no op counts as granted", PermissionUtils.hasPermissions(app, Manifest.permission.INTERNET));
    }
}
