// Stand-in for Minecraft's net.minecraft.world.entity.Relative: only the members the mod calls.
package net.minecraft.world.entity;

import java.util.Set;

/** Which parts of a teleport are offsets from where the entity is, rather than absolute. */
public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT,
    DELTA_X,
    DELTA_Y,
    DELTA_Z,
    ROTATE_DELTA;

    public static final Set<Relative> ROTATION = Set.of(X_ROT, Y_ROT);
}
