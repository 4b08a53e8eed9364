/*
 * Reads the version name and code of an installed package through PackageManager. It returns an
 * empty string or the caller's default when the lookup throws, for example because the package is
 * not installed.
 */
package com.telrarex.flashlight.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils {
	public static String getVersionName(Context c, String pkg) {
		PackageManager pm = c.getPackageManager();
		PackageInfo packageInfo;
		String mVersionName = "";
		try {
			packageInfo = pm.getPackageInfo(pkg, 0);
			mVersionName = packageInfo.versionName;
		} catch (Exception e1) {
		}

		return mVersionName;
	}

	public static int getVersionCode(Context c, String pkg, int defvalue) {
		PackageInfo packageInfo;
		int mVersionCode = defvalue;
		try {
			PackageManager pm = c.getPackageManager();
			packageInfo = pm.getPackageInfo(pkg, 0);
			mVersionCode = packageInfo.versionCode;
		} catch (Exception e1) {
		}

		return mVersionCode;
	}
}
