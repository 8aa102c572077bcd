package com.valsalor.sgcraft.api.address;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One of the reaches an address can have.
 */
public interface AddressReach {

    /**
     * Gets the number of symbols in an address of this reach.
     *
     * @return The number of symbols
     */
    int symbolCount();

    /**
     * Composes the address of the given location as seen from the given world.
     *
     * @param location The location
     * @param from The world dialing from
     * @return The address, or empty when this reach cannot address the location
     */
    Optional<Address> addressOf(GlobalPos location, ResourceKey<Level> from);

    /**
     * Resolves the given address as dialed from the given world.
     *
     * @param address The address being dialed
     * @param from The world dialing from
     * @return The target, or empty when the address cannot be resolved by this reach
     */
    Optional<AddressTarget> resolve(Address address, ResourceKey<Level> from);
}
