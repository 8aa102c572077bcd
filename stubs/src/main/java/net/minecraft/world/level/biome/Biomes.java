// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes: the stand-in's own three biomes.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The biomes of the stand-in's levels: one per dimension, covering all of it, with the game's
 * temperatures for them. Levels hand out {@link #holder} of theirs.
 */
public final class Biomes {

    /** The game's {@code worldgen/biome} registry key (keys are interned, so it is the same key anywhere). */
    private static final ResourceKey<Registry<Biome>> REGISTRY_KEY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome"));

    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    /**
     * The game's Biomes holds only keys; there biomes come from data, not this registry.
     */
    private static final MappedRegistry<Biome> BIOMES = new MappedRegistry<>(REGISTRY_KEY);

    static {
        Registry.register(BIOMES, PLAINS, new Biome(0.8F));
        Registry.register(BIOMES, NETHER_WASTES, new Biome(2.0F));
        Registry.register(BIOMES, THE_END, new Biome(0.5F));
    }

    private Biomes() {
    }

    /** The registered biome of {@code key}. */
    public static Holder<Biome> holder(final ResourceKey<Biome> key) {
        return BIOMES.getOrThrow(key);
    }

    private static ResourceKey<Biome> key(final String name) {
        return ResourceKey.create(REGISTRY_KEY, Identifier.withDefaultNamespace(name));
    }
}
