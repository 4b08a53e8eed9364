/*
 * Checks how the app's ad configuration reads splash ad settings from two private
 * SharedPreferences files. "rxconfig_node1" holds per-network unit ids, the network priority and
 * per-unit live flags. "rxconfig_node2" holds the splash type and two splash-wide live flags. The
 * first test fills both stores and reads them through the application's shared config. The second
 * pins the defaults of a fresh AppAdConfig over an empty store. The third checks key building and
 * splash-type parsing.
 */
package com.renlero.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppAdConfigTest {

    @Test
    public void appReadsAdSettingsFromBothNodes() {
        Application app = RuntimeEnvironment.getApplication();
        // The AdMob native live flag is written as the string "false", while the other flags use
        // putBoolean. The test expects it to read as false, which differs from its default of true
        // seen in the empty-store test.
        app.getSharedPreferences("rxconfig_node1", Context.MODE_PRIVATE).edit()
                .putString("netPriority", "fan")
                .putString("gad_nt_splash_text", "gad-native")
                .putString("fan_nt_splash_text", "fan-native")
                .putString("gad_it_splash", "gad-inter")
                .putString("fan_it_splash", "fan-inter")
                .putString("gad_nt_splash_text_live", "false")
                .putBoolean("fan_nt_splash_text_live", true)
                .putBoolean("gad_it_splash_live", true)
                .putBoolean("fan_it_splash_live", true)
                .commit();
        app.getSharedPreferences("rxconfig_node2", Context.MODE_PRIVATE).edit()
                .putString("extra_ad_splash_type", "INTERSTITIAL")
                .putBoolean("extra_nt_splash_live", true)
                .putBoolean("extra_it_splash_live", false)
                .commit();

        // The config comes from the application object rather than a new instance. commit() has
        // already written both stores synchronously, so the values are visible here.
        ILoadConfigRepo config = MngntApp.get().getConfig();
        assertEquals("fan", config.getAdPriority());
        assertEquals("gad-native", config.getAMNativeIdSplash());
        assertEquals("fan-native", config.getFANNativeSplashId());
        assertEquals("gad-inter", config.getAMInterIdSplash());
        assertEquals("fan-inter", config.getFANInterstitialSplashId());
        assertFalse(config.isLiveAMNativeSplash());
        assertTrue(config.isLiveFANNativeSplashId());
        assertTrue(config.isLiveAMInterSplash());
        assertTrue(config.isLiveFANInterstitialSplashId());
        // getSplashType returns the raw stored string, and SplashType.getType maps it to the enum.
        assertEquals(SplashType.INTERSTITIAL, SplashType.getType(config.getSplashType()));
        assertTrue(config.isLiveNTSplash());
        assertFalse(config.isLiveITSplash());
    }

    @Test
    public void defaultsWithAnEmptyStore() {
        AppAdConfig config = new AppAdConfig(RuntimeEnvironment.getApplication());
        // With nothing stored, the priority is "gad" and the type is "TEXT". Only the AdMob native
        // flag and the interstitial-splash flag default to live; every other flag is off and the
        // ids are empty.
        assertEquals("gad", config.getAdPriority());
        assertEquals("TEXT", config.getSplashType());
        assertTrue(config.isLiveAMNativeSplash());
        assertTrue(config.isLiveITSplash());
        assertFalse(config.isLiveNTSplash());
        assertFalse(config.isLiveAMInterSplash());
        assertFalse(config.isLiveFANNativeSplashId());
        assertFalse(config.isLiveFANInterstitialSplashId());
        assertEquals("", config.getAMNativeIdSplash());
        assertEquals("", config.getFANNativeSplashId());
    }

    @Test
    public void keysAndSplashTypes() {
        AppAdConfig config = new AppAdConfig(RuntimeEnvironment.getApplication());
        // Keys join the network prefix and the setting name with an underscore: "fan" +
        // "it_splash" gives "fan_it_splash".
        assertEquals("fan_it_splash", config.getKey("fan", "it_splash"));
        assertEquals(SplashType.TEXT, SplashType.getType("TEXT"));
        // An unknown name such as "BANNER", or null, falls back to TEXT.
        assertEquals(SplashType.TEXT, SplashType.getType("BANNER"));
        assertEquals(SplashType.TEXT, SplashType.getType(null));
    }
}
