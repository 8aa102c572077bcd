package com.valsalor.sgcraft.mod.registry;

import net.minecraft.resources.ResourceKey;

/** Registers a value under a key. */
@FunctionalInterface
public interface RegistrySink<T> {

    /**
     * Called once for each value to register.
     */
    void register(ResourceKey<T> key, T value);
}
