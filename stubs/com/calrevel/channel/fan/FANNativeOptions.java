/*
 * Stand-in for the ad mediation SDK's Audience Network native ad options.
 */
package com.calrevel.channel.fan;

import com.calrevel.options.GenericOptions;

public class FANNativeOptions extends GenericOptions {

    public FANNativeOptions(Builder builder) {
        super(builder);
    }

    public static class Builder extends GenericOptions.Builder<FANNativeOptions, Builder> {
        @Override
        public FANNativeOptions build() {
            return new FANNativeOptions(this);
        }
    }
}
