/*
 * Reads and writes app-wide flags in the private global_config preferences file. Each call opens
 * the file by name, and every setter saves through EditorCompat.commitEditor, so a write may
 * finish after the call returns. When nothing has been saved, getters return false for
 * pending_update and 0 for the version code.
 */
package com.telrarex.flashlight.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalConfig {
	public static boolean isPendingUpdate(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("global_config", Context.MODE_PRIVATE);
		return prefs.getBoolean("pending_update", false);
	}
	
	public static void setPendingUpdate(Context c, boolean update) {
		SharedPreferences prefs = c.getSharedPreferences("global_config", Context.MODE_PRIVATE);
		EditorCompat.commitEditor(prefs.edit().putBoolean("pending_update", update));
	}
	
	public static void setVersionCode(Context c, int buildno) {
		SharedPreferences prefs = c.getSharedPreferences("global_config", Context.MODE_PRIVATE);
		// Stored under the key that getVersionCode reads, so renaming the key means changing both
		// methods.
		EditorCompat.commitEditor(prefs.edit().putInt("prefs_key_versioncode", buildno));
	}
	
	public static int getVersionCode(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("global_config", Context.MODE_PRIVATE);
		return prefs.getInt("prefs_key_versioncode", 0);
	}
	
	public static void setNewUserFlag(Context c, boolean flag) {
		SharedPreferences prefs = c.getSharedPreferences("global_config", Context.MODE_PRIVATE);
		EditorCompat.commitEditor(prefs.edit().putBoolean("prefs_key_newuser_flag", flag));
	}
}
