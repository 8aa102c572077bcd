package com.valsalor.sgcraft.mod.view;

import net.minecraft.world.phys.Vec3;

/**
 * An entity with a camera of its own. A remote view of it looks from here rather than from the
 * entity's eyes; any other entity is viewed from its eye position and head rotation.
 */
public interface RemoteViewSource {

    /** Where the camera is, in world coordinates. */
    Vec3 viewPosition();

    /** The camera's yaw in degrees. */
    float viewYaw();

    /** The camera's pitch in degrees. */
    float viewPitch();

    /** Whether the camera's lamp lights up what it looks at. */
    boolean viewLamp();
}
