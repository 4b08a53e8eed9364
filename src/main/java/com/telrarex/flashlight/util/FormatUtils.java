/*
 * Formats byte counts with binary units and parses longs with a fallback.
 */
package com.telrarex.flashlight.util;

import java.text.DecimalFormat;

public class FormatUtils {
	/**
	 * Convert a byte-based size to human-readable format
	 */
	public static String formatSize(long size) {
		return formatSizeWithSuffix(size, true);
	}

	public static String formatSizeWithSuffix(long size, boolean suffix) {
		String ret = "";
		DecimalFormat format = new DecimalFormat("#0.0");

		// Picks the largest unit the size reaches, in powers of 1024: 1536 gives 1.5KB, 1048576
		// gives 1.0MB, and 512 stays 512B. Negative sizes fall through to the plain branch.
		if (size >= 0x40000000L) {
			ret = format.format((float) size / (float) 0x40000000)
					+ "G"
					+ (suffix ? "B" : "");
		} else if (size >= 0x100000L) {
			ret = format.format((float) size / (float) 0x100000)
					+ "M"
					+ (suffix ? "B" : "");
		} else if (size >= 0x400) {
			ret = format.format((float) size / (float) 0x400) + "K" + (suffix? "B" : "");
		} else {
			ret = size + ((suffix)? "B" : "");
		}

		return ret;
	}
	
	public static long parseLongOr(String num, long defval) {
		long ret = defval;
		try {
			// Null, empty or non-numeric input returns defval unchanged.
			ret = Long.parseLong(num);
		} catch (Exception e) {
			
		}
		
		return ret;
	}
}
