/*
 * Turns a refused canSpawn into an allowed one when no player is near the chunk but a MALP is. It
 * reaches the level through the chunk map accessor.
 */
package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.malp.MalpPresence;

import java.util.List;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LocalMobCapCalculator;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets mobs spawn near a MALP in chunks that have no player nearby. */
@Mixin(LocalMobCapCalculator.class)
abstract class LocalMobCapCalculatorMixin {

  @Shadow @Final private ChunkMap chunkMap;

  @Shadow
  private List<ServerPlayer> getPlayersNear(final ChunkPos pos) {
    // Stub body that is never run, because the mixin binds this call to the target's own method.
    throw new AssertionError(); // shadow
  }

  @Inject(method = "canSpawn", at = @At("RETURN"), cancellable = true)
  private void sgcraft$spawnNearMalp(
      final MobCategory category, final ChunkPos pos, final CallbackInfoReturnable<Boolean> callback
  ) {
    // Only flips false to true and never vetoes vanilla. For example, vanilla false with no
    // players near and a MALP near gives true, while vanilla true stays unchanged.
    if (!callback.getReturnValue()
        && this.getPlayersNear(pos).isEmpty()
        && MalpPresence.nearForSpawning(((ChunkMapAccessor) this.chunkMap).sgcraft$level(), pos)) {
      callback.setReturnValue(true);
    }
  }
}
