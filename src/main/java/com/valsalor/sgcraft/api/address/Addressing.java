package com.valsalor.sgcraft.api.address;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Creates addresses for stargates and resolves them back to the places they point at.
 */
public interface Addressing {

    /**
     * Gets the reaches in force.
     *
     * @return The reaches
     */
    List<AddressReach> reaches();

    /**
     * Gets the reach for the given position.
     *
     * @param position The position
     * @return The reach, or empty
     */
    Optional<AddressReach> reachOf(int position);

    /**
     * Gets the reach of the given address.
     *
     * @param address The address
     * @return The reach, or empty
     */
    Optional<AddressReach> reachOf(Address address);

    /**
     * Composes the address of the given location as seen from the given world.
     *
     * @param location The location
     * @param world The world dialing from
     * @return The address, or empty when the location cannot be addressed
     */
    Optional<Address> addressOf(GlobalPos location, ResourceKey<Level> world);

    /**
     * Resolves the address as dialed from the given world.
     *
     * @param address The address
     * @param from The world dialing from
     * @return The target, or empty when the address cannot be resolved
     */
    Optional<AddressTarget> resolve(Address address, ResourceKey<Level> from);

    /**
     * Gets the address partition of the given world.
     *
     * @param world The world
     * @return The partition
     */
    AddressPartition partition(ResourceKey<Level> world);

    /**
     * Gets the world groups.
     *
     * @return The groups
     */
    Collection<WorldGroup> groups();

    /**
     * Gets the default world group.
     *
     * @return The default group
     */
    WorldGroup defaultGroup();

    /**
     * Gets the group the given world belongs to.
     *
     * @param world The world
     * @return The group
     */
    WorldGroup groupOf(ResourceKey<Level> world);
}
