// Stand-in for the maker's licence service. The program's licence cannot be had here, so every
// licensed add-on module is reported as not licensed; nothing switches a licence on.
package com.adventnet.license;

public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /** Whether the licence enables the module: never, as there is no licence. */
    public boolean isModuleLicensed(String moduleName) {
        return false;
    }
}
