// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.structures.OceanMonumentStructure;

import org.jspecify.annotations.Nullable;

/**
 * A structure generated from one chunk: its pieces. Saved as {@code {ChunkX, ChunkZ, Children: [piece tags]}}.
 */
public final class StructureStart {

    private final ChunkPos chunkPos;
    private final PiecesContainer pieces;

    public StructureStart(final ChunkPos chunkPos, final PiecesContainer pieces) {
        this.chunkPos = chunkPos;
        this.pieces = pieces;
    }

    public ChunkPos getChunkPos() {
        return this.chunkPos;
    }

    public List<StructurePiece> getPieces() {
        return this.pieces.pieces();
    }

    public CompoundTag createTag(final StructurePieceSerializationContext context) {
        // The game also writes the structure's id and references; this tag has neither.
        final CompoundTag tag = new CompoundTag();
        tag.putInt("ChunkX", this.chunkPos.x());
        tag.putInt("ChunkZ", this.chunkPos.z());
        tag.store("Children", CompoundTag.CODEC.listOf(), this.pieces.save(context));
        return tag;
    }

    /**
     * Rebuilds a saved start; null when the tag holds no pieces list. An ocean monument's pieces
     * are made again from the seed, as the game does, rather than read.
     */
    public static @Nullable StructureStart loadStaticStart(final StructurePieceSerializationContext context, final CompoundTag tag, final long seed) {
        final Optional<List<CompoundTag>> children = tag.read("Children", CompoundTag.CODEC.listOf());
        if (children.isEmpty()) {
            return null;
        }
        final ChunkPos chunkPos = new ChunkPos(tag.getIntOr("ChunkX", 0), tag.getIntOr("ChunkZ", 0));
        PiecesContainer pieces = PiecesContainer.load(children.get(), context);
        if (OceanMonumentStructure.ID.equals(tag.getStringOr("id", ""))) {
            pieces = OceanMonumentStructure.regeneratePiecesAfterLoad(chunkPos, seed, pieces);
        }
        return new StructureStart(chunkPos, pieces);
    }
}
