// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;

/**
 * All registries by key. There is one: {@link #INSTANCE}, which the server and every level hand out;
 * it finds built-in and mod-made registries in BuiltInRegistries.REGISTRY and loads data-driven ones
 * from the class path on first use.
 */
public interface RegistryAccess extends HolderLookup.Provider {

    /** The game's single registry access. */
    Frozen INSTANCE = new Frozen() {
        @Override
        public <E> Optional<Registry<E>> lookup(final ResourceKey<? extends Registry<? extends E>> registry) {
            return RegistryDataLoader.lookup(registry);
        }
    };

    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registry);

    @Override
    default <E> Registry<E> lookupOrThrow(final ResourceKey<? extends Registry<? extends E>> registry) {
        return this.<E>lookup(registry).orElseThrow(() -> new IllegalStateException("Missing registry: " + registry));
    }

    /** A registry access that no longer changes its set of registries. */
    interface Frozen extends RegistryAccess {
    }
}
