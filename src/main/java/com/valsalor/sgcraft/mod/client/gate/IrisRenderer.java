package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.SGCraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ARGB;

/**
 * The metal iris: blades curling in from the rim of the bore around a hole that grows with the
 * aperture, turning as they open. Nothing is drawn once it is fully open.
 */
public final class IrisRenderer {

    private static final Identifier BLADES = SGCraft.id("textures/gate/iris.png");
    /** The Pegasus gate's blades match its ring. */
    private static final Identifier PEGASUS_BLADES = SGCraft.id("textures/gate/pegasus/iris.png");

    /**
     * Each blade spans TAU / 20, 18 degrees of the circle.
     */
    private static final int COUNT = 20;
    /** Pieces along each blade, from the hole to the rim. */
    private static final int STEPS = 4;
    /** How far the blades reach past the bore, into the ring. */
    private static final double OVERLAP = 0.05;
    /** Where the blades sit, as a share of the bore's front. */
    private static final double DEPTH = 0.5;
    /** How far a blade's edge curls, in radians, from the rim in to the centre. */
    private static final double CURL = Math.toRadians(50);
    /** How far the blades turn, in radians, from shut to open. */
    private static final double TURN = Math.toRadians(60);
    /** Brightness at a blade's leading edge, so neighbouring blades stand apart. */
    private static final float SHADE = 0.6F;

    private IrisRenderer() {
    }

    /** Draws the blades across {@code bore} for {@code aperture}, 1 being fully open and 0 shut. */
    public static void submit(
        final ResourceKey<GateType> gateType,
        final GateBore bore,
        final float aperture,
        final PoseStack poseStack,
        final SubmitNodeCollector collector,
        final int light
    ) {
        // At aperture 1 the blades are all inside the ring.
        if (aperture >= 1.0F) return;

        final double outer = bore.radius() + OVERLAP;
        // A negative aperture is held at 0, so the hole is shut and never a negative radius. With
        // a bore radius of 1.95 and aperture 0.5, outer is 2.0 and the hole is 1.0.
        final double hole = outer * Math.max(0.0F, aperture);
        // 0 when shut, rising to 60 degrees as the aperture reaches 1.
        final double spin = TURN * aperture;
        final float z = (float) (bore.front() * DEPTH);
        final Identifier texture = gateType.equals(GateTypes.PEGASUS) ? PEGASUS_BLADES : BLADES;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(texture), (pose, buffer) -> {
            for (int blade = 0; blade < COUNT; blade++) {
                for (int step = 0; step < STEPS; step++) {
                    // With the hole at 1.0 and outer at 2.0, the four pieces run between 1.0,
                    // 1.25, 1.5, 1.75 and 2.0.
                    final double r0 = hole + (outer - hole) * step / STEPS;
                    final double r1 = hole + (outer - hole) * (step + 1) / STEPS;
                    // The front goes round one way and the back the other, so the iris shows from
                    // both sides.
                    corner(pose, buffer, blade, 0, r0, outer, spin, z, 1, light);
                    corner(pose, buffer, blade, 0, r1, outer, spin, z, 1, light);
                    corner(pose, buffer, blade, 1, r1, outer, spin, z, 1, light);
                    corner(pose, buffer, blade, 1, r0, outer, spin, z, 1, light);
                    // The back quad uses the same four corners in reverse order, with its normal
                    // facing −z.
                    corner(pose, buffer, blade, 1, r0, outer, spin, z, -1, light);
                    corner(pose, buffer, blade, 1, r1, outer, spin, z, -1, light);
                    corner(pose, buffer, blade, 0, r1, outer, spin, z, -1, light);
                    corner(pose, buffer, blade, 0, r0, outer, spin, z, -1, light);
                }
            }
        });
    }

    /** A corner on a blade's leading ({@code edge} 0) or trailing (1) edge at radius {@code r}. */
    private static void corner(
        final PoseStack.Pose pose,
        final VertexConsumer buffer,
        final int blade,
        final int edge,
        final double r,
        final double outer,
        final double spin,
        final float z,
        final float facing,
        final int light
    ) {
        // An edge curls further round the nearer it is to the centre; blade + 1's leading edge is
        // this blade's trailing edge, so the blades close without gaps.
        final double angle = Math.TAU * (blade + edge) / COUNT + spin + CURL * (1 - r / outer);
        // The leading edge is darker, and the colour blends to full brightness across the blade.
        final float shade = edge == 0 ? SHADE : 1.0F;
        buffer.addVertex(pose, (float) (r * Math.cos(angle)), (float) (r * Math.sin(angle)), z)
            .setColor(ARGB.colorFromFloat(1.0F, shade, shade, shade))
            .setUv(edge, (float) (r / outer))
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, 0.0F, 0.0F, facing);
    }
}
