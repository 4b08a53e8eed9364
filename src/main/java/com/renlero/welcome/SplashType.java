/*
 * Two splash kinds; getType matches names exactly, case included, so "text" or null also gives
 * TEXT.
 */
package com.renlero.welcome;

public enum SplashType {
    TEXT, INTERSTITIAL;

    /**
     * Unknown or missing names give TEXT.
     */
    public static SplashType getType(String name) {
        for (SplashType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return TEXT;
    }
}
