package com.valsalor.sgcraft.mod.client.gate;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface GateTypeRenderer {

    void submit(StargateBaseRenderState state, PoseStack poseStack, SubmitNodeCollector collector);

    int glowColor();

    /** The gate's bore; the standard one unless a renderer overrides it. */
    default GateBore bore() {
        // Renderers that don't override this all share the standard bore.
        return GateBore.STANDARD;
    }
}
