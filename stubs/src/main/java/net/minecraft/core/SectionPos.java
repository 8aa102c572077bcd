// Stand-in for Minecraft's net.minecraft.core.SectionPos: only the members the mod calls.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;

/** The position of a 16x16x16 section, in section coordinates; also helpers for its packed long form. */
public class SectionPos extends Vec3i {

    // The packed layout: x in the top 22 bits, z in the next 22, y in the low 20.
    private static final int XZ_BITS = 22;
    private static final int Y_BITS = 20;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1;
    private static final long Y_MASK = (1L << Y_BITS) - 1;

    private SectionPos(final int x, final int y, final int z) {
        super(x, y, z);
    }

    /** The section of a chunk at a section height. */
    public static SectionPos of(final ChunkPos chunk, final int sectionY) {
        return new SectionPos(chunk.x(), sectionY, chunk.z());
    }

    /** The section of a packed section position. */
    public static SectionPos of(final long packed) {
        return new SectionPos(x(packed), y(packed), z(packed));
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    public static int blockToSectionCoord(final int block) {
        return block >> 4;
    }

    public static int blockToSectionCoord(final double block) {
        return Mth.floor(block) >> 4;
    }

    public static int sectionToBlockCoord(final int section) {
        return section << 4;
    }

    public static long asLong(final int x, final int y, final int z) {
        return (x & XZ_MASK) << (XZ_BITS + Y_BITS) | (z & XZ_MASK) << Y_BITS | y & Y_MASK;
    }

    /** The packed section holding a block position. */
    public static long asLong(final BlockPos pos) {
        return asLong(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    /** The packed section holding a packed block position. */
    public static long blockToSection(final long packedBlock) {
        return asLong(blockToSectionCoord(BlockPos.getX(packedBlock)), blockToSectionCoord(BlockPos.getY(packedBlock)),
                blockToSectionCoord(BlockPos.getZ(packedBlock)));
    }

    public static int x(final long packed) {
        return (int) (packed >> XZ_BITS + Y_BITS);
    }

    public static int y(final long packed) {
        return (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
    }

    public static int z(final long packed) {
        return (int) (packed << XZ_BITS >> XZ_BITS + Y_BITS);
    }
}
