package com.valsalor.sgcraft.api.address;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.SGCraftRegistries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The keys of SGCraft's own address reaches.
 */
public final class AddressReaches {

    /** Dialing within a single world. */
    public static final ResourceKey<AddressReach> SAME_WORLD = key("same_world");

    /** Dialing within the world group of the gate. */
    public static final ResourceKey<AddressReach> SAME_GROUP = key("same_group");

    /** Dialing into another world group. */
    public static final ResourceKey<AddressReach> OTHER_GROUP = key("other_group");

    private AddressReaches() {
    }

    /**
     * Keys are made in the ADDRESS_REACH registry under the sgcraft namespace, for example
     * sgcraft:same_world, and must match the entries registered there.
     */
    private static ResourceKey<AddressReach> key(final String name) {
        return ResourceKey.create(SGCraftRegistries.ADDRESS_REACH, Identifier.fromNamespaceAndPath(SGCraftApi.NAMESPACE, name));
    }
}
