// Stand-in for the maker's security filter: constants.
package com.adventnet.iam.security;

public final class ZSecConstants {

    private ZSecConstants() {
    }

    /** The features for which the provider is asked whether an origin is trusted. */
    public enum TRUSTED_FEATURES {
        CORS(1);

        public final int value;

        TRUSTED_FEATURES(int value) {
            this.value = value;
        }
    }
}
