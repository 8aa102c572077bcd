/*
 * Keeps one bit per chunk for a level in saved data, reached through of. marked, mark and unmark
 * find the chunk's 32x32 region by its packed region key and test or flip one bit in that region's
 * array. mark and unmark call setDirty only when a bit changes, so unchanged data is not saved
 * again. On save and load the map is converted to and from a list of Region records through CODEC.
 */
package com.valsalor.sgcraft.mod.worldgen;

import com.valsalor.sgcraft.mod.SGCraft;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.LongStream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-level marks of chunks, kept in the level's data storage as one bitset per 32x32 chunk region. A region whose bitset
 * becomes empty is dropped.
 */
public final class OreChunks extends SavedData {

    private static final int REGION = 32;
    /**
     * 32 times 32 chunks need 1024 bits, which fills 16 longs.
     */
    private static final int WORDS = REGION * REGION / Long.SIZE;

    private record Region(int x, int z, long[] chunks) {

        static final Codec<Region> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(Region::x),
            Codec.INT.fieldOf("z").forGetter(Region::z),
            Codec.LONG_STREAM.xmap(LongStream::toArray, Arrays::stream).fieldOf("chunks").forGetter(Region::chunks)).apply(instance, Region::new));
    }

    /**
     * A save without a regions field decodes to an empty set of marks.
     */
    private static final Codec<OreChunks> CODEC = Region.CODEC.listOf()
        .optionalFieldOf("regions", List.of())
        .xmap(OreChunks::new, OreChunks::regions)
        .codec();

    public static final SavedDataType<OreChunks> TYPE = new SavedDataType<>(
        SGCraft.id("naquadah_ore_chunks"),
        OreChunks::new,
        CODEC,
        null);

    private final Long2ObjectMap<long[]> regions = new Long2ObjectOpenHashMap<>();

    private OreChunks() {
    }

    private OreChunks(final List<Region> regions) {
        for (final Region region : regions) {
            // Arrays of any other length are skipped so the index math in the lookups stays in
            // bounds, and the kept arrays are cloned rather than shared with the decoded record.
            if (region.chunks().length == WORDS) {
                this.regions.put(ChunkPos.pack(region.x(), region.z()), region.chunks().clone());
            }
        }
    }

    public static OreChunks of(final ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public boolean marked(final ChunkPos chunk) {
        final long[] bits = this.regions.get(ChunkPos.pack(chunk.getRegionX(), chunk.getRegionZ()));
        final int index = index(chunk);
        // Local chunk (5, 3) has index 3 * 32 + 5 = 101, so it lives in word 1 at bit 37.
        return bits != null && (bits[index / Long.SIZE] & 1L << index % Long.SIZE) != 0;
    }

    /**
     * Marks a chunk; {@code true} when it was not already.
     */
    public boolean mark(final ChunkPos chunk) {
        // A region array is created only when marking, so lookups for unmarked regions never
        // allocate.
        final long[] bits = this.regions.computeIfAbsent(ChunkPos.pack(chunk.getRegionX(), chunk.getRegionZ()), k -> new long[WORDS]);
        final int index = index(chunk);
        final long bit = 1L << index % Long.SIZE;
        if ((bits[index / Long.SIZE] & bit) != 0) {
            return false;
        }

        bits[index / Long.SIZE] |= bit;
        this.setDirty();
        return true;
    }

    /**
     * Forgets a mark; {@code true} when there was one.
     */
    public boolean unmark(final ChunkPos chunk) {
        final long key = ChunkPos.pack(chunk.getRegionX(), chunk.getRegionZ());
        final long[] bits = this.regions.get(key);
        final int index = index(chunk);
        final long bit = 1L << index % Long.SIZE;
        if (bits == null || (bits[index / Long.SIZE] & bit) == 0) {
            return false;
        }

        bits[index / Long.SIZE] &= ~bit;
        // A region is dropped once all 16 words are zero, so empty arrays are not kept or saved.
        if (Arrays.stream(bits).allMatch(word -> word == 0)) {
            this.regions.remove(key);
        }

        this.setDirty();
        return true;
    }

    private static int index(final ChunkPos chunk) {
        // Region-local coordinates are 0 to 31, so the index ranges from 0 to 1023, with z
        // selecting the row.
        return chunk.getRegionLocalZ() * REGION + chunk.getRegionLocalX();
    }

    private List<Region> regions() {
        final List<Region> regions = new ArrayList<>(this.regions.size());
        for (final Long2ObjectMap.Entry<long[]> entry : this.regions.long2ObjectEntrySet()) {
            // Keys are unpacked with the same ChunkPos scheme used to pack them, and each array is
            // cloned so later marks do not change data already handed out for encoding.
            regions.add(new Region(ChunkPos.getX(entry.getLongKey()), ChunkPos.getZ(entry.getLongKey()), entry.getValue().clone()));
        }

        return regions;
    }
}
