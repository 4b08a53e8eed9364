/*
 * Logging entry points with empty bodies: every call does nothing, and no message or throwable
 * reaches the system log.
 */
package com.telrarex.flashlight.util;

public class LogUtils {
	public static void logError(String tag, String m) {
	}

	public static void logErrorWithThrowable(String tag, String m, Throwable t) {
	}

	public static void logWarn(String tag, String m) {
	}

	public static void logWarnWithThrowable(String tag, String m, Throwable t) {
	}

	public static void logInfo(String tag, String m) {
	}

	public static void logDebug(String tag, String m) {
	}
}
