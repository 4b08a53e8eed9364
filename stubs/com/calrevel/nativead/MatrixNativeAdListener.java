/*
 * Stand-in for the ad mediation SDK's native ad callbacks.
 */
package com.calrevel.nativead;

import com.calrevel.Channel;

public interface MatrixNativeAdListener {
    void onAdImpression(GenericNativeAd genericNativeAd);

    void onAdClicked(GenericNativeAd genericNativeAd);

    void onAdLoaded(GenericNativeAd genericNativeAd);

    void onAdFailedToLoad(GenericNativeAd genericNativeAd, Channel channel, String message, int errorCode);
}
