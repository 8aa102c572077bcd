// Stand-in for Minecraft's net.minecraft.world.phys.EntityHitResult: only the members the mod calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A hit on an entity. */
public class EntityHitResult extends HitResult {

    private final Entity entity;

    public EntityHitResult(final Entity entity, final Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public Entity getEntity() {
        return this.entity;
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
