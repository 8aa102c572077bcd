// Stand-in for Minecraft's net.minecraft.world.entity.EntityAttachment: only the members the mod calls.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/** A named point on an entity where something is drawn or attached, relative to its feet. */
public enum EntityAttachment {
    /** Where the name tag floats: at the top of the entity's box. */
    NAME_TAG;

    /** The points of this attachment for an entity of the given size that sets none of its own. */
    List<Vec3> createFallbackPoints(final float width, final float height) {
        return List.of(new Vec3(0.0, height, 0.0));
    }
}
