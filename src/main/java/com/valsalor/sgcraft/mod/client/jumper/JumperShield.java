package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.entity.JumperHull;
import com.valsalor.sgcraft.mod.entity.JumperPayloads;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * The jumper's shield effect: an ellipsoid shell around the hull. Each hit reported by the server lights a patch of the
 * shell around the hit direction, with a bright core and a ripple spreading outward as it fades; a collapse lights a
 * larger patch for longer. The shield switching on or off is drawn as a sweep over the whole shell.
 */
public final class JumperShield {

    /**
     * How many game ticks a hit's patch stays lit, compared against game-time differences when
     * pruning and used to scale age to 0..1 when drawing.
     */
    private static final float LIFE = 14f;
    private static final float COLLAPSE_LIFE = 24f;
    /** the shell's half-extents around the hull. */
    private static final float AROUND = 0.6f;
    private static final float ACROSS = 1.975f;
    private static final float UP = 1.85f;
    private static final float ALONG = 4.1f;

    /** angular size of a hit's patch on the shell, from a light hit to a hard one, and for a collapse. */
    private static final float LIGHT_REACH = 0.55f;
    private static final float HARD_REACH = 1.1f;
    private static final float COLLAPSE_REACH = 1.9f;
    /** grid density of a hit's patch. */
    private static final int RINGS = 14;
    private static final int SPOKES = 32;

    /** the shield switching on: light spreads from the poles over the shell, then fades out. */
    private static final float RISE_TICKS = 6f;
    private static final float RISE_FADE = 8f;
    /** the shield switching off: the lit area shrinks back toward the poles. */
    private static final float FALL_TICKS = 6f;
    /** the faint glow of the whole shell while it is switching on. */
    private static final float SWEEP_GLOW = 0.28f;
    private static final int BANDS = 16;
    private static final int SLICES = 32;

    /**
     * Colours are RGB only; alpha is supplied separately from brightness when a vertex colour is
     * built.
     */
    private static final int CORE = 0xE6F4FF; // near-white core of a fresh hit
    private static final int BLUE = 0x5CB4FF; // the ripple's colour
    private static final int FLARE = 0xC8E4FF; // a collapse's colour

    /**
     * Keyed by the jumper's entity id, so hits for a jumper no longer present remain only until
     * they expire and are pruned on the next hit.
     */
    private static final Map<Integer, List<Hit>> HITS = new HashMap<>();
    /** the level the stored hits belong to; a new one means the old hits are dropped. */
    private static @Nullable ClientLevel level;

    private JumperShield() {
    }

    /**
     * `at` is a unit vector in the shell's normalized space, not in world space; `time` is the
     * game tick the hit arrived.
     */
    record Hit(Vector3fc at, float strength, boolean collapsed, long time) {
        /** how long the patch glows for this hit: short for a hit, longer for a collapse. */
        float life() {
            return collapsed ? COLLAPSE_LIFE : LIFE;
        }
    }

    /** client side: a shield hit reported by the server. */
    public static void handle(final JumperPayloads.ShieldHit hit) {
        final ClientLevel now = Minecraft.getInstance().level;
        if (now == null) {
            return;
        }
        // a new world starts clean: the last world's hits must not show on a fresh hull
        if (now != level) {
            HITS.clear();
            level = now;
        }
        final long time = now.getGameTime();
        // prune expired hits for every jumper, dropping jumpers left with none
        HITS.values().removeIf(hits -> {
            // A hit lasts through age == life and is dropped only once strictly older, so with
            // LIFE 14 a hit from tick 100 is kept through tick 114.
            hits.removeIf(old -> time - old.time() > old.life());
            return hits.isEmpty();
        });
        // hit direction -> the shell's own normalized space, where every patch is anchored
        final Vector3f at = new Vector3f(
                hit.way().x() / ACROSS,
                hit.way().y() / UP,
                hit.way().z() / ALONG
        ).normalize();
        // Hits pile up per jumper without a cap; only expiry removes them.
        HITS.computeIfAbsent(hit.jumper(), id -> new ArrayList<>()).add(new Hit(at, hit.strength(), hit.collapsed(), time));
    }

    static List<Hit> of(final PuddleJumperEntity jumper) {
        final List<Hit> hits = HITS.get(jumper.getId());
        // Hits stored for an earlier level are never handed out, even before the next hit clears
        // the map.
        if (hits == null || jumper.level() != level) {
            return List.of();
        }
        // drop expired hits before handing out a copy
        final long time = jumper.level().getGameTime();
        hits.removeIf(hit -> time - hit.time() > hit.life());
        // An immutable copy is returned, so rendering can walk it while a new hit is added to the
        // stored list.
        return hits.isEmpty() ? List.of() : List.copyOf(hits);
    }

    /** drop every stored hit and forget the level. */
    public static void clear() {
        HITS.clear();
        level = null;
    }

    static void submit(final List<Hit> hits, final float yaw, final double time, final PoseStack poseStack, final SubmitNodeCollector collector) {
        if (hits.isEmpty()) {
            return;
        }
        // Yaw arrives in degrees; JumperHull.toWorld takes radians.
        final double angle = yaw * Mth.DEG_TO_RAD;
        // every hit is drawn in one geometry batch
        collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, buffer) -> {
            for (final Hit hit : hits) {
                // The clamp keeps a hit with render time before its tick, or past its life, from
                // driving the fade curves outside 0..1.
                final float age = Mth.clamp((float) ((time - hit.time()) / hit.life()), 0f, 1f);
                patch(pose, buffer, hit, age, angle);
            }
        });
    }

    private static void patch(final PoseStack.Pose pose, final VertexConsumer buffer, final Hit hit, final float age, final double angle) {
        // angular size of the patch around the hit: a collapse covers most of the shell
        final float reach = hit.collapsed() ? COLLAPSE_REACH : Mth.lerp(hit.strength(), LIGHT_REACH, HARD_REACH);
        final Vector3fc at = hit.at();
        // a tangent basis on the sphere around `at`, to stand the patch's grid on
        final Vector3f side = Math.abs(at.y()) < 0.9f
                ? new Vector3f(0f, 1f, 0f).cross(at).normalize()
                : new Vector3f(1f, 0f, 0f).cross(at).normalize();
        // `side` and `other` are perpendicular unit vectors tangent to the sphere at `at`; the
        // switch to the x axis near the poles avoids crossing `at` with a nearly parallel up
        // vector, which would give a near-zero vector.
        final Vector3f other = new Vector3f(at).cross(side).normalize();

        // There are RINGS+1 by SPOKES+1 corners, so the last spoke repeats the first angle and
        // closes the patch seam.
        final Vec3[][] corners = new Vec3[RINGS + 1][SPOKES + 1];
        final int[][] colors = new int[RINGS + 1][SPOKES + 1];
        for (int ring = 0; ring <= RINGS; ring++) {
            // Ring 0 collapses to the point `at` itself, and all its spokes share that corner.
            final float out = reach * ring / RINGS;
            for (int spoke = 0; spoke <= SPOKES; spoke++) {
                final float round = Mth.TWO_PI * spoke / SPOKES;
                final Vector3f way = new Vector3f(at).mul(Mth.cos(out))
                        .add(new Vector3f(side).mul(Mth.sin(out) * Mth.cos(round)))
                        .add(new Vector3f(other).mul(Mth.sin(out) * Mth.sin(round)));
                final Vec3 local = new Vec3(
                        way.x * ACROSS,
                        way.y * UP + 1.25,
                        way.z * ALONG
                );
                corners[ring][spoke] = JumperHull.toWorld(local, angle);
                // Colour is driven by the normalized distance out/reach in 0..1, so the core and
                // ripple shapes keep their proportions whatever the patch size.
                colors[ring][spoke] = light(hit, out / reach, round, age);
            }
        }
        // each cell in both windings, so the shell shows from either side
        for (int ring = 0; ring < RINGS; ring++) {
            for (int spoke = 0; spoke < SPOKES; spoke++) {
                corner(pose, buffer, corners[ring][spoke], colors[ring][spoke]);
                corner(pose, buffer, corners[ring + 1][spoke], colors[ring + 1][spoke]);
                corner(pose, buffer, corners[ring + 1][spoke + 1], colors[ring + 1][spoke + 1]);
                corner(pose, buffer, corners[ring][spoke + 1], colors[ring][spoke + 1]);
                corner(pose, buffer, corners[ring][spoke + 1], colors[ring][spoke + 1]);
                corner(pose, buffer, corners[ring + 1][spoke + 1], colors[ring + 1][spoke + 1]);
                corner(pose, buffer, corners[ring + 1][spoke], colors[ring + 1][spoke]);
                corner(pose, buffer, corners[ring][spoke], colors[ring][spoke]);
            }
        }
    }

    private static int light(final Hit hit, final float out, final float round, final float age) {
        // Squared fade: at half age the core is at 25% strength.
        final float fading = (1f - age) * (1f - age);
        // the fresh core, standing where `at` is
        final float flash = (float) Math.exp(-out * out / 0.06f) * fading;
        // a ripple ring spreading outward as the hit ages
        final float ripple = age * 0.9f + 0.08f;
        final float ring = (float) Math.exp(-Mth.square((out - ripple) / 0.12f)) * (1f - age) * 0.8f;
        final float weave = 0.75f + 0.25f * Mth.sin(round * 6f + out * 18f) * Mth.sin(out * 25f - age * 6f);
        // fade out over the outer 30% of the patch
        final float edge = 1f - Mth.clamp((out - 0.7f) / 0.3f, 0f, 1f);

        // A light hit still glows at 55% of a hard one.
        final float strength = hit.collapsed() ? 1f : Mth.lerp(hit.strength(), 0.55f, 1f);
        final float brightness = Mth.clamp((flash + ring) * weave * edge * strength, 0f, 1f);
        final int color = hit.collapsed()
                ? FLARE // a collapse takes one flat colour
                : ARGB.srgbLerp(Mth.clamp(flash * 1.5f, 0f, 1f), BLUE, CORE);
        // The brightness becomes the alpha; the colour's own alpha bits are discarded.
        return ARGB.color(Math.round(255f * brightness), color & 0xFFFFFF);
    }

    /**
     * The shield switching on or off, drawn over the whole shell: on rise, light spreads from both poles to the equator
     * and then fades; on fall, the lit area shrinks back toward the poles, flickering.
     */
    static void sweep(final float age, final boolean rose, final float yaw, final double time,
                      final PoseStack poseStack, final SubmitNodeCollector collector) {
        // A rise is drawn for RISE_TICKS + RISE_FADE = 14 ticks and a fall for FALL_TICKS = 6;
        // outside that range nothing is submitted.
        if (age < 0f || age >= (rose ? RISE_TICKS + RISE_FADE : FALL_TICKS)) {
            return;
        }
        final double angle = yaw * Mth.DEG_TO_RAD;
        collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, buffer) -> {
            final Vec3[][] corners = new Vec3[BANDS + 1][SLICES + 1];
            final int[][] colors = new int[BANDS + 1][SLICES + 1];
            for (int band = 0; band <= BANDS; band++) {
                // Band 0 and band BANDS collapse to single points at the top and bottom of the
                // ellipsoid.
                final float down = Mth.PI * band / BANDS; // 0 at the crown, pi at the keel
                for (int slice = 0; slice <= SLICES; slice++) {
                    final float round = Mth.TWO_PI * slice / SLICES;
                    // an ellipsoid with the shell's half-extents, around the hull's centre
                    final Vec3 local = new Vec3(
                            Mth.sin(down) * Mth.cos(round) * ACROSS,
                            Mth.cos(down) * UP + 1.25,
                            Mth.sin(down) * Mth.sin(round) * ALONG
                    );
                    corners[band][slice] = JumperHull.toWorld(local, angle);
                    colors[band][slice] = sweepLight(age, rose, down, round, time);
                }
            }
            // both windings again: the shell wraps the whole machine and has to show from behind
            for (int band = 0; band < BANDS; band++) {
                for (int slice = 0; slice < SLICES; slice++) {
                    corner(pose, buffer, corners[band][slice], colors[band][slice]);
                    corner(pose, buffer, corners[band + 1][slice], colors[band + 1][slice]);
                    corner(pose, buffer, corners[band + 1][slice + 1], colors[band + 1][slice + 1]);
                    corner(pose, buffer, corners[band][slice + 1], colors[band][slice + 1]);
                    corner(pose, buffer, corners[band][slice + 1], colors[band][slice + 1]);
                    corner(pose, buffer, corners[band + 1][slice + 1], colors[band + 1][slice + 1]);
                    corner(pose, buffer, corners[band + 1][slice], colors[band + 1][slice]);
                    corner(pose, buffer, corners[band][slice], colors[band][slice]);
                }
            }
        });
    }

    private static float sweepBrightness(final float age, final boolean rose, final float down, final float round, final double time) {
        // angle from the nearer pole: 0 at either pole, pi/2 at the equator
        final float fromEnd = Math.min(down, Mth.PI - down);
        // a shimmer skating diagonally over the field, so its brightness is a weave and never a sheet
        final float shimmer = (float) (0.75 + 0.25 * Math.sin(round * 5f + down * 8f - time * 0.4));
        if (rose) {
            // spreads from the poles to the equator, then fades
            final float spread = Mth.clamp(age / RISE_TICKS, 0f, 1f) * Mth.HALF_PI;
            final float fading = age <= RISE_TICKS ? 1f : 1f - (age - RISE_TICKS) / RISE_FADE;
            // The 0.05 margin lets the soft leading edge of the crest show slightly ahead of the
            // spread.
            if (fromEnd > spread + 0.05f) {
                return 0f; // the shell past the crest is not lit yet
            }
            final float edge = spread >= Mth.HALF_PI
                    ? 0f // the crest has reached the equator: only the faint glow remains
                    : (float) Math.exp(-Mth.square((fromEnd - spread) / 0.12f)) * 0.9f; // the bright crest
            return Mth.clamp((SWEEP_GLOW * shimmer + edge) * fading, 0f, 1f);
        }
        // switching off: the lit area shrinks back toward the poles
        final float left = 1f - age / FALL_TICKS;
        if (fromEnd > left * Mth.HALF_PI) {
            return 0f;
        }
        // and it flickers as it goes out
        final float flicker = (float) (0.6 + 0.4 * Math.sin(time * 2.3));
        // A brightness cap of about 0.42 before the shimmer and flicker are applied.
        return Mth.clamp(0.42000002f * shimmer * flicker * left, 0f, 1f);
    }

    private static int sweepLight(final float age, final boolean rose, final float down, final float round, final double time) {
        final float brightness = sweepBrightness(age, rose, down, round, time);
        // Brighter spots shift toward the core colour, so the crest looks whiter than the glow.
        return ARGB.color(Math.round(255f * brightness),
                ARGB.srgbLerp(brightness, BLUE, CORE) & 0xFFFFFF);
    }

    private static void corner(final PoseStack.Pose pose, final VertexConsumer buffer, final Vec3 at, final int color) {
        buffer.addVertex(pose, (float) at.x, (float) at.y, (float) at.z).setColor(color);
    }
}
