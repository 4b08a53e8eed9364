/*
 * Runs a splash screen that fades in the logo and app name, then either waits for the user to
 * accept a policy or, once accepted, shows a splash ad or opens FlashLightActivity. During the
 * fade, initAdView builds a native-ad layout off screen and preloadAd starts loading a native or
 * an interstitial ad, chosen by the splash type in the MngntApp config. showAd takes the first
 * option that is ready: a loaded native ad replaces the splash, then a loaded interstitial if the
 * activity is not paused, otherwise startMain. The flags isSplashInterShowed and
 * isAllowShowInterAd, set by showAd and the lifecycle callbacks, let onResume leave for the main
 * screen after an interstitial closes or a native ad is clicked.
 */
package com.renlero.welcome;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevel.Channel;
import com.calrevel.channel.admob.AdMobInterstitialOptions;
import com.calrevel.channel.admob.AdMobNativeCalreVel;
import com.calrevel.channel.admob.AdMobNativeOptions;
import com.calrevel.channel.fan.FANInterstitialOptions;
import com.calrevel.channel.fan.FANNativeCalreVel;
import com.calrevel.channel.fan.FANNativeOptions;
import com.calrevel.interstitial.MatrixInterstitialAd;
import com.calrevel.nativead.GenericNativeAd;
import com.calrevel.nativead.MatrixNativeAd;
import com.calrevel.nativead.MatrixNativeAdListener;
import com.calrevel.util.ResourceUtil;
import com.telrarex.flashlight.FlashLightActivity;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ExecutorActivity extends BaseActivity implements View.OnClickListener,
        MatrixNativeAdListener {
    /**
     * Preference flag set when the start button is tapped. While it is true the policy view stays
     * hidden and the splash goes to showAd after a short delay.
     */
    private static final String KEY_POLICY = "spl_agree_policy";

    private RelativeLayout rootViewSplash;
    private LinearLayout rootViewSplashAd;
    private View viewSplashLogo, viewSplashPolicy;
    private TextView tvSplashAppName;
    private SharedPreferences defaultSharedPreferences;
    /**
     * Chains the logo fade and the name fade; its end listener decides between the policy view and
     * the ad.
     */
    private AnimatorSet splAnimator = new AnimatorSet();
    private int mScreenWidth;
    /**
     * Holds the delayed showAd call posted after the fade, which onDestroy removes.
     */
    private Handler handler = new Handler();
    /**
     * Set when the interstitial is shown so that the next onResume, reached when the ad closes,
     * opens the main screen once; it is reset there to keep that from repeating.
     */
    private boolean isSplashInterShowed = false;
    /**
     * False between onPause and onResume. A delayed showAd that runs while paused skips the
     * interstitial and falls through to startMain.
     */
    private boolean isAllowShowInterAd = true;
    /**
     * Only one of these two is built, by preloadAd's choice, and neither if the config disables
     * it; showAd's null checks rely on the other staying null.
     */
    private MatrixInterstitialAd splashInterstitial;
    private MatrixNativeAd matrixNativeAd;

    /**
     * Views inside the inflated native-ad layout, looked up by initAdView and filled by
     * onAdLoaded.
     */
    private LinearLayout layoutRootContentAd;
    private LinearLayout layoutContentAd;
    private FrameLayout layoutRootMediaView;
    private LinearLayout layoutMediaView, layoutAdChoicesContainer;
    private ImageView nativeIconView;
    private TextView nativeAdTitle, nativeAdBody;
    private Button nativeAdCallToAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Any failure while setting up the splash skips it and opens the main screen directly.
     */
    private void initView() {
        try {
            setContentView("ex_splash_activity");
            initSplashAdView();
        } catch (Exception e) {
            e.printStackTrace();
            startMain();
        }
    }

    private void showApplicationName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means the label is a literal string held in nonLocalizedLabel rather
            // than a resource; if that is missing, the exception is caught and the text view keeps
            // its layout text.
            String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
            tvSplashAppName.setText(appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in order: look up views, read the screen width, build the hidden ad layout, which
     * also starts ad loading, then start the fade animation.
     */
    private void initSplashAdView() {
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        rootViewSplash = (RelativeLayout) findViewById("appadx_splash_view");
        viewSplashLogo = findViewById("appadx_iv_logo");
        tvSplashAppName = (TextView) findViewById("appadx_iv_app_name");
        viewSplashPolicy = findViewById("appadx_layout_policy");
        // A failure to fill the policy text is caught so the splash still runs.
        try {
            ConsentSdk.instance().inflateAgreementString(this, (TextView) findViewById("appadx_text_policy"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The start button sits in the policy view; tapping it records acceptance in onClick.
        findViewById("appadx_view_start").setOnClickListener(this);
        showApplicationName(this);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            // If this fails, mScreenWidth stays 0 and the ad media slot gets zero height.
            mScreenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootViewSplashAd = (LinearLayout) findViewById("layout_view_ad");
        // Kept hidden until showAd finds a loaded native ad.
        rootViewSplashAd.setVisibility(View.GONE);

        // This must run after mScreenWidth is set and after rootViewSplashAd is looked up, because
        // initAdView uses both.
        initAdView();

        // Each fade lasts 1500 ms, so the end listener fires about 3 seconds after start.
        splAnimator.playSequentially(
                alphaView(viewSplashLogo),
                alphaView(tvSplashAppName)
        );
        splAnimator.addListener(new AppAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Returning user: waits 2000 ms more before showAd, giving the ad about 5 seconds
                // in all from the start of the fade to load.
                if (defaultSharedPreferences.getBoolean(KEY_POLICY, false)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAd();
                        }
                    }, 2000);
                } else {
                    // First launch: only the policy view fades in, and the flow continues only
                    // from the start button in onClick.
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(alphaView(viewSplashPolicy));
                    animatorSet.start();
                }
            }
        });
        splAnimator.start();
    }

    private void initAdView() {
        // Inflated with no parent, so the root's XML layout params are not applied until it is
        // added to rootViewSplashAd below.
        View adSplashView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "layout_spl_current"), null, false);
        layoutRootContentAd = adSplashView.findViewById(ResourceUtil.getId(this, "layout_ad_root"));
        layoutRootMediaView = adSplashView.findViewById(ResourceUtil.getId(this, "layout_banner_view"));
        layoutMediaView = adSplashView.findViewById(ResourceUtil.getId(this, "native_layout_media"));
        nativeIconView = adSplashView.findViewById(ResourceUtil.getId(this, "native_icon_view"));
        nativeAdTitle = adSplashView.findViewById(ResourceUtil.getId(this, "native_ad_title"));
        nativeAdBody = adSplashView.findViewById(ResourceUtil.getId(this, "native_ad_body"));
        nativeAdCallToAction = adSplashView.findViewById(ResourceUtil.getId(this, "native_cta"));
        layoutAdChoicesContainer = adSplashView.findViewById(ResourceUtil.getId(this, "native_adchoice_view"));
        layoutContentAd = adSplashView.findViewById(ResourceUtil.getId(this, "layout_content_ad"));

        // The skip button in the ad layout goes straight to the main screen.
        adSplashView.findViewById(ResourceUtil.getId(this, "appadx_btn_skip_ad")).setOnClickListener(this);

        // Integer division runs before the multiply, giving a roughly 16:9 media slot. For a 1080
        // px width, 1080 / 16 = 67 and 67 * 9 = 603 px, not 607.5. If reading the display metrics
        // failed, mScreenWidth stays 0 and the slot gets zero height.
        layoutRootMediaView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                mScreenWidth / 16 * 9));
        layoutRootMediaView.requestLayout();

        // Clears the container so it holds only this freshly inflated layout.
        rootViewSplashAd.removeAllViews();
        rootViewSplashAd.addView(adSplashView);

        preloadAd();
    }

    private void preloadAd() {
        // INTERSTITIAL preloads the interstitial; TEXT and any other type preload the native ad.
        switch (SplashType.getType(MngntApp.get().getConfig().getSplashType())) {
            case INTERSTITIAL:
                preloadInterstitialAd();
                break;
            case TEXT:
                preloadNativeAd();
                break;
            default:
                preloadNativeAd();
                break;
        }
    }

    private void preloadInterstitialAd() {
        // With the splash interstitial disabled, splashInterstitial stays null and showAd skips
        // that branch.
        if (!MngntApp.get().getConfig().isLiveITSplash()) {
            return;
        }
        AdMobInterstitialOptions interAdmobOption = new AdMobInterstitialOptions.Builder()
                .setEnabled(MngntApp.get().getConfig().isLiveAMInterSplash())
                .setAdUnitId(MngntApp.get().getConfig().getAMInterIdSplash())
                .build();
        FANInterstitialOptions fanInterOption = new FANInterstitialOptions.Builder()
                .setEnabled(MngntApp.get().getConfig().isLiveFANInterstitialSplashId())
                .setAdUnitId(MngntApp.get().getConfig().getFANInterstitialSplashId())
                .build();
        // Hands both networks' options and the config's priority to MatrixInterstitialAd, which
        // does the loading.
        MatrixInterstitialAd.Builder interstitialBuilder = new MatrixInterstitialAd.Builder(this)
                .setAdPriority(MngntApp.get().getConfig().getAdPriority())
                .setAdMobOptions(interAdmobOption)
                .setFANOptions(fanInterOption);
        splashInterstitial = interstitialBuilder.build();
        splashInterstitial.load();
    }

    private void preloadNativeAd() {
        ILoadConfigRepo config = MngntApp.get().getConfig();
        // With the splash native ad disabled, matrixNativeAd stays null and showAd skips that
        // branch.
        if (!config.isLiveNTSplash()) {
            return;
        }
        AdMobNativeOptions adMobNativeOptions = new AdMobNativeOptions.Builder()
                .setEnabled(config.isLiveAMNativeSplash())
                .setAdUnitId(config.getAMNativeIdSplash())
                .build();
        FANNativeOptions fanNativeOptions = new FANNativeOptions.Builder()
                .setEnabled(config.isLiveFANNativeSplashId())
                .setAdUnitId(config.getFANNativeSplashId())
                .build();

        // Registers this activity as listener so onAdLoaded can bind the loaded ad into the
        // prepared views.
        MatrixNativeAd.Builder builder = new MatrixNativeAd.Builder(this)
                .setAdPriority(config.getAdPriority())
                .setAdMobOptions(adMobNativeOptions)
                .setFANOptions(fanNativeOptions)
                .setListener(this);
        matrixNativeAd = builder.build();
        matrixNativeAd.load();
    }

    @Override
    public void onClick(View v) {
        try {
            // View ids are resolved by name through ResourceUtil at run time, so they are compared
            // by lookup rather than constants.
            if (v.getId() == ResourceUtil.getId(this, "appadx_view_start")) {
                try {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.logEvent("accept_policy", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // apply writes in the background; the flag makes later launches skip the policy
                // view.
                defaultSharedPreferences.edit().putBoolean(KEY_POLICY, true).apply();
                // After acceptance the ad is shown at once, with no 2-second wait.
                showAd();
            } else if (v.getId() == ResourceUtil.getId(this, "appadx_btn_skip_ad")) {
                startMain();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the view from alpha 0 to 1 over 1500 ms and makes it visible when the fade begins, so
     * views hidden in the layout appear only then.
     */
    private ObjectAnimator alphaView(final View view) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        fadeIn.setDuration(1500);
        fadeIn.addListener(new AppAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

        });
        return fadeIn;
    }

    /**
     * Native ad first, interstitial second, else main screen. For example, with a native splash
     * type whose ad is still loading at this point, the ad is dropped and startMain runs.
     */
    private void showAd() {
        if (matrixNativeAd != null && matrixNativeAd.isAdLoaded()) {
            rootViewSplashAd.setVisibility(View.VISIBLE);
            rootViewSplash.setVisibility(View.GONE);
        } else if (splashInterstitial != null && splashInterstitial.isAdLoaded() && isAllowShowInterAd) {
            splashInterstitial.show();
            isSplashInterShowed = true;
            // Clears the splash content behind the interstitial; the activity leaves in
            // adInterOnResume once the ad closes and the activity resumes.
            rootViewSplash.removeAllViews();
        } else {
            startMain();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adInterOnResume();
        adNativeOnResume();
    }

    private void adInterOnResume() {
        // Runs before the check below, so returning to the foreground re-enables the interstitial.
        isAllowShowInterAd = true;
        if (splashInterstitial != null && isSplashInterShowed) {
            isSplashInterShowed = false;
            startMain();
        }
    }

    private void adNativeOnResume() {
        // Returning after clicking the native ad moves on to the main screen instead of showing
        // the ad again.
        if (matrixNativeAd != null && matrixNativeAd.isAdClicked()) {
            startMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isAllowShowInterAd = false;
    }

    @Override
    protected void onDestroy() {
        // A splash closed with Back during the 2-second wait must not open the main screen later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startMain() {
        startActivity(new Intent(this, FlashLightActivity.class));
        // finish removes the splash, so Back from the main screen does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // While an accepted user is looking at a loaded native ad, Back opens the main screen;
        // otherwise the default behaviour closes this activity.
        if (matrixNativeAd != null && matrixNativeAd.isAdLoaded() && defaultSharedPreferences.getBoolean(KEY_POLICY, false)) {
            startMain();
        } else {
            super.onBackPressed();
        }
    }

    public static void start(Context context, String feature) {
        // NEW_TASK lets callers that hold a non-activity context start this screen.
        context.startActivity(new Intent(context, ExecutorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onAdImpression(GenericNativeAd genericNativeAd) {

    }

    @Override
    public void onAdClicked(GenericNativeAd genericNativeAd) {

    }

    @Override
    public void onAdLoaded(GenericNativeAd genericNativeAd) {
        // Binds the loaded ad into the shared views; the AdMob and FAN branches differ in how the
        // views are registered with the ad.
        switch (genericNativeAd.getChannel()) {
            case GAD:
                // Clears views left by an earlier bind so media and ad-choice views do not pile
                // up.
                layoutMediaView.removeAllViews();
                layoutAdChoicesContainer.removeAllViews();

                UnifiedNativeAd admobNativeAd = ((AdMobNativeCalreVel) genericNativeAd).getNativeAd();

                nativeAdTitle.setText(admobNativeAd.getHeadline());
                nativeAdBody.setText(admobNativeAd.getBody());
                nativeAdCallToAction.setText(admobNativeAd.getCallToAction());
                // AdMob tracks clicks and impressions through a UnifiedNativeAdView that wraps the
                // asset views, so the content layout is moved inside one below.
                UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(this);
                unifiedNativeAdView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                //MEDIA
                MediaView admobMediaView = new MediaView(this);
                layoutMediaView.addView(admobMediaView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                //ICON
                NativeAd.Image icon = admobNativeAd.getIcon();
                if (icon != null && icon.getDrawable() != null) {
                    nativeIconView.setImageDrawable(icon.getDrawable());
                }
                //SET ASSET VIEW
                unifiedNativeAdView.setHeadlineView(nativeAdTitle);
                unifiedNativeAdView.setMediaView(admobMediaView);
                unifiedNativeAdView.setCallToActionView(nativeAdCallToAction);
                unifiedNativeAdView.setBodyView(nativeAdBody);
                unifiedNativeAdView.setIconView(nativeIconView);
                //SET NATIVE AD
                unifiedNativeAdView.setNativeAd(admobNativeAd);

                //ADD VIEW
                ViewGroup parent = (ViewGroup) layoutContentAd.getParent();
                if (parent != null) {
                    parent.removeView(layoutContentAd);
                }
                unifiedNativeAdView.addView(layoutContentAd);
                layoutRootContentAd.addView(unifiedNativeAdView);
                break;
            case FAN:
                // FAN registers the existing content layout directly, so no wrapper view is
                // needed.
                final com.facebook.ads.NativeAd fanNative = ((FANNativeCalreVel) genericNativeAd).getNativeAd();

                nativeAdTitle.setText(fanNative.getAdvertiserName());
                nativeAdBody.setText(fanNative.getAdBodyText());
                nativeAdCallToAction.setText(fanNative.getAdCallToAction());

                //MEDIA
                com.facebook.ads.MediaView mediaView = new com.facebook.ads.MediaView(this);
                mediaView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                layoutMediaView.removeAllViews();
                layoutMediaView.addView(mediaView);

                List<View> views = new ArrayList<>();
                views.add(nativeAdCallToAction);

                // INVISIBLE rather than GONE keeps the button's space in the layout.
                if (fanNative.hasCallToAction()) {
                    nativeAdCallToAction.setVisibility(View.VISIBLE);
                } else {
                    nativeAdCallToAction.setVisibility(View.INVISIBLE);
                }

                // Makes the content layout the ad's container, with media, icon and the
                // call-to-action button as the clickable views.
                fanNative.registerViewForInteraction(layoutContentAd, mediaView, nativeIconView, views);
                layoutAdChoicesContainer.removeAllViews();
                // Places FAN's ad-choices badge in its own container, cleared first so only one is
                // shown.
                layoutAdChoicesContainer.addView(new AdChoicesView(this, fanNative, true));
                break;
        }
    }

    /**
     * Failures are not handled here; showAd then finds no loaded ad and opens the main screen.
     */
    @Override
    public void onAdFailedToLoad(GenericNativeAd genericNativeAd, Channel channel, String message, int errorCode) {

    }
}
