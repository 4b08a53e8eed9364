/*
 * Holds base options for an ad unit: an id and an enabled flag, filled in by a generic builder
 * whose B parameter is the concrete builder subclass. Each setter returns (B) this, an unchecked
 * cast that holds when a subclass declares itself as B, so chains keep access to subclass setters.
 * Creating T in build() is left to the subclasses.
 */
package com.calrevel.options;

import android.support.annotation.NonNull;

public class GenericOptions {
    protected String adUnitId;
    protected boolean isEnabled;

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public GenericOptions(@NonNull Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.isEnabled = builder.isEnabled;
    }

    public abstract static class Builder<T extends GenericOptions, B extends Builder<T, B>> {
        /**
         * Until the setters run, the unit is disabled and has an empty id.
         */
        protected boolean isEnabled = false;
        protected String adUnitId = "";

        public B setEnabled(boolean isEnabled) {
            this.isEnabled = isEnabled;
            return (B) this;
        }

        public B setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return (B) this;
        }

        public abstract T build();
    }

}
