// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: only the members the mod and the stand-in use.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/** A 16-block-wide column of the level: its sections bottom to top and its block entities. */
public abstract class ChunkAccess implements BlockGetter {

    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    protected ChunkAccess(final ChunkPos chunkPos, final LevelHeightAccessor levelHeightAccessor, final PalettedContainerFactory containers) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
        this.sections = new LevelChunkSection[levelHeightAccessor.getSectionsCount()];
        for (int i = 0; i < this.sections.length; i++) {
            this.sections[i] = new LevelChunkSection(containers);
        }
    }

    public ChunkPos getPos() {
        return this.chunkPos;
    }

    /** The section {@code index} places above the bottom one (not a section y). */
    public LevelChunkSection getSection(final int index) {
        return this.sections[index];
    }

    public LevelChunkSection[] getSections() {
        return this.sections;
    }

    /** The block entities in this chunk by position; live, so callers copy before changing blocks. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return this.blockEntities;
    }

    @Override
    public int getHeight() {
        return this.levelHeightAccessor.getHeight();
    }

    @Override
    public int getMinY() {
        return this.levelHeightAccessor.getMinY();
    }

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        final int y = pos.getY();
        if (isOutsideBuildHeight(y)) {
            return Blocks.AIR.defaultBlockState();
        }
        return this.sections[(y >> 4) - getMinSectionY()].getBlockState(pos.getX(), y, pos.getZ());
    }

    @Override
    public FluidState getFluidState(final BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(final BlockPos pos) {
        return this.blockEntities.get(pos);
    }

    /**
     * The y of the highest block in the column at chunk-local {@code x}, {@code z} that the height
     * map counts, or one below the level when there is none. The stand-in scans the column rather
     * than keeping height maps.
     */
    public int getHeight(final Heightmap.Types type, final int x, final int z) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(this.chunkPos.getBlockX(x & 15), 0, this.chunkPos.getBlockZ(z & 15));
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(pos.setY(y)))) {
                return y;
            }
        }
        return getMinY() - 1;
    }
}
