package com.valsalor.sgcraft.worldgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.worldgen.NaquadahOre;
import com.valsalor.sgcraft.mod.worldgen.OreChunks;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

/** Naquadah ore: a chunk of an older world, loaded without the ore's mark, gets its ore under lava a tick later. */
class NaquadahOreTest {

    @Test
    void unmarkedOldChunkGetsOreUnderLavaOnLoad() {
        // Block x 43000 lies in chunk x 2687, which runs from block 42992 to 43007.
        final ChunkPos pos = new ChunkPos(43000 >> 4, 0);
        // Stone under a lava lake across the whole chunk, at the bottom of the world.
        final int bottom = TestGame.onServer(() -> {
            final ServerLevel level = TestGame.server().overworld();
            // One layer above the world's lowest, the same for the stone and for the later search.
            final int y = level.getMinY() + 1;
            for (final BlockPos column : BlockPos.betweenClosed(pos.getMinBlockX(), y, pos.getMinBlockZ(), pos.getMaxBlockX(), y, pos.getMaxBlockZ())) {
                // Flag 3 sends block updates and tells clients, as a player's edit would.
                level.setBlock(column, Blocks.STONE.defaultBlockState(), 3);
                level.setBlock(column.above(), Blocks.LAVA.defaultBlockState(), 3);
            }
            return y;
        });
        // Removes the ore mark so the chunk looks like one from an older world. The x given is the
        // chunk's first block.
        TestGame.command("sgcraft ore chunk " + pos.getMinBlockX() + " 0 unmark");

        // The game loads the chunk from disk.
        TestGame.onServer(() -> {
            final ServerLevel level = TestGame.server().overworld();
            // The false marks a chunk read from disk rather than one newly generated.
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, level.getChunkSource().getChunkNow(pos.x(), pos.z()), false);
            return null;
        });
        TestGame.ticks(1);
        assertTrue(TestGame.onServer(() -> {
            final ServerLevel level = TestGame.server().overworld();
            for (final BlockPos column : BlockPos.betweenClosed(pos.getMinBlockX(), bottom, pos.getMinBlockZ(), pos.getMaxBlockX(), bottom, pos.getMaxBlockZ())) {
                if (level.getBlockState(column).is(SGBlocks.NAQUADAH_ORE)) {
                    // Ore alone is not enough: the chunk must also be marked by now.
                    return OreChunks.of(level).marked(pos);
                }
            }
            return false;
        }));

        // A world that takes no ore neither marks nor queues its chunks.
        assertFalse(TestGame.onServer(() -> {
            final ServerLevel nether = TestGame.server().getLevel(Level.NETHER);
            final LevelChunk chunk = nether.getChunkSource().getChunkNow(pos.x(), pos.z());
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(nether, chunk, false);
            return NaquadahOre.pending(nether, pos) || OreChunks.of(nether).marked(pos);
        }));
    }
}
