// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * Collects the pieces of a structure while it generates. (Not final: the mod reaches the
 * {@code pieces} list through an accessor mixin.)
 */
public class StructurePiecesBuilder {

    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(final StructurePiece piece) {
        this.pieces.add(piece);
    }

    public boolean isEmpty() {
        return this.pieces.isEmpty();
    }

    /** The pieces added so far, as the structure keeps them. */
    public PiecesContainer build() {
        return new PiecesContainer(List.copyOf(this.pieces));
    }
}
