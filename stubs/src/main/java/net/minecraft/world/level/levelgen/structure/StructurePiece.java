// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

import org.jspecify.annotations.Nullable;

/**
 * One part of a structure: a box it fills, placed chunk by chunk. Saved as a tag holding its
 * type's id ({@code id}), box ({@code BB}), facing ({@code O}, -1 for none) and depth ({@code GD}),
 * plus the subclass's own fields.
 */
public abstract class StructurePiece {

    private final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;
    private @Nullable Direction orientation;

    protected StructurePiece(final StructurePieceType type, final int genDepth, final BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Reads the common fields written by {@link #createTag}. */
    public StructurePiece(final StructurePieceType type, final CompoundTag tag) {
        this(type, tag.getIntOr("GD", 0), tag.read("BB", BoundingBox.CODEC).orElseThrow());
        final int facing = tag.getIntOr("O", -1);
        this.setOrientation(facing == -1 ? null : Direction.from2DDataValue(facing));
    }

    /** The piece as saved with its structure; its type must be registered. */
    public final CompoundTag createTag(final StructurePieceSerializationContext context) {
        final CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.STRUCTURE_PIECE.getKey(this.type).toString());
        tag.store("BB", BoundingBox.CODEC, this.boundingBox);
        tag.putInt("O", this.orientation == null ? -1 : this.orientation.get2DDataValue());
        tag.putInt("GD", this.genDepth);
        this.addAdditionalSaveData(context, tag);
        return tag;
    }

    /** Writes the subclass's own fields. */
    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    /** Places the part of the piece that lies in {@code chunkBB}, the box of the chunk being decorated. */
    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos referencePos);

    public BoundingBox getBoundingBox() {
        return this.boundingBox;
    }

    /** The way the piece faces, or null for pieces that face no way. */
    public @Nullable Direction getOrientation() {
        return this.orientation;
    }

    public void setOrientation(final @Nullable Direction orientation) {
        // Only the facing is kept; the game also sets the piece's mirror and rotation from it
        // here.
        this.orientation = orientation;
    }

    public StructurePieceType getType() {
        return this.type;
    }
}
