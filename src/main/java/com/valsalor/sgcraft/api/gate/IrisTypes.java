/*
 * Keys for two built-in iris types in the IRIS_TYPE registry under the "sgcraft" namespace, the
 * same registry the iris gate property's codec resolves against.
 */
package com.valsalor.sgcraft.api.gate;

import com.valsalor.sgcraft.api.SGCraftRegistries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Keys of the built-in iris types. */
public final class IrisTypes {

    public static final ResourceKey<IrisType> METAL = key("metal");
    public static final ResourceKey<IrisType> SHIELD = key("shield");

    private IrisTypes() {
    }

    private static ResourceKey<IrisType> key(final String path) {
        return ResourceKey.create(SGCraftRegistries.IRIS_TYPE, Identifier.fromNamespaceAndPath("sgcraft", path));
    }
}
