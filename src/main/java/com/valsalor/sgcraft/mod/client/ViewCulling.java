package com.valsalor.sgcraft.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;

/** Frustum checks against the main camera. */
public final class ViewCulling {

    private ViewCulling() {}

    /** Whether the box may intersect the main camera's cull frustum. */
    public static boolean visible(AABB box) {
        // A box counts as visible unless the frustum rules it out, so this may answer true for
        // boxes just out of view.
        return Minecraft.getInstance().gameRenderer.mainCamera().getCullFrustum().isVisible(box);
    }
}
