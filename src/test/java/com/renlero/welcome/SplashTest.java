/*
 * Drives the splash activity (ExecutorActivity) under Robolectric with the main looper paused.
 * Virtual time advances through idle, which tests the consent screen, the timed hand-off to
 * FlashLightActivity and the splash ads. Ad settings go into the same rxconfig stores that
 * AppAdConfig reads. MatrixNativeAd and MatrixInterstitialAd.serveNextLoad queue a fill for the
 * next load, so the ad branches run without a network. startedActivity pops one intent from
 * Robolectric's queue per call, so a following null proves nothing else was launched. Consent is
 * the "spl_agree_policy" flag in the default preferences.
 */
package com.renlero.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.calrevel.channel.admob.AdMobNativeCalreVel;
import com.calrevel.interstitial.InterstitialAdActivity;
import com.calrevel.interstitial.MatrixInterstitialAd;
import com.calrevel.nativead.MatrixNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.telrarex.flashlight.FlashLightActivity;
import com.telrarex.flashlight.soslight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstLaunchShowsPolicyAndStartSavesConsent() {
        ActivityController<ExecutorActivity> controller = Robolectric.buildActivity(ExecutorActivity.class).setup();
        ExecutorActivity splash = controller.get();
        // After 3.1 s a first launch shows the logo, the app name and the policy. Five more
        // seconds launch nothing, so without consent there is no timed hand-off.
        idle(3100);
        assertTrue(splash.findViewById(R.id.appadx_iv_logo).isShown());
        assertEquals("Flashlight", text(splash, R.id.appadx_iv_app_name));
        assertTrue(splash.findViewById(R.id.appadx_layout_policy).isShown());
        assertEquals(app.getString(R.string.consent_policy_text), text(splash, R.id.appadx_text_policy));
        idle(5000);
        assertNull("without consent the splash waits", startedActivity());

        // The start button stores consent, logs an analytics event containing "accept_policy" and
        // opens the main screen at once, without waiting for a timer.
        splash.findViewById(R.id.appadx_view_start).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("spl_agree_policy", false));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("accept_policy"));
        assertEquals(FlashLightActivity.class.getName(), startedActivity());
    }

    @Test
    public void laterLaunchGoesOnAfterTwoSeconds() {
        giveConsent();
        ExecutorActivity splash = Robolectric.buildActivity(ExecutorActivity.class).setup().get();
        // With consent, nothing starts at 1.9 s but the main screen starts by 2.1 s. The hand-off
        // delay therefore lies between those two times, and the splash finishes itself.
        idle(1900);
        assertFalse(splash.findViewById(R.id.appadx_layout_policy).isShown());
        assertNull(startedActivity());
        idle(200);
        assertEquals(FlashLightActivity.class.getName(), startedActivity());
        assertTrue(splash.isFinishing());

        // Back during the wait closes the splash for good
        ActivityController<ExecutorActivity> left = Robolectric.buildActivity(ExecutorActivity.class).setup();
        idle(500);
        // Back is pressed 0.5 s into the wait. Running 2 s more passes the hand-off point, yet
        // nothing starts, so the pending hand-off must not fire after back.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(2000);
        assertNull(startedActivity());
    }

    @Test
    public void servedNativeAdIsShownAndSkipOpensMainScreen() {
        giveConsent();
        node("node2").putBoolean("extra_nt_splash_live", true).commit();
        node("node1").putString("gad_nt_splash_text", "native-unit").commit();
        // node2 makes the native splash live and node1 gives the AdMob native unit. The queued ad
        // is bound while the activity is set up, so its texts are filled but stay hidden until the
        // delay.
        MatrixNativeAd.serveNextLoad(new AdMobNativeCalreVel(new UnifiedNativeAd("Lamp sale", "Bright lamps", "Install", null)));

        ExecutorActivity splash = Robolectric.buildActivity(ExecutorActivity.class).setup().get();
        assertEquals("Lamp sale", text(splash, R.id.native_ad_title));
        assertEquals("Bright lamps", text(splash, R.id.native_ad_body));
        assertEquals("Install", text(splash, R.id.native_cta));
        assertFalse(splash.findViewById(R.id.native_ad_title).isShown());

        // At 2.1 s the ad takes the place of the main screen, and the regular splash view is set
        // to GONE.
        idle(2100);
        assertNull("the ad is shown instead of the main screen", startedActivity());
        assertTrue(splash.findViewById(R.id.native_ad_title).isShown());
        assertEquals(View.GONE, splash.findViewById(R.id.appadx_splash_view).getVisibility());

        splash.findViewById(R.id.appadx_btn_skip_ad).performClick();
        assertEquals(FlashLightActivity.class.getName(), startedActivity());
    }

    @Test
    public void servedInterstitialIsShownThenReturnOpensMainScreenOnce() {
        giveConsent();
        node("node2").putString("extra_ad_splash_type", "INTERSTITIAL").commit();
        node("node1").putString("gad_it_splash", "inter-unit").putBoolean("gad_it_splash_live", true).commit();
        // node2 sets no interstitial live flag here, so its default of true applies and the
        // interstitial branch runs with the queued fill.
        MatrixInterstitialAd.serveNextLoad();

        ActivityController<ExecutorActivity> controller = Robolectric.buildActivity(ExecutorActivity.class).setup();
        idle(2100);
        // The interstitial activity starts at the hand-off point, and the null that follows shows
        // it started once.
        assertEquals(InterstitialAdActivity.class.getName(), startedActivity());
        assertNull(startedActivity());

        // Coming back from the interstitial (restart, then resume) opens the main screen. A
        // further pause and resume must not open it again.
        controller.pause().stop().restart().resume();
        assertEquals(FlashLightActivity.class.getName(), startedActivity());
        controller.pause().resume();
        assertNull(startedActivity());
    }

    @Test
    public void splashAdBranchesWithoutAFill() {
        giveConsent();
        // native type live, but no ad served: the main screen opens
        node("node2").putBoolean("extra_nt_splash_live", true).commit();
        node("node1").putString("gad_nt_splash_text", "native-unit").commit();
        // The native type is live but no fill was queued, so the splash falls back to the main
        // screen at the usual 2 s.
        Robolectric.buildActivity(ExecutorActivity.class).setup();
        idle(2100);
        assertEquals(FlashLightActivity.class.getName(), startedActivity());

        // live flag off: an ad served for the channel is never loaded
        node("node2").putBoolean("extra_nt_splash_live", false).commit();
        MatrixNativeAd.serveNextLoad(new AdMobNativeCalreVel(new UnifiedNativeAd("Ad", "Body", "Go", null)));
        ExecutorActivity splash = Robolectric.buildActivity(ExecutorActivity.class).setup().get();
        assertEquals("", text(splash, R.id.native_ad_title));
        // Clears the fill that the disabled splash never consumed, so the next splash does not
        // pick it up.
        MatrixNativeAd.serveNextLoad(null);

        // interstitial type with its live flag off: nothing is preloaded
        node("node2").putString("extra_ad_splash_type", "INTERSTITIAL").putBoolean("extra_it_splash_live", false).commit();
        node("node1").putString("gad_it_splash", "inter-unit").putBoolean("gad_it_splash_live", true).commit();
        MatrixInterstitialAd.serveNextLoad();
        Robolectric.buildActivity(ExecutorActivity.class).setup();
        idle(2100);
        // both splashes go on to the main screen, neither shows the interstitial
        assertEquals(FlashLightActivity.class.getName(), startedActivity());
        assertEquals(FlashLightActivity.class.getName(), startedActivity());
        assertNull(startedActivity());
    }

    @Test
    public void backGoesToMainScreenOnlyWithLoadedAdAndConsent() {
        // No idle happens in this test, so each back press lands before the 2 s hand-off. Back
        // opens the main screen only when both a loaded ad and consent exist; otherwise the splash
        // just finishes.
        node("node2").putBoolean("extra_nt_splash_live", true).commit();
        node("node1").putString("gad_nt_splash_text", "native-unit").commit();

        ExecutorActivity noAd = Robolectric.buildActivity(ExecutorActivity.class).setup().get();
        noAd.onBackPressed();
        assertTrue(noAd.isFinishing());
        assertNull(startedActivity());

        MatrixNativeAd.serveNextLoad(new AdMobNativeCalreVel(new UnifiedNativeAd("Ad", "Body", "Go", null)));
        ExecutorActivity noConsent = Robolectric.buildActivity(ExecutorActivity.class).setup().get();
        noConsent.onBackPressed();
        assertTrue(noConsent.isFinishing());
        assertNull(startedActivity());

        giveConsent();
        MatrixNativeAd.serveNextLoad(new AdMobNativeCalreVel(new UnifiedNativeAd("Ad", "Body", "Go", null)));
        ExecutorActivity loaded = Robolectric.buildActivity(ExecutorActivity.class).setup().get();
        loaded.onBackPressed();
        assertEquals(FlashLightActivity.class.getName(), startedActivity());
    }

    private void giveConsent() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("spl_agree_policy", true).commit();
    }

    private android.content.SharedPreferences.Editor node(String node) {
        // Maps a node name to its store, e.g. "node1" becomes "rxconfig_node1".
        return app.getSharedPreferences("rxconfig_" + node, Context.MODE_PRIVATE).edit();
    }

    private String startedActivity() {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // starts in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String text(ExecutorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock and runs only the tasks due within that span.
        // Delayed posts fire only through this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
