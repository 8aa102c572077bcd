// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** The pieces of one generated structure, in the order they were added. */
public record PiecesContainer(List<StructurePiece> pieces) {

    /** Each piece's tag. */
    public List<CompoundTag> save(final StructurePieceSerializationContext context) {
        return this.pieces.stream().map(piece -> piece.createTag(context)).toList();
    }

    /** Rebuilds saved pieces through their registered types; pieces of unknown types are left out. */
    public static PiecesContainer load(final List<CompoundTag> tags, final StructurePieceSerializationContext context) {
        final List<StructurePiece> pieces = new ArrayList<>();
        for (final CompoundTag tag : tags) {
            final StructurePieceType type = BuiltInRegistries.STRUCTURE_PIECE.getValue(Identifier.parse(tag.getStringOr("id", "")));
            if (type != null) {
                // An exception from a piece's load ends the whole load here. Minecraft logs it and
                // skips that piece.
                pieces.add(type.load(context, tag));
            }
        }
        return new PiecesContainer(pieces);
    }
}
