package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.gate.ChevronOrder;
import com.valsalor.sgcraft.mod.gate.ChevronSpacing;
import com.valsalor.sgcraft.mod.gate.DialPhase;
import com.valsalor.sgcraft.mod.gate.DialView;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.jspecify.annotations.Nullable;

/**
 * The Pegasus gate: the ring, its crystal screens and glyphs, and the chevrons, lit from
 * the dial state.
 */
public final class PegasusGateRenderer implements GateTypeRenderer {

    /**
     * Cached bore and the mesh it came from; a new mesh instance triggers a recompute.
     */
    private GateBore borePart = GateBore.STANDARD;
    @Nullable
    private PegasusGateMesh boreMesh;

    private static final Identifier[] RING = {texture("front"), texture("back"), texture("outer"), texture("metal")};
    private static final Identifier METAL = texture("metal");
    private static final Identifier CRYSTAL = texture("crystal");
    private static final Identifier STAR = texture("star");
    private static final Identifier CHEVRON_LIGHT = texture("chevron_light");
    private static final Identifier WHITE = SGCraft.id("textures/gate/white.png");

    /** Grey tint of the engraved chevron part. */
    private static final float ENGRAVED = 0.45F;

    // Chevron light block and bars, unlit and lit.
    private static final int BLOCK_UNLIT = ARGB.colorFromFloat(1f, 0.30f, 0.36f, 0.45f);
    private static final int BARS_UNLIT = ARGB.colorFromFloat(1f, 0.42f, 0.45f, 0.50f);
    private static final int BLOCK_LIT = ARGB.white(1f);
    private static final int BARS_LIT = ARGB.colorFromFloat(1f, 0.70f, 0.88f, 1.00f);
    /** Tint of a lit glyph. */
    private static final int GLYPH_LIT = ARGB.colorFromFloat(1f, 0.80f, 0.95f, 1.0f);
    /** Tint of the energy-swirl pass over a lit glyph. */
    private static final int GLYPH_GLOW = ARGB.colorFromFloat(1f, 0.30f, 0.70f, 1.0f);
    private static final int GLYPH_UNLIT = ARGB.colorFromFloat(1f, 0.16f, 0.26f, 0.45f);
    /** Colour cast around lit glyphs and chevrons. */
    private static final int GLOW = ARGB.color(90, 160, 255);
    /** Strength of the glow cast by a lit glyph. */
    private static final float GLYPH_GLOW_STRENGTH = 0.14F;
    /** Reach of a lit glyph's glow. */
    private static final double GLYPH_REACH = 2.4;
    /** Strength of the glow cast by a lit chevron. */
    private static final float CHEVRON_GLOW = 0.20F;
    private static final double CHEVRON_REACH = 2.2;

    private final float[] chevronBox = new float[6];
    @Nullable
    private PegasusGateMesh boxMesh;

    @Override
    public void submit(final StargateBaseRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector) {
        final PegasusGateMesh mesh = PegasusGateMesh.get();
        if (mesh == null) return;
        final int light = state.lightCoords;
        // Ring parts carry their colour in their textures and are drawn untinted.
        final int white = ARGB.white(1f);
        final double spacing = state.spacing;

        // At the default spacing each section is drawn turned into place; otherwise the whole
        // assembled ring is squeezed to the spacing.
        if (spacing == ChevronSpacing.STANDARD) {
            for (int section = 0; section < PegasusGateModel.CHEVRONS; section++) {
                poseStack.pushPose();
                // Section s turns by s × 40°, e.g. section 3 by 120°.
                poseStack.rotateDegrees(Axis.ZP, (float) (section * PegasusGateModel.SECTION_ANGLE));
                for (int part = 0; part <= PegasusGateMesh.METAL; part++) {
                    draw(collector, poseStack, RING[part], mesh.ring(part), white, light);
                }
                poseStack.popPose();
            }
        } else {
            for (int part = 0; part <= PegasusGateMesh.METAL; part++) {
                // whole() caches by array identity, so mesh.ring(part) must return the same array
                // each call for the cache to hit.
                draw(collector, poseStack, RING[part], GateGeometry.squeezed(whole(mesh.ring(part)), spacing), white, light);
            }
        }

        // Separators and crystal screens follow the spacing.
        draw(collector, poseStack, METAL, GateGeometry.squeezed(mesh.separators(), spacing), white, light);
        draw(collector, poseStack, CRYSTAL, GateGeometry.squeezed(mesh.screens(state.chevrons), spacing), white, light);

        // Glows are rebuilt each frame; clearing first keeps last frame's glows from piling up.
        state.glows.clear();
        final double[] screens = PegasusGateMesh.screenAngles(state.chevrons);
        final boolean[] lit = litScreens(state, screens);
        final int glyphGlow = ARGB.scaleRGB(GLOW, GLYPH_GLOW_STRENGTH);
        for (int screen = 0; screen < screens.length; screen++) {
            final float[] glyph = GateGeometry.squeezed(mesh.glyph(state.chevrons, screen), spacing);
            if (!lit[screen]) {
                draw(collector, poseStack, STAR, glyph, GLYPH_UNLIT, light);
                continue;
            }
            state.glows.around(GateGlow.bounds(glyph), 0.0, GLYPH_REACH, glyphGlow, false);
            shine(collector, poseStack, STAR, glyph, GLYPH_LIT);
            // Energy-swirl pass over the lit glyph.
            collector.submitCustomGeometry(poseStack, RenderTypes.energySwirl(STAR, 0f, 0f),
                (pose, buffer) -> GateGeometry.emit(pose, buffer, glyph, GLYPH_GLOW, 15728880));
        }

        // Chevrons are drawn at their slot angle; lit ones shine and cast a glow.
        final boolean[] chevronsLit = litChevrons(state);
        final int engraved = ARGB.colorFromFloat(1f, ENGRAVED, ENGRAVED, ENGRAVED);
        // One glow box covering both lit parts.
        final float[] box = this.chevronBox(mesh);
        final int chevronGlow = ARGB.scaleRGB(GLOW, CHEVRON_GLOW);
        final int first = ChevronOrder.first(state.chevrons);
        // The loop index runs from first to first + chevrons - 1, so first + chevrons must not
        // exceed the length of chevronsLit (9 when built here).
        for (int i = first; i < first + state.chevrons; i++) {
            poseStack.pushPose();
            // Subtracting 90 turns the slot angle, measured from +X, so the chevron model, built
            // at the top, lands on the slot.
            final double turn = ChevronSpacing.angle(i, spacing) - 90.0;
            poseStack.rotateDegrees(Axis.ZP, (float) turn);
            draw(collector, poseStack, METAL, mesh.chevron(PegasusGateMesh.CHEVRON_METAL), white, light);
            draw(collector, poseStack, METAL, mesh.chevron(PegasusGateMesh.CHEVRON_DARK), engraved, light);
            // Lit parts are emissive and take no world light; unlit parts use the block light.
            if (chevronsLit[i]) {
                shine(collector, poseStack, CHEVRON_LIGHT, mesh.chevron(PegasusGateMesh.LIGHT_BLOCK), BLOCK_LIT);
                shine(collector, poseStack, WHITE, mesh.chevron(PegasusGateMesh.LIGHT_BARS), BARS_LIT);
                // The box is given in chevron-local space with the turn, so one cached box serves
                // every slot.
                state.glows.around(box, turn, CHEVRON_REACH, chevronGlow, false);
            } else {
                draw(collector, poseStack, CHEVRON_LIGHT, mesh.chevron(PegasusGateMesh.LIGHT_BLOCK), BLOCK_UNLIT, light);
                draw(collector, poseStack, WHITE, mesh.chevron(PegasusGateMesh.LIGHT_BARS), BARS_UNLIT, light);
            }
            poseStack.popPose();
        }
        state.glows.submit(collector, poseStack, GateGlow.HALO_TYPE);
    }

    @Override
    public int glowColor() {
        return GLOW;
    }

    /** The bore, taken from the first ring part of the current mesh and cached per mesh. */
    @Override
    public GateBore bore() {
        final PegasusGateMesh mesh = PegasusGateMesh.get();
        if (mesh == null) return GateBore.STANDARD;
        if (this.boreMesh != mesh) {
            this.borePart = GateBore.of(mesh.ring(PegasusGateMesh.FRONT));
            this.boreMesh = mesh;
        }
        return this.borePart;
    }

    /** The footprint of a lit chevron: the light block and its bars in one box, cached per mesh. */
    private float[] chevronBox(final PegasusGateMesh mesh) {
        if (this.boxMesh != mesh) {
            final float[] box = this.chevronBox;
            final float[] block = GateGlow.bounds(mesh.chevron(PegasusGateMesh.LIGHT_BLOCK));
            final float[] bars = GateGlow.bounds(mesh.chevron(PegasusGateMesh.LIGHT_BARS));
            final float[] metal = GateGlow.bounds(mesh.chevron(PegasusGateMesh.CHEVRON_METAL));
            for (int axis = 0; axis < 3; axis++) {
                box[axis] = Math.min(block[axis], bars[axis]);
                box[3 + axis] = Math.max(block[3 + axis], bars[3 + axis]);
            }
            // The box reaches as far forward as the metal base.
            box[5] = Math.max(box[5], metal[5]);
            this.boxMesh = mesh;
        }
        return this.chevronBox;
    }

    /** The whole ring, assembled from one section turned into every slot; cached per section. */
    private static float[] whole(final float[] section) {
        return WHOLE.computeIfAbsent(section, key -> {
            final List<float[]> sections = new ArrayList<>();
            for (int s = 0; s < PegasusGateModel.CHEVRONS; s++) {
                sections.add(GateGeometry.turned(section, s * PegasusGateModel.SECTION_ANGLE));
            }
            return GateGeometry.joined(sections);
        });
    }

    /**
     * Keyed by identity, not array contents, and never cleared, so each distinct section array
     * stays held.
     */
    private static final Map<float[], float[]> WHOLE = new IdentityHashMap<>();

    /**
     * The screens to light. At the initiator: the screens of the engaged symbols, plus the one
     * under the turning ring while dialling. Elsewhere: a clockwise fill from the top.
     */
    private static boolean[] litScreens(final StargateBaseRenderState state, final double[] screens) {
        final boolean[] lit = new boolean[screens.length];
        final DialView view = state.view;
        if (!view.active()) return lit; // inactive dials stay dark
        final int symbols = view.length();
        final int[] positions = ChevronOrder.positions(state.chevrons, symbols);
        if (view.initiator()) {
            // Capped at positions.length so an engaged count above the symbol count cannot
            // overrun.
            for (int i = 0; i < Math.min(view.engaged(), positions.length); i++) {
                lit[nearest(screens, ChevronOrder.angle(positions[i]))] = true;
            }
            if (view.phase() == DialPhase.DIALING && !view.engaging() && view.engaged() < positions.length) {
                // Before the first lock the turning screen starts from slot 4; after it, from the
                // last engaged position, shifted by how far the ring has turned.
                final int from = view.engaged() == 0 ? 4 : positions[view.engaged() - 1];
                final double angle = ChevronOrder.angle(from)
                    + view.ringAngle(state.time) - view.ringFrom();
                lit[nearest(screens, angle)] = true;
            }
        } else {
            final double fill = fill(state);
            // With fill 0 nothing lights, since every screen counts at least 0.5°.
            for (int s = 0; s < screens.length; s++) lit[s] = clockwiseFromTop(screens[s]) <= fill;
        }
        return lit;
    }

    /**
     * The chevrons to light: at a receiving gate with an active dial they follow the fill,
     * otherwise {@code state.locked}.
     */
    private static boolean[] litChevrons(final StargateBaseRenderState state) {
        final DialView view = state.view;
        // Returns the state's own array, not a copy.
        if (view.initiator() || !view.active()) return state.locked;
        final boolean[] lit = new boolean[PegasusGateModel.CHEVRONS];
        final double fill = fill(state);
        for (final int position : ChevronOrder.positions(state.chevrons, view.length())) {
            lit[position] = clockwiseFromTop(ChevronOrder.angle(position)) <= fill;
        }
        return lit;
    }

    /**
     * Degrees lit clockwise from the top: a full turn once every symbol is engaged, otherwise
     * the elapsed share of the fill span.
     */
    private static double fill(final StargateBaseRenderState state) {
        final DialView view = state.view;
        // Full once every symbol is engaged; the engaged > 0 test keeps a zero-length dial from
        // reading as full.
        if (view.engaged() >= view.length() && view.engaged() > 0) return 360.0;
        final long length = view.fillEnd() - view.fillStart();
        // An empty or reversed fill span counts as nothing lit rather than dividing by zero.
        if (length <= 0) return 0.0;
        // Clamped to 0..1, e.g. a quarter through the span gives 90°.
        return 360.0 * Math.max(0.0, Math.min(1.0, (state.time - view.fillStart()) / (double) length));
    }

    /** Clockwise degrees from the top. */
    private static double clockwiseFromTop(final double angle) {
        // Angles at the top count as a full turn, so they light only once the fill is complete.
        final double clockwise = ((90.0 - angle) % 360.0 + 360.0) % 360.0;
        // The top screen sits at 90°, giving 0 clockwise; treating under 0.5° as 360 makes it
        // light last.
        return clockwise < 0.5 ? 360.0 : clockwise;
    }

    /** The screen whose centre lies nearest the angle. */
    private static int nearest(final double[] screens, final double angle) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int s = 0; s < screens.length; s++) {
            // Shortest angular distance in 0..180, e.g. 350° vs 10° gives 20; ties keep the
            // earlier screen.
            final double d = Math.abs(((screens[s] - angle) % 360.0 + 540.0) % 360.0 - 180.0);
            if (d < bestDistance) {
                bestDistance = d;
                best = s;
            }
        }
        return best;
    }

    private static void draw(final SubmitNodeCollector collector, final PoseStack poseStack, final Identifier texture, final float[] triangles, final int color, final int light) {
        GateFeatureRenderer.submit(collector, poseStack.last(), texture, GateMesh.of(triangles), color, light);
    }

    /** As {@code draw}, but emissive. */
    private static void shine(final SubmitNodeCollector collector, final PoseStack poseStack, final Identifier texture, final float[] triangles, final int color) {
        GateFeatureRenderer.submitEmissive(collector, poseStack.last(), texture, GateMesh.of(triangles), color);
    }

    private static Identifier texture(final String name) {
        return SGCraft.id("textures/gate/pegasus/" + name + ".png");
    }
}
