/*
 * Stand-in for the ad mediation SDK's native ad filled by AdMob.
 */
package com.calrevel.channel.admob;

import com.calrevel.Channel;
import com.calrevel.nativead.GenericNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdMobNativeCalreVel extends GenericNativeAd {
    private final UnifiedNativeAd nativeAd;

    public AdMobNativeCalreVel(UnifiedNativeAd nativeAd) {
        super(Channel.GAD);
        this.nativeAd = nativeAd;
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }
}
