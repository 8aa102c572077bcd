// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** A kind of structure piece, registered by id; it rebuilds a saved piece of its kind. */
@FunctionalInterface
public interface StructurePieceType {

    StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag);
}
