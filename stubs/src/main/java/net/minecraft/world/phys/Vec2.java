// Stand-in for Minecraft's net.minecraft.world.phys.Vec2: only the members the mod calls.
package net.minecraft.world.phys;

/** A pair of floats; commands use it for a rotation (x is the pitch, y the yaw). */
public class Vec2 {

    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);

    public final float x;
    public final float y;

    public Vec2(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Vec2 v && Float.compare(v.x, this.x) == 0 && Float.compare(v.y, this.y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(this.x) + Float.hashCode(this.y);
    }
}
