// Stand-in for Minecraft's net.minecraft.world.phys.HitResult: only the members the mod calls.
package net.minecraft.world.phys;

/** What a ray or a look hit: a block, an entity or nothing, and where. */
public abstract class HitResult {

    protected final Vec3 location;

    protected HitResult(final Vec3 location) {
        this.location = location;
    }

    public abstract Type getType();

    public Vec3 getLocation() {
        return this.location;
    }

    /** What was hit. */
    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
