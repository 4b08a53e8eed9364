/*
 * Hands out the shared ImageLoader, initializing it once with a 10 MB disk cache on the first
 * request.
 */
package com.telrarex.flashlight.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderHelper {
	private static boolean initialized = false;
	private static boolean enabled = true;
	
	private static void initImageLoader(Context c) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
		.diskCacheSize(10*1024*1024) // 10M
		.build();
		
		ImageLoader.getInstance().init(config);
	}
	
	public static ImageLoader getImageLoader(Context c) {
        // Checked again under the class lock so that concurrent first calls initialize only once;
        // the first caller's context configures the loader, and later contexts are ignored.
        if (enabled && !initialized) {
			synchronized (ImageLoaderHelper.class) {
				if (enabled && !initialized) {
					initImageLoader(c);
					initialized = true;
				}
			}
		}
		
		return ImageLoader.getInstance();
    }
}
