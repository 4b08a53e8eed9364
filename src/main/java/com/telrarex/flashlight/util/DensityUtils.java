/*
 * Converts dp to rounded pixels, caching the density read from the first context; a null context
 * or non-positive dp gives 0.
 */
package com.telrarex.flashlight.util;

import android.content.Context;

public class DensityUtils {
	private static float cachedDensity = 0;
	public static int dpToPx(Context c, float dp) {
		if (c == null || dp <= 0) {
			return 0;
		}

		if (cachedDensity == 0) {
			cachedDensity = c.getResources().getDisplayMetrics().density;
		}

		return (int) ((dp * cachedDensity) + 0.5f);
	}
}
