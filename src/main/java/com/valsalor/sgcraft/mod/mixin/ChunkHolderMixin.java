/*
 * Injects at the start of a chunk holder's section light change so that RemoteViews hears about
 * every changed section in a server level, keyed by its packed section position.
 */
package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.view.RemoteViews;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LightLayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Tells the remote views when a chunk section's light changes. */
@Mixin(ChunkHolder.class)
abstract class ChunkHolderMixin extends GenerationChunkHolder {

  /**
   * Exists only so that extending GenerationChunkHolder compiles.
   */
  private ChunkHolderMixin(final ChunkPos pos) {
    super(pos);
  }

  @Shadow @Final private LevelHeightAccessor levelHeightAccessor;

  @Inject(method = "sectionLightChanged", at = @At("HEAD"))
  private void sgcraft$lightChanged(final LightLayer layer, final int chunkY,
      final CallbackInfoReturnable<Boolean> callback) {
    // Height accessors that are not a ServerLevel are skipped.
    if (this.levelHeightAccessor instanceof final ServerLevel level) {
      final ChunkPos pos = this.getPos();
      // The section y comes from the injected argument, while x and z come from this holder's
      // chunk.
      RemoteViews.changed(level, SectionPos.asLong(pos.x(), chunkY, pos.z()));
    }
  }
}
