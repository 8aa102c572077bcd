/*
 * Adds two hooks to StructureStart.loadStaticStart, which loads saved structure starts. The first
 * runs where the ocean monument's pieces are rebuilt from its chunk position and seed, and appends
 * the saved StargatePiece instances to the rebuilt pieces. The second runs when the method returns
 * and passes the loaded start's pieces to StargatePiece.reanchor. The append happens during
 * loading and the re-anchoring happens after it.
 */
package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.worldgen.StargatePiece;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the gate pieces of a loaded structure: when the ocean monument's pieces are regenerated on load, the saved
 * {@link StargatePiece}s are carried over, and every loaded start has its gate pieces re-anchored.
 */
@Mixin(StructureStart.class)
abstract class StructureStartMixin {

    @ModifyExpressionValue(
            method = "loadStaticStart",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/levelgen/structure/structures/OceanMonumentStructure;regeneratePiecesAfterLoad(Lnet/minecraft/world/level/ChunkPos;JLnet/minecraft/world/level/levelgen/structure/pieces/PiecesContainer;)Lnet/minecraft/world/level/levelgen/structure/pieces/PiecesContainer;"
            )
    )
    private static PiecesContainer sgcraft$keepGate(final PiecesContainer rebuilt, @Local final PiecesContainer saved) {
        // Building a fresh list leaves the rebuilt container's own list untouched.
        final List<StructurePiece> pieces = new ArrayList<>(rebuilt.pieces());
        // Only StargatePiece instances are taken from the saved pieces, in saved order, after all
        // rebuilt pieces. For example, 40 rebuilt pieces plus 1 saved gate give 41 pieces with the
        // gate last. With no saved gate, the result holds just the rebuilt pieces.
        saved.pieces().stream().filter(StargatePiece.class::isInstance).forEach(pieces::add);
        return new PiecesContainer(pieces);
    }

    @Inject(method = "loadStaticStart", at = @At("RETURN"))
    private static void sgcraft$reanchor(
            final StructurePieceSerializationContext context,
            final CompoundTag tag,
            final long seed,
            final CallbackInfoReturnable<StructureStart> cir
    ) {
        final StructureStart start = cir.getReturnValue();
        // A null start is skipped, so reanchor always gets a real piece container.
        if (start != null) {
            StargatePiece.reanchor(start.getPieces());
        }
    }
}
