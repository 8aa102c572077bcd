// Stand-in for Minecraft's net.minecraft.world.level.portal.TeleportTransition: only the members the mod calls.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Where {@code Entity.teleport} takes an entity: the level, position, motion and facing it
 * arrives with, and what runs once it is there.
 */
public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
        PostTeleportTransition postTeleportTransition) {

    /** Nothing more happens on arrival. */
    public static final PostTeleportTransition DO_NOTHING = entity -> {
    };

    /** Runs on the entity (or its copy in the new level) after it arrived. */
    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }
}
