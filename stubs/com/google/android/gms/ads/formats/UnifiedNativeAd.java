/*
 * Stand-in for AdMob's unified native ad: the texts and icon an ad carries.
 */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final NativeAd.Image icon;

    /**
     * AdMob's loader fills real ads; this stub takes its assets here.
     */
    public UnifiedNativeAd(String headline, String body, String callToAction, NativeAd.Image icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }
}
