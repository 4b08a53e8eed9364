/*
 * Answers device capability questions and formats dates. hasCameraFlash checks the flash feature,
 * then camera permission through PermissionUtils, and only then opens the camera to read its flash
 * modes; the other checks read Build.MODEL or package features without opening the camera.
 */
package com.telrarex.flashlight.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.telrarex.flashlight.FlashlightApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeviceUtils {
	public static final String TAG = "DeviceUtils";

	/**
	 * Compared with Build.MODEL by exact, case-sensitive equality, so a model string that differs
	 * only in case does not match.
	 */
	public static final String[] MODEL_LIST_A = new String[] {
		"MB525", "ME525", "MB526", "ME526", "ME525+", "ME811"
	};	

	public static final String[] MODEL_LIST_B = new String[] {
		"GT-I9103"
	};

	/**
	 * Check if the device has camera flash
	 */
	public static boolean hasCameraFlash(Context context) { 
		// first : check if the hardware supports a flash
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			return false;
		}

		// then : the camera permission is needed to open the camera
		if (!PermissionUtils.hasCameraPermission(context)) {
			Log.d(TAG, "Failed to open camera: no permission!");
			return false;
		} else {
			Log.d(TAG, "has permission+support!");
		}
		
		try {
			// Camera.open returns null when there is no back-facing camera; if the camera is busy
			// it throws, and the catch below turns that into false.
			Camera cam = Camera.open();
			if (cam == null)
				return false;
			
			Camera.Parameters p = cam.getParameters();

			List<String> flashModes = p.getSupportedFlashModes();
			// A camera that lists only flash-on or auto modes counts as having no flash, because
			// torch mode is required.
			cam.release();
			if (flashModes != null 
					&& flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				return true;
			}
			
			return false;
		} catch (Exception e) {
			Log.d(TAG, "Failed to open camera: " + e);
			return false;
		}
	}
	
	public static boolean isListedModelA() {
		String model = Build.MODEL;
		if (model == null)
			return false;
		
		int length = MODEL_LIST_A.length;
		for (int i = 0; i < length; ++i) {
			if (model.equals(MODEL_LIST_A[i])) {
				return true;
			}
		}

		return false;
	}
	
	public static boolean isListedModelB() {
		String model = Build.MODEL;
		if (model == null)
			return false;
		
		int length = MODEL_LIST_B.length;
		for (int i = 0; i < length; ++i) {
			if (model.equals(MODEL_LIST_B[i])) {
				return true;
			}
		}

		return false;
	}
	
	public static boolean hasAutofocusCamera() {
		// Reads the application singleton rather than a passed context, so FlashlightApp must
		// exist before this is called.
		PackageManager pm = FlashlightApp.getInstance().getPackageManager();
		return (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && 
				pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS));
	}
	
	public static String today() {
		Date today = new Date();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(today);
	}
	
	/**
	 * Uses the same pattern as today, so the two round-trip; unparsable input is printed and gives
	 * null.
	 */
	public static Date parseDate(String yyyyMMdd) {
		Date today = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		try {
			today = dateFormat.parse(yyyyMMdd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return today;
	}
}
