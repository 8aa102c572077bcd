/*
 * Exposes a scattered feature piece's private height position to mixin code.
 */
package com.valsalor.sgcraft.mod.mixin;

import net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a scattered feature piece's height position. */
@Mixin(ScatteredFeaturePiece.class)
public interface ScatteredFeaturePieceAccessor {

  /**
   * Read-only, since no setter is declared.
   */
  @Accessor("heightPosition")
  int sgcraft$heightPosition();
}
