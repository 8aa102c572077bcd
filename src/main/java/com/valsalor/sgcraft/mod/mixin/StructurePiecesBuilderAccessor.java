/*
 * Mixin accessor interface through which the mod reads the private piece list of a structure
 * pieces builder.
 */
package com.valsalor.sgcraft.mod.mixin;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the piece list of a {@link StructurePiecesBuilder}. */
@Mixin(StructurePiecesBuilder.class)
public interface StructurePiecesBuilderAccessor {

    /**
     * Mixin generates this getter for the private pieces field.
     */
    @Accessor("pieces")
    List<StructurePiece> sgcraft$pieces();
}
