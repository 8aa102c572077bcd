// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine: only the members the mod and the stand-in use.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

/**
 * A level's light, worked out from its blocks when asked rather than kept up to date. It is
 * plainer than the game's: sky light is full above the highest block in a column that stops it and
 * dark below; block light is what each block gives off itself, not spread to its neighbours.
 */
public class LevelLightEngine {

    /** Full light. */
    private static final int FULL = 15;

    /** The engine of a level that keeps its light elsewhere: no layer data anywhere and no light. */
    public static final LevelLightEngine EMPTY = new LevelLightEngine(null) {

        private final LayerLightEventListener none = new LayerLightEventListener() {
            @Override
            public @Nullable DataLayer getDataLayerData(final SectionPos pos) {
                return null;
            }

            @Override
            public int getLightValue(final BlockPos pos) {
                return 0;
            }
        };

        @Override
        public LayerLightEventListener getLayerListener(final LightLayer layer) {
            return this.none;
        }

        @Override
        public int getRawBrightness(final BlockPos pos) {
            return 0;
        }
    };

    private final Level level;
    private final LayerLightEventListener sky = new Layer(true);
    private final LayerLightEventListener block = new Layer(false);

    public LevelLightEngine(final Level level) {
        this.level = level;
    }

    public LayerLightEventListener getLayerListener(final LightLayer layer) {
        return layer == LightLayer.SKY ? this.sky : this.block;
    }

    /** The brighter of the two kinds of light at {@code pos}. */
    public int getRawBrightness(final BlockPos pos) {
        // Takes no sky darkening. Minecraft's getRawBrightness(pos, amount) first subtracts amount
        // from the sky light.
        return Math.max(this.sky.getLightValue(pos), this.block.getLightValue(pos));
    }

    /** The y of the highest block in the column that stops sky light, or one below the level. */
    private int topBlocking(final LevelChunk chunk, final int x, final int z) {
        final LevelChunkSection[] sections = chunk.getSections();
        for (int index = sections.length - 1; index >= 0; index--) {
            if (sections[index].hasOnlyAir()) {
                continue;
            }
            for (int y = 15; y >= 0; y--) {
                // Air is by far the commonest block and always lets the sky through; skip asking it.
                final BlockState state = sections[index].getBlockState(x, y, z);
                if (!state.isAir() && !state.propagatesSkylightDown()) {
                    return (chunk.getMinSectionY() + index) * 16 + y;
                }
            }
        }
        return chunk.getMinY() - 1;
    }

    /** One kind of light, computed from the blocks. */
    private final class Layer implements LayerLightEventListener {

        private final boolean skyLight;

        Layer(final boolean skyLight) {
            this.skyLight = skyLight;
        }

        @Override
        public @Nullable DataLayer getDataLayerData(final SectionPos pos) {
            if (this.skyLight && !LevelLightEngine.this.level.dimensionType().hasSkyLight()) {
                return null;
            }
            final LevelChunk chunk = LevelLightEngine.this.level.getChunk(pos.x(), pos.z());
            final int index = pos.y() - chunk.getMinSectionY();
            if (index < 0 || index >= chunk.getSections().length) {
                return null;
            }
            final LevelChunkSection section = chunk.getSection(index);
            final DataLayer layer = new DataLayer(0);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    final int top = this.skyLight ? topBlocking(chunk, x, z) : 0;
                    for (int y = 0; y < 16; y++) {
                        layer.set(x, y, z, this.skyLight ? (pos.y() * 16 + y > top ? FULL : 0)
                                : section.getBlockState(x, y, z).getLightEmission());
                    }
                }
            }
            return layer;
        }

        @Override
        public int getLightValue(final BlockPos pos) {
            if (!this.skyLight) {
                return LevelLightEngine.this.level.getBlockState(pos).getLightEmission();
            }
            if (!LevelLightEngine.this.level.dimensionType().hasSkyLight()) {
                return 0;
            }
            final LevelChunk chunk = LevelLightEngine.this.level.getChunk(pos);
            return pos.getY() > topBlocking(chunk, pos.getX() & 15, pos.getZ() & 15) ? FULL : 0;
        }
    }
}
