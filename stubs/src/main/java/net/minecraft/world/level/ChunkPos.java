// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The position of a 16x16 column of blocks. */
public record ChunkPos(int x, int z) {

    /** Chunks per region side (a region file holds 32 by 32 chunks). */
    private static final int REGION_SIZE = 32;

    public static ChunkPos containing(final BlockPos pos) {
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Packs a chunk's coordinates into one long: x in the low half, z in the high half. */
    public static long pack(final int x, final int z) {
        return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32;
    }

    public static ChunkPos unpack(final long packed) {
        return new ChunkPos(getX(packed), getZ(packed));
    }

    public static int getX(final long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    public static int getZ(final long packed) {
        return (int) (packed >>> 32 & 0xFFFFFFFFL);
    }

    public long pack() {
        return pack(this.x, this.z);
    }

    /** The chunk's lowest corner at y 0. */
    public BlockPos getWorldPosition() {
        return new BlockPos(getMinBlockX(), 0, getMinBlockZ());
    }

    public int getMinBlockX() {
        return this.x << 4;
    }

    public int getMinBlockZ() {
        return this.z << 4;
    }

    public int getMaxBlockX() {
        return (this.x << 4) + 15;
    }

    public int getMaxBlockZ() {
        return (this.z << 4) + 15;
    }

    public int getMiddleBlockX() {
        return (this.x << 4) + 7;
    }

    public int getMiddleBlockZ() {
        return (this.z << 4) + 7;
    }

    /** The world x of column {@code offset} (0 to 15) of this chunk. */
    public int getBlockX(final int offset) {
        return (this.x << 4) + offset;
    }

    public int getBlockZ(final int offset) {
        return (this.z << 4) + offset;
    }

    /** The block at chunk-local {@code x}, {@code z} and world {@code y}. */
    public BlockPos getBlockAt(final int x, final int y, final int z) {
        return new BlockPos(getBlockX(x), y, getBlockZ(z));
    }

    public int getRegionX() {
        return this.x >> 5;
    }

    public int getRegionZ() {
        return this.z >> 5;
    }

    public int getRegionLocalX() {
        return this.x & REGION_SIZE - 1;
    }

    public int getRegionLocalZ() {
        return this.z & REGION_SIZE - 1;
    }

    @Override
    public String toString() {
        return "[" + this.x + ", " + this.z + "]";
    }
}
