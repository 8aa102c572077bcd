// Stand-in for Minecraft's com.mojang.blaze3d.ProjectionType: only the members the mod calls.
package com.mojang.blaze3d;

/** How a projection matrix maps depth. */
public enum ProjectionType {
    /**
     * Only PERSPECTIVE here; the game's enum also has ORTHOGRAPHIC.
     */
    PERSPECTIVE
}
