package com.oblevex.justinmobile.sdk.common;

/**
 * Options of one opening; mode 1 marks the key's tag 16 readable for the lock.
 */
public class LockOpeningParams {

    private final int openingMode;

    private LockOpeningParams(int openingMode) {
        this.openingMode = openingMode;
    }

    public int getOpeningMode() {
        return openingMode;
    }

    public static class Builder {
        /**
         * Defaults to 0 when setOpeningMode is not called. The class comment describes only mode
         * 1.
         */
        private int openingMode;

        public Builder setOpeningMode(int openingMode) {
            this.openingMode = openingMode;
            return this;
        }

        /**
         * A built value cannot change, and the builder can build again.
         */
        public LockOpeningParams build() {
            return new LockOpeningParams(openingMode);
        }
    }
}
