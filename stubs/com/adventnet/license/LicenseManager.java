// Stand-in for the maker's licence service, which cannot be had here: it answers "no licence" to every
// question. No licensed add-on module is enabled and no edition flag is set; nothing can change that.
package com.adventnet.license;

public final class LicenseManager {

    private LicenseManager() {
    }

    /** Whether the licence enables the module: never. */
    public static boolean isModuleLicensed(String module) {
        return false;
    }

    /** Whether the licence sets the edition flag: never. */
    public static boolean hasEditionFlag(String flag) {
        return false;
    }
}
