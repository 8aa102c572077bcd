package com.valsalor.sgcraft.api.gate;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.address.Address;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Lookup and placement of gates. */
public interface Stargates {

    int maxChevrons();

    /**
     * Looks up by exact position; mostAppropriate is the overload to use for nearby entities.
     */
    Optional<Stargate> at(GlobalPos pos);

    /** The gate registered under {@code address} in {@code dimension}, if any. */
    Optional<Stargate> byAddress(Address address, ResourceKey<Level> dimension);

    Collection<Stargate> in(ResourceKey<Level> dimension);

    Optional<Stargate> mostAppropriate(GlobalPos entityPos);

    Optional<Stargate> mostAppropriate(GlobalPos entityPos, Cause cause);

    /**
     * Places a new gate as described by {@code placement}.
     */
    PlacementResult place(GatePlacement placement, Cause cause);
}
