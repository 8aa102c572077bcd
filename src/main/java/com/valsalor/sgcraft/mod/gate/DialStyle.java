package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;

import net.minecraft.resources.ResourceKey;

/**
 * How a gate type turns its ring from one symbol to the next, and how many ticks it spends between
 * symbols and establishing a connection.
 */
public enum DialStyle {

    /**
     * The arguments are the inter-dialing ticks and the establishing ticks.
     */
    MILKY_WAY(24, 30),
    PEGASUS(10, 10),
    UNIVERSE(24, 30),
    ORI(6, 35);

    /** The default ring speed, in degrees a tick. */
    private static final double RING_SPEED = 2;

    private static final int MILKY_WAY_GLYPHS = 39;

    // The number of slots in each group of the universe ring
    private static final int[] UNIVERSE_GROUPS = {4, 4, 4, 5, 4, 5, 4, 4, 4};

    private static final double UNIVERSE_GROUP = 40;
    private static final double UNIVERSE_GAP = 4;

    public static final int UNIVERSE_SYMBOLS = 38;

    /** The ticks the pegasus ring takes to pass one glyph. */
    private static final double PEGASUS_TICKS_PER_GLYPH = 1.4;
    /**
     * 10 degrees over 1.4 ticks gives a default speed of about 7.14 degrees a tick.
     */
    private static final double PEGASUS_GLYPH_ANGLE = 10;

    private final int interDialingTicks;
    private final int establishingTicks;

    DialStyle(final int interDialingTicks, final int establishingTicks) {
        this.interDialingTicks = interDialingTicks;
        this.establishingTicks = establishingTicks;
    }

    /** The style of a gate type. */
    public static DialStyle of(final ResourceKey<GateType> type) {
        // Pegasus is tested before ori, and anything unknown falls back to milky way.
        if (type.equals(GateTypes.PEGASUS)) {
            return PEGASUS;
        }
        if (OriGate.is(type)) {
            return ORI;
        }
        return type.equals(GateTypes.UNIVERSE) ? UNIVERSE : MILKY_WAY;
    }

    /** The default ring speed, in degrees a tick. */
    public double defaultSpeed() {
        return this == PEGASUS ? PEGASUS_GLYPH_ANGLE / PEGASUS_TICKS_PER_GLYPH : RING_SPEED;
    }

    /** The ticks spent between locking one symbol and dialing the next. */
    public int interDialingTicks() {
        return this.interDialingTicks;
    }

    /** The ticks spent establishing a connection. */
    public int establishingTicks() {
        return this.establishingTicks;
    }

    /**
     * One turn of the ring towards the symbol it is locking: the angles it starts and finishes at, and how many
     * ticks the turn takes. The ori ring does not move.
     */
    public record Move(float from, float to, int ticks) {
    }

    public Move move(final float angle, final Symbol symbol, final int index, final int[] positions, final double speed) {
        if (this == ORI) {
            // The ori ring stays put; only the time per symbol varies.
            return new Move(angle, angle, OriGate.symbolTicks(positions.length, index, OriGate.SYNC_TICKS));
        }
        if (this == PEGASUS) {
            // Turns from the previous symbol's chevron to this one's, alternating direction, always more than
            // 240 degrees, rounded to whole glyphs
            final int from = index == 0 ? ChevronOrder.TOP : positions[index - 1];
            final int to = positions[index];
            final int between = (from - to) * 40;
            final int direction = index % 2 == 0 ? 1 : -1;
            // Even-indexed symbols measure the gap one way and odd ones the other, normalised into
            // [0, 360).
            final int distance = ((direction * between % 360) + 360) % 360;
            // A gap of 240 degrees or less gets an extra full turn; e.g. a gap of 120 becomes a
            // travel of 480.
            final double travel = direction * Math.round((distance <= 240 ? distance + 360 : distance) / PEGASUS_GLYPH_ANGLE) * PEGASUS_GLYPH_ANGLE;
            return new Move(angle, (float) (angle + travel), (int) Math.round(Math.abs(travel) / speed));
        }

        // A ring wound two turns or more is folded back to within one turn
        final float from = Math.abs(angle) >= 720 ? (angle % 360) : angle;
        final boolean clockwise = index % 2 == 0;
        final double ahead = ((symbolAngle(symbol) - from) % 360 + 360) % 360;
        // Arriving where it is going is one turn round, never no turn at all
        final double aheadOrFullTurn = ahead < 1e-6 ? 360 : ahead;
        double travel = clockwise ? aheadOrFullTurn : aheadOrFullTurn - 360;
        // Cannot trigger after aheadOrFullTurn is taken; it is kept as a guard against a zero travel.
        if (travel == 0) {
            travel = -360;
        }
        // Ticks are truncated here, while pegasus rounds them.
        return new Move(from, (float) (from + travel), (int) Math.abs(travel / speed));
    }

    /** The angle of a symbol round the ring. */
    public double symbolAngle(final Symbol symbol) {
        if (this == UNIVERSE) {
            return universeOffset(symbol.index());
        }
        return milkyWayGlyph(symbol) * 360.0 / MILKY_WAY_GLYPHS;
    }

    /** The position of {@code symbol} on a milky way ring: origin takes glyph 0 and the symbols before it shift up one. */
    public static int milkyWayGlyph(final Symbol symbol) {
        final int origin = Symbol.GIZA.index();
        // Origin 3 maps 3→0, 0→1, 2→3 and 5→5; symbols above origin keep their index.
        return symbol.index() == origin ? 0 : symbol.index() < origin ? symbol.index() + 1 : symbol.index();
    }

    /** The inverse of {@link #milkyWayGlyph}: which symbol sits at {@code glyph} round a milky way ring. */
    public static Symbol milkyWaySymbol(final int glyph) {
        final int origin = Symbol.GIZA.index();
        // Must stay the exact inverse of milkyWayGlyph.
        return new Symbol(glyph == 0 ? origin : glyph <= origin ? glyph - 1 : glyph);
    }

    /** The angle of a universe symbol round its ring, or 0 for origin, which has no slot. */
    public static double universeOffset(final int symbol) {
        final int slot = universeSlot(symbol);
        return slot < 0 ? 0 : universeSlotOffset(slot);
    }

    /** The slot a universe symbol stands in, or -1 for origin. */
    public static int universeSlot(final int symbol) {
        final int origin = Symbol.GIZA.index();
        // Removes origin from the index sequence so the 38 other symbols fill slots 0 to 37.
        return symbol == origin ? -1 : symbol < origin ? symbol : symbol - 1;
    }

    /** The angle of the centre of universe {@code slot}: its group's start, past the gap, then into the group. */
    public static double universeSlotOffset(final int slot) {
        int first = 0;
        for (int group = 0; group < UNIVERSE_GROUPS.length; group++) {
            if (slot < first + UNIVERSE_GROUPS[group]) {
                // Slot 12 is the first of the 5-slot group 3: 120 + 4 + 0.5 × 6.4 = 127.2 degrees.
                return group * UNIVERSE_GROUP + UNIVERSE_GAP + (slot - first + 0.5) * universeSlotWidth(slot);
            }
            first += UNIVERSE_GROUPS[group];
        }
        // A slot past the last group yields 0, the same angle as origin.
        return 0;
    }

    /** The width of a universe slot: 32 degrees split evenly among the slots of its group. */
    public static double universeSlotWidth(final int slot) {
        int first = 0;
        for (final int count : UNIVERSE_GROUPS) {
            if (slot < first + count) {
                return 32.0 / count;
            }
            first += count;
        }
        return 0;
    }

    public static int universeGroupSize(final int group) {
        return UNIVERSE_GROUPS[group];
    }
}
