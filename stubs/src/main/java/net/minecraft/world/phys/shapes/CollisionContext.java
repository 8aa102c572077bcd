// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: only the members the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** Who a shape is asked for: an entity, or nobody in particular. */
public interface CollisionContext {

    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext of(final Entity entity) {
        return new EntityCollisionContext(entity);
    }

    /** The entity the shape is for, if any. */
    @Nullable Entity getEntity();

    /** A plain context naming at most an entity. */
    record EntityCollisionContext(@Nullable Entity entity) implements CollisionContext {

        static final EntityCollisionContext EMPTY = new EntityCollisionContext(null);

        @Override
        public @Nullable Entity getEntity() {
            return this.entity;
        }
    }
}
