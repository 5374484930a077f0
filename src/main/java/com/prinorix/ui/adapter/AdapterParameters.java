/*
 * Holds six display flags for adapters, and once built the flags cannot be changed. The
 * constructor is private, so instances come only from Builder.build, and any flag the builder does
 * not set stays false. Each Builder setter stores one flag and returns the builder, so calls can
 * be chained. build copies the builder's current values into a new instance, so later builder
 * calls do not change an instance already built, and one builder can produce several.
 */
package com.prinorix.ui.adapter;

public class AdapterParameters {

    private boolean showDetailsBellow;
    private boolean showEpisodeDetails;
    private boolean useScaleFactor;
    private boolean wideScreenMode;
    private boolean inCollection;
    private boolean isInAssets;

    public boolean isShowDetailsBellow() {
        return showDetailsBellow;
    }

    public boolean isShowEpisodeDetails() {
        return showEpisodeDetails;
    }

    public boolean isUseScaleFactor() {
        return useScaleFactor;
    }

    public boolean isWideScreenMode() {
        return wideScreenMode;
    }

    public boolean isInAssets() {
        return isInAssets;
    }


    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private AdapterParameters() {
    }

    public boolean isInCollection() {
        return inCollection;
    }

    public static class Builder {
        private boolean showDetailsBellow;
        private boolean showEpisodeDetails;
        private boolean useScaleFactor;
        private boolean wideScreenMode;
        private boolean inCollection;
        private boolean isInAssets;

        public Builder showDetailsBellow(boolean val) {
            showDetailsBellow = val;
            return this;
        }

        public Builder showEpisodeDetails(boolean val) {
            showEpisodeDetails = val;
            return this;
        }

        public Builder wideScreenMode(boolean val) {
            wideScreenMode = val;
            return this;
        }

        public Builder useScaleFactor(boolean val) {
            useScaleFactor = val;
            return this;
        }

        public Builder inCollection(boolean val) {
            inCollection = val;
            return this;
        }

        public Builder isInAssets(boolean val) {
            isInAssets = val;
            return this;
        }

        /**
         * A new instance on each call, holding the builder's values at that moment.
         */
        public AdapterParameters build() {
            AdapterParameters adapterParameters = new AdapterParameters();
            adapterParameters.showDetailsBellow = this.showDetailsBellow;
            adapterParameters.showEpisodeDetails = this.showEpisodeDetails;
            adapterParameters.useScaleFactor = this.useScaleFactor;
            adapterParameters.wideScreenMode = this.wideScreenMode;
            adapterParameters.inCollection = this.inCollection;
            adapterParameters.isInAssets = this.isInAssets;
            return adapterParameters;
        }
    }
}
