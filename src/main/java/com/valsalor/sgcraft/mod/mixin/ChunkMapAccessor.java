/*
 * Gives mixin code the server level that a chunk map holds privately.
 */
package com.valsalor.sgcraft.mod.mixin;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a chunk map's level. */
@Mixin(ChunkMap.class)
public interface ChunkMapAccessor {

  /**
   * Used by the mob cap mixin to reach the level.
   */
  @Accessor("level")
  ServerLevel sgcraft$level();
}
