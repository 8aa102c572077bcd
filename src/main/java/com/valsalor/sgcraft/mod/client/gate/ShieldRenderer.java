package com.valsalor.sgcraft.mod.client.gate;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;

/**
 * The shield: a shimmering translucent disc across the gate opening, shading from the
 * centre colour to a brighter rim, and fading out as the aperture reaches 1.
 */
public final class ShieldRenderer {

    /** How far the disc reaches past the opening. */
    private static final double OVERLAP = 0.05;
    /** Distance of the disc in front of the gate plane. */
    private static final double DEPTH = 0.10;

    // Tessellation of the disc.
    private static final int RINGS = 12;
    /**
     * 12 rings × 48 spokes gives 576 quads per frame.
     */
    private static final int SPOKES = 48;

    // Colour and opacity at the centre and at the rim.
    private static final float[] CENTER = {0.35F, 0.65F, 1.00F};
    private static final float[] RIM = {0.75F, 0.92F, 1.00F};
    private static final float CENTER_ALPHA = 0.45F;
    private static final float RIM_ALPHA = 0.75F;

    private ShieldRenderer() {
    }

    public static void submit(
        final double opening,
        final float aperture,
        final double time,
        final PoseStack poseStack,
        final SubmitNodeCollector collector
    ) {
        final float fade = 1.0F - aperture;
        // At aperture 1 or above nothing is drawn; below 0 the fade exceeds 1 and brightens the
        // shield.
        if (fade <= 0.0F) return;

        final double radius = opening + OVERLAP;
        collector.submitCustomGeometry(poseStack, GateGlow.SHIELD_TYPE, (pose, buffer) -> {
            for (int ring = 0; ring < RINGS; ring++) {
                for (int spoke = 0; spoke < SPOKES; spoke++) {
                    // Four corners per quad, wound centre, rim, next spoke; ring 0 collapses to
                    // the centre, so its quads are triangles.
                    corner(pose, buffer, radius, ring, spoke, time, fade);
                    corner(pose, buffer, radius, ring + 1, spoke, time, fade);
                    corner(pose, buffer, radius, ring + 1, spoke + 1, time, fade);
                    // spoke + 1 reaches SPOKES on the last quad, whose angle equals 2π, closing
                    // the disc.
                    corner(pose, buffer, radius, ring, spoke + 1, time, fade);
                }
            }
        });
    }

    private static void corner(
        final PoseStack.Pose pose,
        final VertexConsumer buffer,
        final double radius,
        final int ring,
        final int spoke,
        final double time,
        final float fade
    ) {
        final double f = (double) ring / RINGS;                 // 0 centre → 1 rim
        final double angle = 2.0 * Math.PI * spoke / SPOKES;
        // f to the fourth keeps the rim tint near the edge, e.g. f = 0.5 gives only 0.0625.
        final double rim = f * f * f * f;
        // Two sine waves, one travelling across the rings and one round the spokes.
        final double shimmer = 0.5 + 0.25 * Math.sin(time * 0.12 - f * 9.0)
            + 0.25 * Math.sin(time * 0.07 + angle * 3.0 + f * 4.0);
        // Shimmer spans 0 to 1, so it scales alpha between 0.75 and 1.0.
        final double alpha = (CENTER_ALPHA + (RIM_ALPHA - CENTER_ALPHA) * rim) * (0.75 + 0.25 * shimmer) * fade;
        // Opacity is folded into the colour channels.
        final int color = ARGB.colorFromFloat(1.0F,
            (float) (alpha * (CENTER[0] + (RIM[0] - CENTER[0]) * rim)),
            (float) (alpha * (CENTER[1] + (RIM[1] - CENTER[1]) * rim)),
            (float) (alpha * (CENTER[2] + (RIM[2] - CENTER[2]) * rim)));

        final double r = radius * f;
        final float x = (float) (r * Math.cos(angle));
        final float y = (float) (r * Math.sin(angle));
        // A fixed UV of 0.5 samples one texel, so colour comes only from the vertex tint; full
        // light ignores world lighting.
        buffer.addVertex(pose, x, y, (float) DEPTH)
            .setColor(color)
            .setUv(0.5F, 0.5F)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(15728880)
            .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }
}
