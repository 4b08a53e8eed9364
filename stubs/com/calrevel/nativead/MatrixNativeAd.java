/*
 * Stand-in for the ad mediation SDK's native ad loader. It serves no ads of its own: every enabled
 * channel reports no fill, unless a test has handed serveNextLoad the ad that the next load gets.
 */
package com.calrevel.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrevel.Channel;
import com.calrevel.channel.admob.AdMobNativeOptions;
import com.calrevel.channel.fan.FANNativeOptions;

public class MatrixNativeAd {
    private static GenericNativeAd nextAd;

    private final Builder builder;
    private GenericNativeAd loadedAd;

    private MatrixNativeAd(Builder builder) {
        this.builder = builder;
    }

    /**
     * The next load fills with this ad when its channel is enabled and has a unit id.
     */
    public static void serveNextLoad(GenericNativeAd ad) {
        nextAd = ad;
    }

    /**
     * Tries the channels in priority order on the main thread; each one without the served ad
     * reports no fill.
     */
    public void load() {
        final GenericNativeAd served = nextAd;
        nextAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Channel channel : Channel.order(builder.priority, builder.adMobOptions, builder.fanOptions)) {
                    if (served != null && served.getChannel() == channel) {
                        loadedAd = served;
                        if (builder.listener != null) {
                            builder.listener.onAdLoaded(served);
                        }
                        return;
                    }
                    if (builder.listener != null) {
                        builder.listener.onAdFailedToLoad(null, channel, "No fill", 3);
                    }
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loadedAd != null;
    }

    /**
     * The stand-in has no click-through to an advertiser, so no ad is ever clicked.
     */
    public boolean isAdClicked() {
        return false;
    }

    public static class Builder {
        private String priority;
        private AdMobNativeOptions adMobOptions;
        private FANNativeOptions fanOptions;
        private MatrixNativeAdListener listener;

        public Builder(Context context) {
        }

        public Builder setAdPriority(String priority) {
            this.priority = priority;
            return this;
        }

        public Builder setAdMobOptions(AdMobNativeOptions options) {
            this.adMobOptions = options;
            return this;
        }

        public Builder setFANOptions(FANNativeOptions options) {
            this.fanOptions = options;
            return this;
        }

        public Builder setListener(MatrixNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public MatrixNativeAd build() {
            return new MatrixNativeAd(this);
        }
    }
}
