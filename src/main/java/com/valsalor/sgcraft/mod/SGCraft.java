/*
 * Holds the mod's id, display name and shared logger. id builds identifiers in the sgcraft
 * namespace, and init logs the startup with the loader name from the Platform service.
 */
package com.valsalor.sgcraft.mod;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SGCraft {

    public static final String MOD_ID = "sgcraft";
    public static final String MOD_NAME = "SGCraft";

    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    private SGCraft() {
    }

    public static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /** Common initialisation, shared by the loader entry points. */
    public static void init() {
        LOG.info("Starting {} on {}", MOD_NAME, Platform.get().loaderName());
    }
}
