/*
 * Adds a native ad count to the shared ad unit options. The count travels through a self-typed
 * builder, so setAdNum can be chained with the base setters and still return the concrete builder
 * type.
 */
package com.calrevel.options;

import android.support.annotation.NonNull;

public class GenericNativeAdManagerOptions extends GenericOptions {
    protected int adNum;

    public int getAdNum() {
        return adNum;
    }

    public GenericNativeAdManagerOptions(@NonNull final Builder builder) {
        super(builder);
        // Reassigns the two values that super(builder) has already copied from the same builder,
        // so the result is unchanged.
        adUnitId = builder.adUnitId;
        isEnabled = builder.isEnabled;
        adNum = builder.adNum;
    }

    public abstract static class Builder<T extends GenericNativeAdManagerOptions, B extends Builder<T, B>>
            extends GenericOptions.Builder<T, B>{
        /**
         * Defaults to one ad if setAdNum is never called. The value is stored as given, so zero or
         * negative counts pass through.
         */
        private int adNum = 1;

        public B setAdNum(int n) {
            this.adNum = n;
            return (B) this;
        }
    }
}
