/*
 * Holds resource keys for four built-in gate styles, each made by key in the GATE_TYPE registry
 * under the "sgcraft" namespace. Creating a key only names a style; it does not register one.
 */
package com.valsalor.sgcraft.api.gate;

import com.valsalor.sgcraft.api.SGCraftRegistries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Keys of the built-in gate styles.
 */
public final class GateTypes {

    public static final ResourceKey<GateType> MILKY_WAY = key("milky_way");
    public static final ResourceKey<GateType> PEGASUS = key("pegasus");
    public static final ResourceKey<GateType> UNIVERSE = key("universe");
    public static final ResourceKey<GateType> ORI = key("ori");

    private GateTypes() {
    }

    private static ResourceKey<GateType> key(final String path) {
        return ResourceKey.create(SGCraftRegistries.GATE_TYPE, Identifier.fromNamespaceAndPath("sgcraft", path));
    }
}
