/*
 * Stand-in for the ad mediation SDK's loaded native ad, whatever channel filled it.
 */
package com.calrevel.nativead;

import com.calrevel.Channel;

public abstract class GenericNativeAd {
    private final Channel channel;

    protected GenericNativeAd(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
