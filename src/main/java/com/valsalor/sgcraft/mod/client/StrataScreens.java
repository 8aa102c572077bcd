package com.valsalor.sgcraft.mod.client;

import com.valsalor.sgcraft.mod.Platform;

/**
 * Whether SGCraft's screens are shown through the Strata mod instead of as vanilla screens.
 */
public final class StrataScreens {

    public static final String MOD_ID = "strata";

    private static Boolean installed;

    private StrataScreens() {}

    /** Whether Strata is loaded; checked once and cached. */
    public static boolean installed() {
        // A null field means not checked yet; the first answer is kept for the rest of the
        // session.
        return installed == null ? (installed = Platform.get().isModLoaded(MOD_ID)) : installed;
    }

    /** True when Strata is installed and the client config turns Strata screens on. */
    public static boolean enabled() {
        // Read from the config on every call, so toggling the setting applies to the next packet.
        return installed() && SGClientConfig.get().strataScreens();
    }
}
