/*
 * Checks that the two ad option builders start with every network and placement switched off and
 * with empty ids, and that chained setters turn them on. One builder is reused across several
 * build calls. This shows that each built options object keeps the values it had when it was
 * built. FeedOptions is a minimal concrete subclass, so the generic placement builder can be
 * exercised on its own.
 */
package com.calrevel.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdOptionsTest {

    /**
     * Minimal subclass. The builder's self-type parameter lets the chained setters return
     * FeedOptions.Builder, so build() yields a FeedOptions without casts.
     */
    static class FeedOptions extends GenericNativeAdManagerOptions {
        FeedOptions(Builder builder) {
            super(builder);
        }

        static class Builder extends GenericNativeAdManagerOptions.Builder<FeedOptions, Builder> {
            @Override
            public FeedOptions build() {
                return new FeedOptions(this);
            }
        }
    }

    @Test
    public void networksStayOffWithEmptyIdsUntilConfigured() {
        CalreVelOptions.Builder builder = new CalreVelOptions.Builder();
        CalreVelOptions defaults = builder.build();
        assertFalse(defaults.isInitGad);
        assertEquals("", defaults.gadAppId);
        assertFalse(defaults.isInitFAN);
        assertEquals("", defaults.mpUnitId);
        assertFalse(defaults.isInitSMAX);
        assertNull(defaults.thirdPartyAdConfigs);
        assertTrue("logging starts on", defaults.isEnableLogger);

        // withSMAX(null) still sets isInitSMAX to true, so a null argument does not keep that
        // network off.
        CalreVelOptions configured = builder.withAdMob("app-id").withFAN().withSMAX(null).enableLogger(false).build();
        assertTrue(configured.isInitGad);
        assertEquals("app-id", configured.gadAppId);
        assertTrue(configured.isInitFAN);
        assertTrue(configured.isInitSMAX);
        assertFalse(configured.isEnableLogger);

        // The builder changes after the snapshot was built. The earlier object keeps isInitMp
        // false, and only the next build picks up the change.
        builder.withMoPub("unit");
        assertFalse("a built snapshot does not follow the builder", configured.isInitMp);
        assertTrue(builder.build().isInitMp);
    }

    @Test
    public void placementOptionsDefaultToDisabledWithOneAd() {
        FeedOptions.Builder builder = new FeedOptions.Builder();
        FeedOptions defaults = builder.build();
        assertFalse(defaults.isEnabled());
        assertEquals("", defaults.getAdUnitId());
        assertEquals(1, defaults.getAdNum());

        // setAdNum(0) is stored as given. The defaults object built earlier still reports 1, so
        // later setters do not reach it.
        FeedOptions set = builder.setEnabled(true).setAdUnitId("unit").setAdNum(0).build();
        assertTrue(set.isEnabled());
        assertEquals("unit", set.getAdUnitId());
        assertEquals("no range check", 0, set.getAdNum());
        assertEquals(1, defaults.getAdNum());
    }
}
