package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.gate.FixtureBuffer;
import com.valsalor.sgcraft.api.gate.GateSize;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.IrisType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

/**
 * Ori gate type and its dial timing and segment geometry, computed from a {@link DialView}.
 */
public final class OriGate implements GateType {

    /** Total dial duration in ticks. */
    public static final int DIAL_TICKS = 444;

    public static final int INTER_DIALING_TICKS = 6;

    public static final int ESTABLISH_TICKS = 5;

    public static final int FILL_TICKS = 30;

    public static final int WHOOSH_TICKS = 10;

    public static final int SYNC_TICKS = 10;

    private static final int MIN_SYMBOL_TICKS = 10;

    /** Arc length per segment in blocks. */
    private static final double SEGMENT_PITCH = 1.65;

    private static final int MIN_SEGMENTS = 22;

    private final Component name;

    public OriGate(Component name) {
        this.name = name;
    }

    @Override
    public Component name() {
        return this.name;
    }

    /** Only sizes whose shape has a radius of at least 4 are supported. */
    @Override
    public boolean supports(GateSize size) {
        // A size with no known shape is not supported.
        return GateShape.of(size).map(shape -> shape.radius() >= GateShape.MIN_SUPERGATE_RADIUS).orElse(false);
    }

    /** No size carries fixture data. */
    @Override
    public FixtureBuffer fixtures(GateSize size) {
        return new FixtureBuffer();
    }

    /** Ori pairs only with Ori. */
    @Override
    public boolean connectsTo(ResourceKey<GateType> other) {
        // Compared by identifier, not by key identity.
        return other.identifier().equals(GateTypes.ORI.identifier());
    }

    /** An Ori gate accepts no iris. */
    @Override
    public boolean acceptsIris(ResourceKey<IrisType> iris) {
        return false;
    }

    /** Small keyed check so event handlers don't compare identifiers inline. */
    public static boolean is(ResourceKey<GateType> type) {
        return type.identifier().equals(GateTypes.ORI.identifier());
    }

    // --- Handshake -------------------------------------------------------------------

    /**
     * Per-symbol ring duration for one chevron. The gaps between symbols, the sync time and a
     * minimum tail are subtracted from the whole dial first; the rest is divided evenly, rounding
     * down, and the first symbol absorbs the leftover ticks. Never shorter than
     * {@link #MIN_SYMBOL_TICKS}.
     */
    public static int symbolTicks(int symbols, int index, int syncTicks) {
        // A non-positive symbol count is treated as one symbol, so the divisions below never
        // divide by zero.
        int n = Math.max(1, symbols);
        // Each gap between two symbols costs the inter-dial pause plus one tick; for example, 7
        // symbols give 6 gaps of 7 ticks, which is 42.
        final int gaps = (INTER_DIALING_TICKS + 1) * (n - 1);
        // With 7 symbols and sync 10 the budget is 444 - 42 - 11 - 10 = 381, so base is 54 and the
        // leftover is 3.
        int budget = DIAL_TICKS - gaps - (syncTicks + 1) - MIN_SYMBOL_TICKS;
        int base = budget / n;
        // Only index 0 takes the leftover, so the per-symbol durations still add up to the budget
        // after the one tick each symbol gives up.
        int remainder = index == 0 ? budget - (base * n) : 0;
        // With 7 symbols and sync 10, symbol 0 rings for 56 ticks and the others for 53; a very
        // large symbol count can push the sum past the dial length because of this floor.
        return Math.max(MIN_SYMBOL_TICKS, base - 1 + remainder);
    }

    // --- Column raster ---------------------------------------------------------------

    /**
     * Number of segments around the frame, derived from the circumference at the middle of the
     * rim band.
     */
    public static int segments(GateShape shape) {
        // For radius 4 the outer radius is 4.5 and the mid-band radius is 4.05, giving
        // 2π·4.05/1.65 ≈ 15.4, so the count is raised to 22.
        double outerRadius = shape.radius() + 0.5;
        double mid = (0.8 * outerRadius + outerRadius) / 2.0;
        return Math.max(MIN_SEGMENTS, (int) Math.round(2.0 * Math.PI * mid / SEGMENT_PITCH));
    }

    /**
     * How far along the segments the ray sits, in segment units, derived from the dial phase and
     * the fraction of symbols engaged.
     */
    public static double reach(DialView view, double gameTime, int segments) {
        // A zero length would divide by zero, so at least one symbol is assumed.
        int total = Math.max(1, view.length());
        double symbolProgress = switch (view.phase()) {
            case DIALING -> {
                // The ring span is at least one tick, so equal start and end times do not divide
                // by zero.
                double span = Math.max(1, view.ringEnd() - view.ringStart());
                double ringed = Math.max(0.0, Math.min(1.0, (gameTime - view.ringStart()) / span));
                yield Math.min(1.0, ((double) view.engaged() + ringed) / total);
            }
            case INTER_DIALING -> Math.min(1.0, (double) view.engaged() / total);
            case IDLE -> 0.0;
            default -> 1.0;
        };
        return switch (view.phase()) {
            // While dialing, progress stops half a segment short of the end
            case DIALING, INTER_DIALING, IDLE -> symbolProgress * (segments - 0.5);
            // Held at the same place dialing stops at, so the ray does not jump when the phase
            // changes to sync or establishing.
            case SYNC_AWAIT, ESTABLISHING -> segments - 0.5;
            // Every other phase uses a progress of 1.0, so the ray covers all segments.
            default -> symbolProgress * segments;
        };
    }

    /** Glow of segment {@code k} given the ray's reach, clamped to 0..1. */
    public static double glow(double reach, int k) {
        // Segment k lights as the reach passes k and is full at k + 1; for example, a reach of 3.4
        // gives segment 3 a glow of 0.4.
        return Math.max(0.0, Math.min(1.0, reach - k));
    }

    /**
     * Fill fraction of the gate: ramps up over {@link #FILL_TICKS} after {@link #ESTABLISH_TICKS}
     * while establishing, full while otherwise active and past dialing, else empty.
     */
    public static double fill(DialView view, double gameTime) {
        return switch (view.phase()) {
            case ESTABLISHING -> {
                // The fill waits ESTABLISH_TICKS after the phase begins, then ramps to full over
                // FILL_TICKS, so it is full 35 ticks into establishing.
                double t = (gameTime - view.phaseStart() - ESTABLISH_TICKS);
                yield Math.max(0.0, Math.min(1.0, t / FILL_TICKS));
            }
            default -> view.active()
                && view.phase() != DialPhase.DIALING
                && view.phase() != DialPhase.INTER_DIALING
                && view.phase() != DialPhase.SYNC_AWAIT
                ? 1.0 : 0.0;
        };
    }
}
