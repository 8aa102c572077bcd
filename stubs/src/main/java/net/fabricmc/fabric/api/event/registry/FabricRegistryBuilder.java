// Stand-in for Fabric API's net.fabricmc.fabric.api.event.registry.FabricRegistryBuilder: only the members the mod calls.
package net.fabricmc.fabric.api.event.registry;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Makes a mod's own registry and lists it in the registry of registries, where the game finds it by key. */
public final class FabricRegistryBuilder<T> {

    private final ResourceKey<Registry<T>> key;

    private FabricRegistryBuilder(final ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    public static <T> FabricRegistryBuilder<T> create(final ResourceKey<Registry<T>> key) {
        return new FabricRegistryBuilder<>(key);
    }

    public MappedRegistry<T> buildAndRegister() {
        final MappedRegistry<T> registry = new MappedRegistry<>(this.key);
        Registry.register(BuiltInRegistries.REGISTRY, this.key.identifier(), registry);
        return registry;
    }
}
