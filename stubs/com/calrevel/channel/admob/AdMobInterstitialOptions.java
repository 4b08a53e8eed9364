/*
 * Stand-in for the ad mediation SDK's AdMob interstitial options.
 */
package com.calrevel.channel.admob;

import com.calrevel.options.GenericOptions;

public class AdMobInterstitialOptions extends GenericOptions {

    public AdMobInterstitialOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends GenericOptions.Builder<AdMobInterstitialOptions, Builder> {
        @Override
        public AdMobInterstitialOptions build() {
            return new AdMobInterstitialOptions(this);
        }
    }
}
