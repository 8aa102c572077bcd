// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.structures.OceanMonumentStructure: only the members the mod's mixins target.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

/** The ocean monument, whose saved pieces the game throws away on load and makes again. */
public final class OceanMonumentStructure {

    /** The monument's structure id, as a saved start names it. */
    public static final String ID = "minecraft:monument";

    private OceanMonumentStructure() {
    }

    /**
     * The monument's pieces made again after loading: the building, where the first saved piece
     * stands (the game lays it out again from the seed); every other saved piece is dropped.
     */
    public static PiecesContainer regeneratePiecesAfterLoad(final ChunkPos chunkPos, final long seed, final PiecesContainer pieces) {
        // Keeps the first saved piece as it was. Minecraft instead builds a new monument building
        // at that piece's corner, turned by a direction drawn from the seed.
        return pieces.pieces().isEmpty() ? pieces : new PiecesContainer(List.of(pieces.pieces().getFirst()));
    }
}
