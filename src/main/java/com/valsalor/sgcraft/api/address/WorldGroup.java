package com.valsalor.sgcraft.api.address;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A named set of worlds. The group has a symbol of its own, and each of its worlds may have a
 * symbol within the group.
 */
public interface WorldGroup {

    /**
     * Gets the group's name.
     *
     * @return The name
     */
    String name();

    /**
     * Gets whether this is the default group.
     *
     * @return Whether the group is the default
     */
    boolean isDefault();

    /**
     * Gets the symbol of this group.
     *
     * @return The symbol
     */
    Symbol symbol();

    /**
     * Gets the worlds in this group.
     *
     * @return The worlds
     */
    Set<ResourceKey<Level>> worlds();

    /**
     * Gets the symbol of the given world within this group.
     *
     * @param world The world
     * @return The symbol, or empty
     */
    Optional<Symbol> symbolOf(final ResourceKey<Level> world);
}
