// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityInLevelCallback: only the members the mod and the stand-in use.
package net.minecraft.world.level.entity;

import net.minecraft.world.entity.Entity;

/**
 * How an entity tells the level holding it that it left. An entity not in any level
 * holds {@link #NULL}.
 */
public interface EntityInLevelCallback {

    /** The callback of an entity in no level: it tells no one. */
    EntityInLevelCallback NULL = new EntityInLevelCallback() {
        @Override
        public void onRemove(final Entity.RemovalReason reason) {
        }
    };

    void onRemove(Entity.RemovalReason reason);
}
