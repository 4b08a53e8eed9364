/*
 * Stand-in for AdMob's native ad assets: only the image holder that the splash reads.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
