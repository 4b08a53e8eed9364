package com.telrarex.flashlight.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;

public class PermissionUtils {
	private static final SimpleArrayMap<String, Integer> permissionMinSdk = new SimpleArrayMap<String, Integer>(8);
	private static volatile int cachedSdkVersion = -1;

	/**
	 * Permissions with no entry in permissionMinSdk count as available on every SDK level.
	 */
	private static boolean isPermissionAvailableForSdk(String permission) {
		Integer minSdk = permissionMinSdk.get(permission);
		return (minSdk == null) || (Build.VERSION.SDK_INT >= minSdk);
	}

	/**
	 * Have all the permissions in the given array been granted to the application?
	 * @param context the context we are checking against
	 * @param permissions the list of permissions to be checked
	 * @return true if said permissions are allowed
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		// Permissions unavailable on this SDK are skipped and do not make the result false. An
		// empty list gives true.
		for (String permission : permissions) {
			if (!isPermissionAvailableForSdk(permission)) {
				continue;
			}
			if (!checkPermission(context, permission)) {
				return false;
			}
		}

		return true;
	}

	private static boolean checkPermission(Context context, String permission) {
		// On Xiaomi devices from M onward, both the app op and the runtime permission are checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			// For Xiaomi builds (MIUI)
			// we need to check the app op on our own
			return checkOpPermission(context, permission);
		}

		try {
			return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
		}
		catch (RuntimeException e) {
			// A RuntimeException during the check counts as not granted.
			return false;
		}
	}

	private static boolean checkOpPermission(Context context, String permission) {
		String op = AppOpsManagerCompat.permissionToOp(permission);
		// A permission with no matching op is treated as granted.
		if (op == null) {
			return true;
		}
		return (AppOpsManagerCompat.noteOp(
				context,
				op,
				android.os.Process.myUid(),
				context.getPackageName())
				== AppOpsManagerCompat.MODE_ALLOWED)
				&& (ContextCompat.checkSelfPermission(context, permission)
				== PackageManager.PERMISSION_GRANTED);
	}

	public static boolean hasCameraPermission(Context context) {
		return hasPermissions(context, Manifest.permission.CAMERA);
	}

	public static boolean hasOverlayPermission(Context context) {
		// From M on the overlay permission is an app op that checkSelfPermission does not report.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		return hasPermissions(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
	}

	/**
	 * Always returns true without looking at the context.
	 */
	public static boolean isAlwaysGranted(Context context) {
		return true;
	}
}
