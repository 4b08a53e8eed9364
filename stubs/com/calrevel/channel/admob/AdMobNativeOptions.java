/*
 * Stand-in for the ad mediation SDK's AdMob native ad options.
 */
package com.calrevel.channel.admob;

import com.calrevel.options.GenericOptions;

public class AdMobNativeOptions extends GenericOptions {

    public AdMobNativeOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends GenericOptions.Builder<AdMobNativeOptions, Builder> {
        @Override
        public AdMobNativeOptions build() {
            return new AdMobNativeOptions(this);
        }
    }
}
