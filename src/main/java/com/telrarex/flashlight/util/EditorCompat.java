/*
 * Saves SharedPreferences edits with apply when the platform has it and with commit otherwise. The
 * static block looks up apply, getStringSet and putStringSet once by reflection, leaving a field
 * null when its method is missing. commitEditor uses the cached apply method before its
 * version-gated fallback.
 */
package com.telrarex.flashlight.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class EditorCompat {
	private static Method applyMethod = null;
	private static Method getStringSetMethod = null;
	private static Method putStringSetMethod = null;

	static {
		try {
			applyMethod = Editor.class.getMethod("apply");
		} catch (NoSuchMethodException unused) {
			// fall through
			applyMethod = null;
		}

		try {
			getStringSetMethod = SharedPreferences.class
					.getMethod("getStringSet", String.class, Set.class);
			putStringSetMethod = SharedPreferences.Editor.class
					.getMethod("putStringSet", String.class, Set.class);
		} catch (NoSuchMethodException unused) {
			getStringSetMethod = null;
			putStringSetMethod = null;
		}
	}

	public static void commitEditor(Editor editor) {
		boolean committed = false;
		// A reflective failure leaves committed false, so the fallback below runs instead of
		// dropping the edit.
		if (applyMethod != null) {
			try {
				applyMethod.invoke(editor);
				committed = true;
			} catch (InvocationTargetException unused) {
				// fall through
			} catch (IllegalAccessException unused) {
				// fall through
			}
		}
		if (!committed) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				editor.commit();
			} else {
				editor.apply();
			}
		}
	}
}
