/*
 * Lists the mod's seven registry keys so a platform-specific Creator can create each one.
 */
package com.valsalor.sgcraft.mod.registry;

import com.valsalor.sgcraft.api.SGCraftRegistries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/** Creates this mod's own registries. */
public final class SGRegistries {

    private SGRegistries() {}

    /** Creates the registry for a given key. */
    public interface Creator {

        <T> void create(ResourceKey<Registry<T>> key);
    }

    /**
     * Calls the creator once per key in a fixed order; Creator.create is generic, so one
     * implementation serves registries of every element type.
     */
    public static void createAll(final Creator creator) {
        creator.create(SGCraftRegistries.ADDRESS_REACH);
        creator.create(SGCraftRegistries.GATE_TYPE);
        creator.create(SGCraftRegistries.IRIS_TYPE);
        creator.create(SGCraftRegistries.GATE_PROPERTY);
        creator.create(SGCraftRegistries.ADDRESS_BOOK_PROVIDER);
        creator.create(SGCraftRegistries.ENERGY_SOURCE_PROVIDER);
        creator.create(SGCraftRegistries.ENERGY_BRIDGE);
    }
}
