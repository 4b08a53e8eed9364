/*
 * Stand-in for the ad mediation SDK's interstitial loader. It serves no ads of its own: a load
 * fills only after a test has called serveNextLoad, and show() opens a plain full-screen page.
 */
package com.calrevel.interstitial;

import android.content.Context;
import android.content.Intent;

import com.calrevel.Channel;
import com.calrevel.channel.admob.AdMobInterstitialOptions;
import com.calrevel.channel.fan.FANInterstitialOptions;

public class MatrixInterstitialAd {
    private static boolean fillNextLoad;

    private final Builder builder;
    private boolean loaded;

    private MatrixInterstitialAd(Builder builder) {
        this.builder = builder;
    }

    /**
     * The next load fills when at least one channel is enabled and has a unit id.
     */
    public static void serveNextLoad() {
        fillNextLoad = true;
    }

    public void load() {
        loaded = fillNextLoad
                && !Channel.order(builder.priority, builder.adMobOptions, builder.fanOptions).isEmpty();
        fillNextLoad = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            builder.context.startActivity(new Intent(builder.context, InterstitialAdActivity.class));
        }
    }

    public static class Builder {
        private final Context context;
        private String priority;
        private AdMobInterstitialOptions adMobOptions;
        private FANInterstitialOptions fanOptions;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAdPriority(String priority) {
            this.priority = priority;
            return this;
        }

        public Builder setAdMobOptions(AdMobInterstitialOptions options) {
            this.adMobOptions = options;
            return this;
        }

        public Builder setFANOptions(FANInterstitialOptions options) {
            this.fanOptions = options;
            return this;
        }

        public MatrixInterstitialAd build() {
            return new MatrixInterstitialAd(this);
        }
    }
}
