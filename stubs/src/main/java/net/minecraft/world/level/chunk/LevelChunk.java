// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: only the members the mod and the stand-in use.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A chunk of a live level: block changes here run the blocks' placement and removal hooks. */
public class LevelChunk extends ChunkAccess {

    private final Level level;
    /** Each ticking block entity's ticker, as its block handed it out. */
    private final Map<BlockPos, BlockEntityTicker<?>> tickers = new LinkedHashMap<>();

    public LevelChunk(final Level level, final ChunkPos pos) {
        super(pos, level, PalettedContainerFactory.create(level.registryAccess()));
        this.level = level;
        // The sections carry the level's biome so that their network form sends it along.
        for (final LevelChunkSection section : this.sections) {
            section.setBiome(level.getBiome(pos.getWorldPosition()));
        }
    }

    public Level getLevel() {
        return this.level;
    }

    /**
     * Stores {@code state} as the game does: the old block entity gets its removal side effects
     * and goes, the old block affects its neighbours, the new block's block entity is created (or
     * kept) and its {@code onPlace} runs. Returns the old state, or null if nothing changed.
     */
    public @Nullable BlockState setBlockState(final BlockPos pos, final BlockState state, final int flags) {
        final int y = pos.getY();
        final LevelChunkSection section = this.sections[(y >> 4) - getMinSectionY()];
        // Unlike the game's, this changes no height maps or lighting and does not mark the chunk
        // unsaved.
        final BlockState old = section.setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
        if (old == state) {
            return null;
        }
        final Block block = state.getBlock();
        final boolean blockChanged = !old.is(block);
        final boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        final boolean sideEffects = (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0;
        if (blockChanged && old.hasBlockEntity()) {
            final BlockEntity entity = this.blockEntities.get(pos);
            if (entity != null && !this.level.isClientSide() && sideEffects) {
                entity.preRemoveSideEffects(pos, old);
            }
            removeBlockEntity(pos);
        }
        if (blockChanged && this.level instanceof ServerLevel server && ((flags & Block.UPDATE_NEIGHBORS) != 0 || moved)) {
            old.affectNeighborsAfterRemoval(server, pos, moved);
        }
        // A removal hook may itself have replaced the block; then that change stands.
        if (!section.getBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15).is(block)) {
            return null;
        }
        // The block entity is there before onPlace runs, so the block's own hook can use it.
        if (state.hasBlockEntity()) {
            final BlockEntity entity = this.blockEntities.get(pos);
            if (entity == null) {
                final BlockEntity created = ((EntityBlock) block).newBlockEntity(pos.immutable(), state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                entity.setBlockState(state);
                updateBlockEntityTicker(entity);
            }
        }
        if (!this.level.isClientSide() && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) {
            state.onPlace(this.level, pos, old, moved);
        }
        return old;
    }

    /** Puts {@code entity} in the level at its position, replacing (and removing) any other there. */
    public void setBlockEntity(final BlockEntity entity) {
        final BlockPos pos = entity.getBlockPos();
        // The game logs a warning before ignoring such a call; this stub ignores it silently.
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        entity.setLevel(this.level);
        entity.clearRemoved();
        final BlockEntity old = this.blockEntities.put(pos.immutable(), entity);
        if (old != null && old != entity) {
            old.setRemoved();
        }
        updateBlockEntityTicker(entity);
    }

    public void removeBlockEntity(final BlockPos pos) {
        final BlockEntity entity = this.blockEntities.remove(pos);
        if (entity != null) {
            entity.setRemoved();
        }
        this.tickers.remove(pos);
    }

    /** Asks the block for the entity's ticker again, as its state may have changed which one applies. */
    private void updateBlockEntityTicker(final BlockEntity entity) {
        final BlockEntityTicker<?> ticker = entity.getBlockState().getTicker(this.level, entity.getType());
        if (ticker == null) {
            this.tickers.remove(entity.getBlockPos());
        } else {
            this.tickers.put(entity.getBlockPos().immutable(), ticker);
        }
    }

    /** Runs each block entity's ticker once; a ticker may change blocks, so it runs over a copy. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        final List<Map.Entry<BlockPos, BlockEntityTicker<?>>> running = new ArrayList<>(this.tickers.entrySet());
        for (final Map.Entry<BlockPos, BlockEntityTicker<?>> entry : running) {
            final BlockEntity entity = this.blockEntities.get(entry.getKey());
            if (entity != null && !entity.isRemoved() && this.tickers.get(entry.getKey()) == entry.getValue()) {
                ((BlockEntityTicker) entry.getValue()).tick(this.level, entry.getKey(), entity.getBlockState(), entity);
            }
        }
    }
}
