// Stand-in for Minecraft's net.minecraft.world.level.chunk.PalettedContainerFactory: only the members the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.RegistryAccess;

/**
 * What a new {@link LevelChunkSection} is built with. The game's factory carries the registries
 * its paletted containers number blocks and biomes by; the stand-in's sections number block states
 * by their global id, so the factory only records which registries it came from.
 */
public record PalettedContainerFactory(RegistryAccess registries) {

    public static PalettedContainerFactory create(final RegistryAccess registries) {
        return new PalettedContainerFactory(registries);
    }
}
