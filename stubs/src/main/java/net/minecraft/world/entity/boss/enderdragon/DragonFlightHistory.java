// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.DragonFlightHistory: only the members the mod calls.
package net.minecraft.world.entity.boss.enderdragon;

/** The dragon's last heights and headings, one a tick; its neck and tail are drawn along them. */
public class DragonFlightHistory {

    /** Samples kept; older ones are overwritten. */
    private static final int LENGTH = 64;

    private final double[] y = new double[LENGTH];
    private final float[] yRot = new float[LENGTH];
    /** Where the newest sample is. */
    private int head;

    /** Adds a sample as the newest, dropping the oldest. */
    public void record(final double y, final float yRot) {
        this.head = (this.head + 1) % LENGTH;
        this.y[this.head] = y;
        this.yRot[this.head] = yRot;
    }

    /** Takes over every sample of {@code other}, so this history goes on where that one stands. */
    public void copyFrom(final DragonFlightHistory other) {
        System.arraycopy(other.y, 0, this.y, 0, LENGTH);
        System.arraycopy(other.yRot, 0, this.yRot, 0, LENGTH);
        this.head = other.head;
    }
}
