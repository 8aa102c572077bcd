/*
 * Record pairing a level key with a chunk position, whose compact constructor throws
 * NullPointerException naming whichever component is null.
 */
package com.valsalor.sgcraft.api.address;

import java.util.Objects;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * The world and chunk an address resolves to.
 */
public record AddressTarget(ResourceKey<Level> world, ChunkPos chunk) {

    public AddressTarget {
        // World is checked before chunk, so when both are null the exception names world.
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(chunk, "chunk");
    }
}
