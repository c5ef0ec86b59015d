package com.nq.sdk.common.util;

/**
 * Keys of the virus database and safe browsing settings in PrefsManager.
 */
public final class PrefKeys {
    public static final String virusDBVer = "virusDBVer";
    public static final String newVirusDBVer = "newVirusDBVer";
    public static final String newVirusDBPath = "newVirusDBPath";
    public static final String IsRunWebBlock = "IsRunWebBlock";

    private PrefKeys() {
    }
}
