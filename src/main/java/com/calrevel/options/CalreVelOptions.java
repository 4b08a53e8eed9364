/*
 * Holds one options object that says which ad networks to initialise, with the id, key or config
 * payload each one needs, plus a logging switch. It is put together through the nested Builder:
 * each with... method turns one network's flag on and stores its argument, then build() copies
 * every Builder field into a new options object through the private constructor. Any field a
 * caller never sets keeps its Builder default. Flags default to false, strings to empty, the
 * config object to null, and logging to on.
 */
package com.calrevel.options;

import android.support.annotation.NonNull;

public final class CalreVelOptions {
    public boolean isInitGad;
    public String gadAppId;
    public boolean isInitFAN;
    public boolean isInitMvt;
    public String mvtAppId;
    public String mvtAppKey;
    public boolean isInitYm;
    public String ymUnitId;
    public boolean isInitAl;
    public boolean isInitMp;
    public String mpUnitId;
    public boolean isInitDu;
    public String duJsonString;
    public boolean isInitSMAX;
    public Object thirdPartyAdConfigs;
    public boolean isInitYa;
    public String yaAppToken;
    public boolean isEnableLogger;

    /**
     * Reachable only through Builder.build(). Later Builder calls don't change an object that is
     * already built, though its public fields stay writable and thirdPartyAdConfigs is shared by
     * reference.
     */
    private CalreVelOptions(Builder builder) {
        this.isInitGad = builder.isInitGad;
        this.gadAppId = builder.gadAppId;
        this.isInitFAN = builder.isInitFAN;

        this.isInitMvt = builder.isInitMvt;
        this.mvtAppId = builder.mvtAppId;
        this.mvtAppKey = builder.mvtAppKey;

        this.isInitYm = builder.isInitYm;
        this.ymUnitId = builder.ymUnitId;

        this.isInitAl = builder.isInitAl;

        this.isInitMp = builder.isInitMp;
        this.mpUnitId = builder.mpUnitId;

        this.isInitDu = builder.isInitDu;
        this.duJsonString = builder.duJsonString;

        this.isInitSMAX = builder.isInitSMAX;
        this.thirdPartyAdConfigs = builder.thirdPartyAdConfigs;

        this.isInitYa = builder.isInitYa;
        this.yaAppToken = builder.yaAppToken;

        this.isEnableLogger = builder.isEnableLogger;
    }

    public static class Builder {

        private boolean isInitGad = false;
        private String gadAppId = "";
        private boolean isInitFAN = false;
        private boolean isInitMvt = false;
        private String mvtAppId = "";
        private String mvtAppKey = "";
        private boolean isInitYm = false;
        private String ymUnitId = "";
        private boolean isInitAl = false;
        private boolean isInitMp = false;
        private String mpUnitId = "";
        private boolean isInitDu = false;
        private String duJsonString = "";

        private boolean isInitSMAX = false;
        private Object thirdPartyAdConfigs = null;

        private boolean isInitYa = false;
        private String yaAppToken = "";

        /**
         * Logging is the only setting that defaults to on. Calling enableLogger(false) is the only
         * way to turn it off.
         */
        private boolean isEnableLogger = true;

        public CalreVelOptions build() {
            return new CalreVelOptions(this);
        }

        public Builder enableLogger(@NonNull boolean isEnableLogger) {
            this.isEnableLogger = isEnableLogger;
            return this;
        }

        /**
         * Storing an id also sets its flag. Calling this twice keeps the flag on, and the last id
         * wins.
         */
        public Builder withAdMob(@NonNull String gadAppId) {
            this.isInitGad = true;
            this.gadAppId = gadAppId;
            return this;
        }

        /**
         * Sets a flag only; no id is stored for this network, and the same holds for withFAN.
         */
        public Builder withAppLovin() {
            this.isInitAl = true;
            return this;
        }

        public Builder withDU(@NonNull String jsonString) {
            this.isInitDu = true;
            this.duJsonString = jsonString;
            return this;
        }

        public Builder withFAN() {
            this.isInitFAN = true;
            return this;
        }

        public Builder withMoPub(@NonNull String mpUnitId) {
            this.isInitMp = true;
            this.mpUnitId = mpUnitId;
            return this;
        }

        public Builder withSMAX(Object thirdPartyAdConfigs) {
            this.isInitSMAX = true;
            this.thirdPartyAdConfigs = thirdPartyAdConfigs;
            return this;
        }

        public Builder withYouAppi(@NonNull String yaAppToken) {
            this.isInitYa = true;
            this.yaAppToken = yaAppToken;
            return this;
        }
    }

}
