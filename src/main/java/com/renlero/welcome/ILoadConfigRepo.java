package com.renlero.welcome;

/**
 * Splash ad settings: unit ids, live flags, network priority and splash type.
 */
public interface ILoadConfigRepo {
    String getAMInterIdSplash();

    String getFANInterstitialSplashId();

    boolean isLiveFANInterstitialSplashId();

    String getAMNativeIdSplash();

    String getAdPriority();

    String getFANNativeSplashId();

    String getKey(String networkType, String keyName);

    /**
     * This is a raw name; SplashType.getType maps it to a type and gives TEXT when the name is
     * unknown.
     */
    String getSplashType();

    boolean isLiveAMInterSplash();

    boolean isLiveAMNativeSplash();

    boolean isLiveFANNativeSplashId();

    boolean isLiveITSplash();

    boolean isLiveNTSplash();
}
