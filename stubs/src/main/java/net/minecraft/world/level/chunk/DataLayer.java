// Stand-in for Minecraft's net.minecraft.world.level.chunk.DataLayer: only the members the mod calls.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

/** The light levels (0 to 15) of a section's 4096 blocks, two to a byte. */
public class DataLayer {

    /** Bytes in a layer. */
    private static final int SIZE = 2048;

    private final byte[] data;

    /** A layer at {@code level} throughout. */
    public DataLayer(final int level) {
        this.data = new byte[SIZE];
        Arrays.fill(this.data, (byte) (level << 4 | level));
    }

    public DataLayer(final byte[] data) {
        this.data = data;
    }

    private static int index(final int x, final int y, final int z) {
        return y << 8 | z << 4 | x;
    }

    public int get(final int x, final int y, final int z) {
        final int index = index(x, y, z);
        return this.data[index >> 1] >> ((index & 1) << 2) & 15;
    }

    public void set(final int x, final int y, final int z, final int level) {
        final int index = index(x, y, z);
        final int shift = (index & 1) << 2;
        this.data[index >> 1] = (byte) (this.data[index >> 1] & ~(15 << shift) | (level & 15) << shift);
    }

    public byte[] getData() {
        return this.data;
    }

    public DataLayer copy() {
        return new DataLayer(this.data.clone());
    }
}
