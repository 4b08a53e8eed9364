/*
 * Stand-in for the statistics service's settings: only the mode that the app sets.
 */
package com.telrarex.DXStatService.stat;

public class StatConfig {
    private static int mode;

    public static void setMode(int mode) {
        StatConfig.mode = mode;
    }
}
