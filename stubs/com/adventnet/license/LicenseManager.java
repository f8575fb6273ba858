// Stand-in for the maker's licence manager. The program's licence cannot be had here: there is no licence,
// so every question is answered "no" (no edition flag is set) and nothing switches a flag on.
package com.adventnet.license;

public final class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private LicenseManager() {
    }

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /** Whether the licence sets the edition flag: no licence, so never. */
    public boolean isEditionFlagSet(String edition) {
        return false;
    }
}
