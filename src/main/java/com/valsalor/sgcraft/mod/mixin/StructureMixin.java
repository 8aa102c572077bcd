package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.worldgen.StructureGates;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gives a structure its stargate while it generates. */
@Mixin(Structure.class)
abstract class StructureMixin {

    /**
     * Runs once the structure's own pieces are laid out and just before they are built into the
     * start, so the gate piece is built and saved with them.
     */
    @Inject(
            method = "generate",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/levelgen/structure/pieces/StructurePiecesBuilder;build()Lnet/minecraft/world/level/levelgen/structure/pieces/PiecesContainer;"
            )
    )
    private void sgcraft$addGate(
            final CallbackInfoReturnable<StructureStart> callback,
            @Local(argsOnly = true) final Holder<Structure> structure,
            @Local final Structure.GenerationContext context,
            @Local final StructurePiecesBuilder builder
    ) {
        // StructureGates decides from the structure's id and the config whether a gate goes in.
        StructureGates.addGate(structure, context, builder);
    }
}
