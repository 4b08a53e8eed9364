/*
 * Answers the splash ad questions of ILoadConfigRepo by reading keys from two remote config nodes:
 * the first node from RxConfigApp.get(), and node2 fetched by name for the context. Keys are built
 * by getKey as prefix, underscore and key name, so getKey("gad", "it_splash") gives
 * "gad_it_splash". Each boolean getter supplies its own default for an absent key.
 * isLiveAMNativeSplash and isLiveITSplash default to true, while the other live checks default to
 * false.
 */
package com.renlero.welcome;

import android.content.Context;
import android.text.TextUtils;

import com.rxconfig.app.RxConfigApp;
import com.rxconfig.app.RxConfigNode;

public class AppAdConfig implements ILoadConfigRepo {
    private static final String GAD = "gad";
    private static final String FAN = "fan";
    private RxConfigNode rxConfigNode1;
    private RxConfigNode rxConfigExtra;

    public AppAdConfig(Context context) {
        rxConfigNode1 = RxConfigApp.get().getNode1();
        rxConfigExtra = RxConfigApp.getNode(context, "node2");
    }

    @Override
    public String getAMInterIdSplash() {
        return rxConfigNode1.getEString(getKey(GAD, "it_splash"));
    }

    @Override
    public String getFANInterstitialSplashId() {
        return rxConfigNode1.getEString(getKey(FAN, "it_splash"));
    }

    @Override
    public boolean isLiveFANInterstitialSplashId() {
        return rxConfigNode1.getBool(getKey(FAN, "it_splash_live"), false);
    }

    @Override
    public String getAMNativeIdSplash() {
        String adId = rxConfigNode1.getEString(getKey(GAD, "nt_splash_text"));
        // TextUtils.isEmpty treats null and "" alike, so this getter never returns null. The other
        // id getters return getEString's result unchanged.
        if (TextUtils.isEmpty(adId)) {
            return "";
        }
        return adId;
    }

    @Override
    public String getAdPriority() {
        // This key is not built with getKey. It reads the plain key netPriority and falls back to
        // "gad".
        return rxConfigNode1.getString("netPriority", GAD);
    }

    @Override
    public String getFANNativeSplashId() {
        return rxConfigNode1.getEString(getKey(FAN, "nt_splash_text"));
    }

    @Override
    public String getKey(String networkType, String keyName) {
        return networkType + "_" + keyName;
    }

    @Override
    public String getSplashType() {
        // Reads from the second node. The key resolves to extra_ad_splash_type and falls back to
        // "TEXT".
        return rxConfigExtra.getString(getKey("extra", "ad_splash_type"), "TEXT");
    }

    @Override
    public boolean isLiveAMInterSplash() {
        return rxConfigNode1.getBool(getKey(GAD, "it_splash_live"), false);
    }

    @Override
    public boolean isLiveAMNativeSplash() {
        // Uses a literal key equal to what getKey(GAD, "nt_splash_text_live") would produce, and
        // defaults to live.
        return rxConfigNode1.getBool("gad_nt_splash_text_live", true);
    }

    @Override
    public boolean isLiveFANNativeSplashId() {
        return rxConfigNode1.getBool(getKey(FAN, "nt_splash_text_live"), false);
    }

    @Override
    public boolean isLiveITSplash() {
        return rxConfigExtra.getBool(getKey("extra", "it_splash_live"), true);
    }

    @Override
    public boolean isLiveNTSplash() {
        return rxConfigExtra.getBool(getKey("extra", "nt_splash_live"), false);
    }
}
