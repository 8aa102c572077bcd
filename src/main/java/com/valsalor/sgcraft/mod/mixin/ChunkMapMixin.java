/*
 * After vanilla collects the spawning chunks, appends the chunks that MalpPresence supplies for
 * this level, skipping any position already listed.
 */
package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.malp.MalpPresence;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds the MALPs' spawning chunks to the collected spawning chunks. */
@Mixin(ChunkMap.class)
abstract class ChunkMapMixin {

  @Shadow @Final private ServerLevel level;

  // Only chunks not already in the list are added.
  @Inject(method = "collectSpawningChunks", at = @At("TAIL"))
  private void sgcraft$addMalpChunks(final List<LevelChunk> output, final CallbackInfo callback) {
    final List<LevelChunk> chunks = MalpPresence.spawningChunks(this.level);
    // Returns before building the set when there are no MALP chunks.
    if (chunks.isEmpty()) return;
    // Keys are packed chunk positions. add returns false on a repeat, so a chunk listed by
    // vanilla, or listed twice by MalpPresence, ends up in the list once.
    final LongSet listed = new LongOpenHashSet();
    output.forEach(chunk -> listed.add(chunk.getPos().pack()));
    for (final LevelChunk chunk : chunks) {
      if (listed.add(chunk.getPos().pack())) output.add(chunk);
    }
  }
}
