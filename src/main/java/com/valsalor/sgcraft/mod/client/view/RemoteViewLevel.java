/*
 * Holds a remote level as decoded chunk sections keyed by their SectionPos long, rain heightmaps
 * keyed by chunk, and a block entity map handed in at construction, and serves them to rendering
 * through BlockAndTintGetter. Block, fluid, biome, light and tint reads all locate the section
 * from block coordinates and index it with the low four bits of each coordinate. A position whose
 * section was not received reads as air, full sky light and no stored block light. A lamp set by
 * setLamp adds block light on top of the stored light, so brightness can change between frames
 * without any section changing.
 */
package com.valsalor.sgcraft.mod.client.view;

import com.valsalor.sgcraft.mod.view.RemoteViewPackets;
import com.valsalor.sgcraft.mod.view.RemoteViewSections;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The remote level as the client holds it: decoded sections, rain heights and block entities,
 * read through {@link BlockAndTintGetter}.
 */
final class RemoteViewLevel implements BlockAndTintGetter {
    /** Past the cone, or past this, the lamp casts nothing. */
    static final double LAMP_REACH = 12;

    /** cos of the cone's half angle. */
    private static final double LAMP_CONE = 0.55;
    /** Inside this distance the lamp lights all around instead of only in its cone. */
    private static final double LAMP_NEAR = 2.5;

    /** Sections by their SectionPos long. */
    private final Long2ObjectMap<RemoteViewSections.Decoded> sections = new Long2ObjectOpenHashMap<>();

    /**
     * Keyed by BlockPos long, which is how getBlockEntity looks entries up; the map is held as
     * passed.
     */
    private final Long2ObjectMap<BlockEntity> blockEntities;

    /** Rain heightmaps by chunk. */
    private final Long2ObjectMap<short[]> heights = new Long2ObjectOpenHashMap<>();

    private final boolean hasSkyLight;
    private final CardinalLighting cardinalLighting;
    private final int minY;
    private final int height;
    private final int seaLevel;

    /** The lamp as last set by {@link #setLamp}; {@link #lampLight} reads it. */
    private boolean lamp;
    private Vec3 lampPos = Vec3.ZERO;
    private Vec3 lampDirection = new Vec3(0, 0, 1);

    RemoteViewLevel(RemoteViewPackets.Begin begin, Long2ObjectMap<BlockEntity> blockEntities) {
        this.blockEntities = blockEntities;
        this.hasSkyLight = begin.hasSkyLight();
        final CardinalLighting.Type[] types = CardinalLighting.Type.values();
        // The clamp turns an out-of-range ordinal from the packet into the first or last lighting
        // type instead of an index exception.
        this.cardinalLighting = types[Mth.clamp(begin.cardinalLighting(), 0, types.length - 1)].get();
        this.minY = begin.minY();
        this.height = begin.height();
        this.seaLevel = begin.seaLevel();
    }

    void put(long pos, RemoteViewSections.Decoded section) {
        this.sections.put(pos, section);
    }

    void remove(long pos) {
        this.sections.remove(pos);
    }

    boolean has(long pos) {
        return this.sections.containsKey(pos);
    }

    void putHeights(long chunk, short[] heights) {
        this.heights.put(chunk, heights);
    }

    void removeHeights(long chunk) {
        this.heights.remove(chunk);
    }

    /** The rain height of a column, or {@link Integer#MIN_VALUE} if its chunk has no heights. */
    int rainHeight(int x, int z) {
        final short[] chunk = heights.get(ChunkPos.pack(
                SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z)));
        // Heights are laid out row by row along z: for x = -1, z = 17 the index is 15 + 1 * 16 =
        // 31, so each array needs 256 entries.
        return chunk == null ? Integer.MIN_VALUE : chunk[(x & 15) + (z & 15) * 16];
    }

    /** Null where no section was received. */
    @Nullable Holder<Biome> biome(BlockPos pos) {
        final RemoteViewSections.Decoded section = this.section(pos.getX(), pos.getY(), pos.getZ());
        // Biomes are stored per four-block cell, four cells to a section axis: x = 13 gives 3, and
        // x = -3 gives -1 & 3 = 3.
        return section == null
                ? null
                : section.blocks().getNoiseBiome(
                        (pos.getX() >> 2) & 3, (pos.getY() >> 2) & 3, (pos.getZ() >> 2) & 3);
    }

    int seaLevel() {
        return this.seaLevel;
    }

    void setLamp(boolean on, Vec3 pos, Vec3 direction) {
        this.lamp = on;
        this.lampPos = pos;
        this.lampDirection = direction;
    }

    private RemoteViewSections.@Nullable Decoded section(int x, int y, int z) {
        // blockToSectionCoord floors, so block -1 falls in section -1, matching the masked local
        // index of 15 used by callers.
        return this.sections.get(SectionPos.asLong(
                SectionPos.blockToSectionCoord(x),
                SectionPos.blockToSectionCoord(y),
                SectionPos.blockToSectionCoord(z)));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        final RemoteViewSections.Decoded section = this.section(pos.getX(), pos.getY(), pos.getZ());
        // Unreceived sections read as air, so nothing is drawn or occluded there.
        return section == null
                ? Blocks.AIR.defaultBlockState()
                : section.blocks().getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return this.getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos.asLong());
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        final RemoteViewSections.Decoded section = this.section(pos.getX(), pos.getY(), pos.getZ());
        if (layer == LightLayer.SKY) {
            if (!this.hasSkyLight) {
                return 0;
            }
            // Without a section the column counts as open sky at full light 15; a level without
            // sky light always gives 0.
            return section == null ? 15 : section.skyLight().get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
        } else {
            final int stored = section == null ? 0 : section.blockLight().get(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
            // The lamp is sampled at the block centre and only ever raises the stored light.
            return Math.max(stored, this.lampLight(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
        }
    }

    @Override
    public int getRawBrightness(BlockPos pos, int darkening) {
        // Only sky light is reduced by darkening; block light, lamp included, is not.
        return Math.max(
                this.getBrightness(LightLayer.SKY, pos) - darkening,
                this.getBrightness(LightLayer.BLOCK, pos));
    }

    /**
     * The block light the lamp gives a point: all around close by, only in its cone further out,
     * fading with distance. Callers take the max with the stored block light.
     */
    int lampLight(double x, double y, double z) {
        if (!this.lamp) {
            return 0;
        }
        final double dx = x - this.lampPos.x;
        final double dy = y - this.lampPos.y;
        final double dz = z - this.lampPos.z;
        // Worked example with the lamp at the origin facing +z: a point at (0, 0, 6) has d = 6 and
        // strength 1 - 6/12 = 0.5.
        final double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (d >= LAMP_REACH) {
            return 0;
        }
        double strength = 1 - d / LAMP_REACH;
        // Within 2.5 blocks the cone is skipped, which also keeps the division by d below away
        // from zero.
        if (d > LAMP_NEAR) {
            // Outside the cone nothing is lit; near its edge the light fades in.
            final double cos = (dx * this.lampDirection.x + dy * this.lampDirection.y + dz * this.lampDirection.z) / d;
            // The dot product over d is the cosine only for a unit-length direction.
            if (cos < LAMP_CONE) {
                return 0;
            }
            // The fade runs over 0.15 of cosine above the edge: cos 0.625 halves the strength, cos
            // 0.7 or more leaves it whole.
            strength *= Math.min(1, (cos - LAMP_CONE) / 0.15);
        }
        // The 0.5 example gives round(7.0) = 7; the cap of 14 keeps the lamp below the block light
        // maximum of 15.
        return Mth.clamp((int) Math.round(14 * strength), 0, 14);
    }

    @Override
    public LevelLightEngine getLightEngine() {
        // No light engine backs this level; light reads go through getBrightness and the stored
        // section arrays.
        return LevelLightEngine.EMPTY;
    }

    @Override
    public CardinalLighting cardinalLighting() {
        return this.cardinalLighting;
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        int r = 0;
        int g = 0;
        int b = 0;
        int count = 0;
        // Averages the biome color over a 3x3 grid of points four blocks apart, skipping
        // sections that were not received.
        for (int dx = -4; dx <= 4; dx += 4) {
            for (int dz = -4; dz <= 4; dz += 4) {
                final int x = pos.getX() + dx;
                final int z = pos.getZ() + dz;
                final RemoteViewSections.Decoded section = this.section(x, pos.getY(), z);
                if (section == null) {
                    continue;
                }
                final Holder<Biome> biome =
                        section.blocks().getNoiseBiome((x >> 2) & 3, (pos.getY() >> 2) & 3, (z >> 2) & 3);
                final int color = resolver.getColor(biome.value(), x, z);
                r += (color >> 16) & 255;
                g += (color >> 8) & 255;
                b += color & 255;
                count++;
            }
        }
        if (count == 0) {
            // With no sample at all, opaque white is returned so the tint leaves colours
            // unchanged.
            return 0xFFFFFFFF;
        }
        // Alpha is forced full and each channel is an integer average: red samples of 200 and 101
        // give 150.
        return 0xFF000000 | ((r / count) << 16) | ((g / count) << 8) | (b / count);
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getMinY() {
        return this.minY;
    }
}
