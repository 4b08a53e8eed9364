package com.telrarex.flashlight;

import com.telrarex.appupdate.UpdateManager;
import com.telrarex.flashlight.theme.ThemeRepository;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives every test a new application, but static singletons outlive it; tests that
 * reach them start from none.
 */
public final class Singletons {
    /**
     * Clears the static instances so the next getInstance call builds on the current application.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(ThemeRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null);
    }
}
