/*
 * Stand-in for the ad mediation SDK's channel enum: AdMob (GAD) and Audience Network (FAN).
 */
package com.calrevel;

import com.calrevel.options.GenericOptions;

import java.util.ArrayList;
import java.util.List;

public enum Channel {
    GAD, FAN;

    /**
     * The channels that are enabled and have a unit id, the one named by priority first.
     */
    public static List<Channel> order(String priority, GenericOptions gad, GenericOptions fan) {
        List<Channel> channels = new ArrayList<>();
        boolean fanFirst = "fan".equalsIgnoreCase(priority);
        for (Channel channel : fanFirst ? new Channel[]{FAN, GAD} : new Channel[]{GAD, FAN}) {
            GenericOptions options = channel == GAD ? gad : fan;
            if (options != null && options.isEnabled() && options.getAdUnitId() != null
                    && !options.getAdUnitId().isEmpty()) {
                channels.add(channel);
            }
        }
        return channels;
    }
}
