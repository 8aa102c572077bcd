// Stand-in for Minecraft's net.minecraft.core.HolderLookup: only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

/** A getter that can also list what it holds. */
public interface HolderLookup<T> extends HolderGetter<T> {

    Stream<Holder.Reference<T>> listElements();

    /** The lookup of one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {

        ResourceKey<? extends Registry<? extends T>> key();
    }

    /** Finds registry lookups by registry key; the game's registry access is one. */
    interface Provider extends HolderGetter.Provider {

        @Override
        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registry);

        @Override
        default <T> RegistryLookup<T> lookupOrThrow(final ResourceKey<? extends Registry<? extends T>> registry) {
            return this.<T>lookup(registry).orElseThrow(() -> new IllegalStateException("Registry not found: " + registry));
        }
    }
}
