package com.valsalor.sgcraft.mod.client.gate;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.gate.ChevronOrder;
import com.valsalor.sgcraft.mod.gate.DialPhase;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.DialView;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.jspecify.annotations.Nullable;

/**
 * The Universe gate: the whole ring turns, chevrons and all, to bring each symbol to the top. The
 * glyphs of the engaged symbols and the one passing under the top light up, and the chevrons light
 * as they lock.
 */
public final class UniverseGateRenderer implements GateTypeRenderer {

    private static final Identifier METAL = texture("metal");
    private static final Identifier PANEL = texture("panel");
    private static final Identifier GLYPHS = texture("glyphs");
    private static final Identifier PAINT = texture("chevron_paint");
    private static final Identifier LIGHTS = texture("chevron_lights");

    private static final int GLYPH_UNLIT = ARGB.colorFromFloat(1f, 0.30f, 0.32f, 0.36f);
    private static final int GLYPH_LIT = ARGB.colorFromFloat(1f, 0.85f, 0.93f, 1.0f);
    /** Tint of a lit chevron's lights. */
    private static final int LIGHTS_LIT = ARGB.colorFromFloat(1f, 0.80f, 0.90f, 1.0f);
    /** Colour cast around lit glyphs and chevrons, and by the horizon. */
    private static final int GLOW = ARGB.color(150, 200, 255);
    private static final float GLYPH_GLOW_STRENGTH = 0.12F;
    private static final double GLYPH_REACH = 2.4;
    private static final float CHEVRON_GLOW = 0.20F;
    private static final double CHEVRON_REACH = 1.8;

    /** Cached bore and the mesh it came from; a new mesh instance triggers a recompute. */
    private GateBore borePart = GateBore.STANDARD;
    @Nullable
    private UniverseGateMesh boreMesh;

    @Override
    public void submit(final StargateBaseRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector) {
        final UniverseGateMesh mesh = UniverseGateMesh.get();
        // With no mesh loaded nothing is drawn, and bore() falls back to the standard bore.
        if (mesh == null) return;
        final int light = state.lightCoords;
        final int white = ARGB.white(1f);
        final float ringAngle = state.view.ringAngle(state.time);

        poseStack.pushPose();
        // Turning by a symbol's offset brings its slot to the top.
        poseStack.rotateDegrees(Axis.ZP, ringAngle);
        // Part ids are drawn from BODY to DETAIL inclusive, so every ring part must lie within
        // that range.
        for (int part = UniverseGateMesh.BODY; part <= UniverseGateMesh.DETAIL; part++) {
            draw(collector, poseStack, METAL, mesh.ring(part), white, light);
        }
        for (int slot = 0; slot < ChevronOrder.POSITIONS; slot++) {
            draw(collector, poseStack, METAL, mesh.chevron(slot), white, light);
        }
        draw(collector, poseStack, PANEL, mesh.panels(), white, light);

        // Glows are rebuilt each frame; clearing first keeps last frame's glows from piling up.
        state.glows.clear();
        // Worked out from the same angle the ring is drawn at, so the glyph lit under the top
        // chevron is the one shown there.
        final boolean[] lit = litSlots(state.view, ringAngle);
        final int glyphGlow = ARGB.scaleRGB(GLOW, GLYPH_GLOW_STRENGTH);
        for (int symbol = 0; symbol < Symbol.COUNT; symbol++) {
            final float[] glyph = mesh.symbol(symbol);
            // Origin has no slot on this ring.
            if (glyph == null) continue;
            // lit is indexed by ring slot, not by symbol index.
            if (lit[DialStyle.universeSlot(symbol)]) {
                shine(collector, poseStack, GLYPHS, glyph, GLYPH_LIT);
                // Turn 0: the glyph is already inside the ring's turn and is not turned further.
                state.glows.around(GateGlow.bounds(glyph), 0.0, GLYPH_REACH, glyphGlow, false);
            } else {
                draw(collector, poseStack, GLYPHS, glyph, GLYPH_UNLIT, light);
            }
        }

        // The overlay is built at the top chevron and turned to each one; lit chevrons shine
        // through their lights, the others show their paint.
        final float[] overlay = mesh.overlay(UniverseGateMesh.LIGHTS);
        final int chevronGlow = ARGB.scaleRGB(GLOW, CHEVRON_GLOW);
        for (int position = 0; position < ChevronOrder.POSITIONS; position++) {
            final double turn = ChevronOrder.angle(position) - 90.0;
            poseStack.pushPose();
            poseStack.rotateDegrees(Axis.ZP, (float) turn);
            // locked is indexed by chevron position, from 0 to POSITIONS - 1.
            if (state.locked[position]) {
                shine(collector, poseStack, LIGHTS, overlay, LIGHTS_LIT);
                // The overlay lies on both faces, so the glow shows behind as well.
                state.glows.around(GateGlow.bounds(overlay), turn, CHEVRON_REACH, chevronGlow, true);
            } else {
                draw(collector, poseStack, PAINT, mesh.overlay(UniverseGateMesh.PAINT), white, light);
            }
            poseStack.popPose();
        }
        // Submitted inside the ring's turn, so the glows travel with it.
        state.glows.submit(collector, poseStack, GateGlow.HALO_TYPE);
        poseStack.popPose();
    }

    @Override
    public int glowColor() {
        return GLOW;
    }

    /** The bore, taken from the ring body of the current mesh and cached per mesh. */
    @Override
    public GateBore bore() {
        final UniverseGateMesh mesh = UniverseGateMesh.get();
        if (mesh == null) return GateBore.STANDARD;
        // Compared by identity, so any new mesh instance gets its bore worked out again, even one
        // with equal contents.
        if (this.boreMesh != mesh) {
            this.borePart = GateBore.of(mesh.ring(UniverseGateMesh.BODY));
            this.boreMesh = mesh;
        }
        return this.borePart;
    }

    /**
     * The slots to light: those of the engaged symbols, unless the address is hidden, and while the
     * dialling ring turns, the one under the top chevron.
     */
    private static boolean[] litSlots(final DialView view, final float ringAngle) {
        final boolean[] lit = new boolean[DialStyle.UNIVERSE_SYMBOLS];
        if (!view.active()) return lit; // inactive dials stay dark
        if (!view.addressHidden()) {
            final List<Symbol> symbols = view.symbols();
            // Capped at the address length so an engaged count above it cannot overrun.
            for (int i = 0; i < Math.min(view.engaged(), symbols.size()); i++) {
                final int slot = DialStyle.universeSlot(symbols.get(i).index());
                // Symbols with no slot on this ring give a negative slot and are not lit.
                if (slot >= 0) lit[slot] = true;
            }
        }
        // Only the dialling side, and only while it dials, lights the slot passing under the top.
        if (view.initiator() && view.phase() == DialPhase.DIALING) {
            final int slot = slotAt(ringAngle);
            if (slot >= 0) lit[slot] = true;
        }
        return lit;
    }

    /** The slot under the top chevron with the ring turned by {@code angle}, or -1 over a gap between groups. */
    private static int slotAt(final double angle) {
        // Java's % keeps the sign, so -30 gives -30; adding 360 and taking % again gives 330,
        // always in [0, 360).
        final double offset = (angle % 360.0 + 360.0) % 360.0;
        // Each group of slots fills the span between two chevrons; count the slots of the groups
        // before the one the offset falls in.
        final int group = (int) (offset / StargateBaseRenderer.CHEVRON_SPACING);
        int slot = 0;
        for (int g = 0; g < group; g++) slot += DialStyle.universeGroupSize(g);
        for (final int end = slot + DialStyle.universeGroupSize(group); slot < end; slot++) {
            // A slot matches when the offset is within half its width of the slot's centre; if
            // none in the group matches, the top lies over a gap.
            if (Math.abs(offset - DialStyle.universeSlotOffset(slot)) <= DialStyle.universeSlotWidth(slot) / 2) return slot;
        }
        return -1;
    }

    private static void draw(final SubmitNodeCollector collector, final PoseStack poseStack, final Identifier texture, final float[] triangles, final int color, final int light) {
        GateFeatureRenderer.submit(collector, poseStack.last(), texture, GateMesh.of(triangles), color, light);
    }

    /** As {@code draw}, but emissive. */
    private static void shine(final SubmitNodeCollector collector, final PoseStack poseStack, final Identifier texture, final float[] triangles, final int color) {
        GateFeatureRenderer.submitEmissive(collector, poseStack.last(), texture, GateMesh.of(triangles), color);
    }

    private static Identifier texture(final String name) {
        return SGCraft.id("textures/gate/universe/" + name + ".png");
    }
}
