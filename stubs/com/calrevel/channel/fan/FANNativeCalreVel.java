/*
 * Stand-in for the ad mediation SDK's native ad filled by Audience Network.
 */
package com.calrevel.channel.fan;

import com.calrevel.Channel;
import com.calrevel.nativead.GenericNativeAd;
import com.facebook.ads.NativeAd;

public class FANNativeCalreVel extends GenericNativeAd {
    private final NativeAd nativeAd;

    public FANNativeCalreVel(NativeAd nativeAd) {
        super(Channel.FAN);
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
