package com.valsalor.sgcraft.mod.client.computer;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.api.gate.IrisTypes;
import com.valsalor.sgcraft.mod.Platform;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.computer.DialingTerminal;
import com.valsalor.sgcraft.mod.gate.ChevronOrder;
import com.valsalor.sgcraft.mod.gate.DialPhase;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.DialView;
import com.valsalor.sgcraft.mod.gate.IrisView;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/// Paints the whole dialing GUI into a {@link ComputerCanvas}: the data panels, the dial ring with
/// its chevrons, the chevron boxes and the status bar, drawn with the glyph font of the linked
/// gate's type.
final class ComputerDisplay {

    // Canvas size.
    static final int WIDTH = 460;
    static final int HEIGHT = 170;

    // Palette.
    static final int BACKGROUND = 0xFF040E1A;
    static final int GRID = 0xFF081A28;
    static final int CYAN = 0xFF46D6E6;
    static final int CYAN_DIM = 0x8046D6E6;
    static final int CYAN_FAINT = 0x3046D6E6;
    static final int TEAL = 0xFF2E9FA8;
    static final int RED = 0xFFE8463C;
    static final int GREEN = 0xFF5BE38A;
    static final int WHITE = 0xFFE6F6FA;
    private static final int HORIZON = 0xFF0B3C78;
    private static final int HORIZON_LIGHT = 0x6082C8FF;

    // The dial ring: its centre, outer radius and glyph band.
    private static final int RING_X = 230;
    private static final int RING_Y = 74;
    private static final int RING = 62;
    private static final int BAND = 12;
    private static final int RING_GLYPHS = 39;

    private static final double FLY_TICKS = 12.0;
    private static final double SCRAMBLE_TICKS = 3.0;
    private static final int BIG_GLYPH = 66;

    private ComputerDisplay() {
    }

    /// The column the chevron boxes are packed into.
    private static final int BOXES_X = 372;
    private static final int BOXES_TOP = 6;
    private static final int BOXES_BOTTOM = 164;
    private static final int BOX_WIDTH = 72;

    /// The SGCraft display version, or empty when the host cannot name the mod. Resolved lazily and
    /// cached: the value never changes while the game runs.
    private static @Nullable String version;

    /// Everything the picture depends on: the captured state plus the moment in time. When this — and
    /// every animating part of it — is unchanged between ticks, the canvas is simply not redrawn, so
    /// a still screen costs nothing.
    record View(boolean linked, ResourceKey<GateType> type, int chevrons, DialView dial,
                @Nullable IrisView iris, boolean alarmOff, double time) {

        /// The view of {@code computer}, reading its linked gate straight from the world. {@code time}
        /// advances with {@code partialTick} so in-flight animations interpolate smoothly.
        static View of(final Level level, final DialingTerminal computer, final float partialTick) {
            final double time = (double) level.getGameTime() + partialTick;
            if (computer.linked().isPresent()
                && level.getBlockEntity(computer.linked().get()) instanceof StargateBaseBlockEntity gate
                && gate.isFormed()) {
                return new View(true, gate.gateType(), gate.chevrons(), gate.dialView(), gate.iris(),
                    computer.alarmOff(), time);
            }
            // With no formed gate in view, it shows a Milky Way gate with seven chevrons and an
            // idle dial, so the painters have defaults.
            return new View(false, GateTypes.MILKY_WAY, 7, DialView.IDLE, null, false, time);
        }

        /// Whether the picture is changing frame to frame, so it needs repainting at full rate rather
        /// than the slow idle refresh: the dial is doing something, or the iris is opening or closing.
        boolean busy() {
            return this.dial.phase() != DialPhase.IDLE
                || this.iris != null
                && (this.iris.state() == IrisState.OPENING
                || this.iris.state() == IrisState.CLOSING);
        }

        /// A copy with the time zeroed, for the change detector: the clock keeps advancing even while
        /// the screen is still, and without this nothing would ever look unchanged.
        View still() {
            // Zeroing the time makes two views equal whenever the state is the same, whatever the
            // frame.
            return new View(this.linked, this.type, this.chevrons, this.dial, this.iris,
                this.alarmOff, 0.0);
        }
    }

    static void paint(final ComputerCanvas canvas, final View view) {
        canvas.clear(BACKGROUND);

        for (int x = 0; x < WIDTH; x += 10) {
            canvas.fill(x, 0, 1, HEIGHT, GRID);
        }
        for (int y = 0; y < HEIGHT; y += 10) {
            canvas.fill(0, y, WIDTH, 1, GRID);
        }

        // An incoming wormhole flashes the frame red.
        final DialView dial = view.dial();
        final boolean incoming = view.linked() && dial.active() && !dial.initiator();
        // Flashes on and off every 10 ticks: on for ticks 0 to 9, off for 10 to 19, and so on.
        final boolean alarm = incoming && ((long) (view.time() / 10.0)) % 2 == 0;
        canvas.rect(1, 1, WIDTH - 2, HEIGHT - 2, alarm ? RED : CYAN_DIM);
        if (alarm) {
            canvas.rect(2, 2, WIDTH - 4, HEIGHT - 4, RED);
        }

        // The chevron count the dial runs to: the live sequence's own length, else the gate's placed
        // chevrons, else the standard seven for an unlinked screen.
        final int length = dial.active() ? Math.max(1, dial.length())
            : view.linked() ? view.chevrons() : 7;

        data(canvas, view);
        status(canvas, view, length);
        ring(canvas, view, length);
        if (!view.linked()) {
            canvas.centeredText("NO GATE", RING_X, 57, 2, RED);
            canvas.centeredText("FOUND", RING_X, 76, 2, RED);
        }
        boxes(canvas, view, length);
        statusBar(canvas, view, length);
        scanLines(canvas);
    }

    /// The SGCraft version for the top bar, cached.
    private static String version() {
        if (version == null) {
            final String mod = Platform.get().modVersion();
            // Caches the empty result too, so a host with no version is asked only once.
            version = mod.isEmpty() ? "" : "V" + mod.toUpperCase(Locale.ROOT);
        }
        return version;
    }

    /// The "SGC DIAL PROGRAM" bar and the scrolling crypted-address panel.
    private static void data(final ComputerCanvas canvas, final View view) {
        canvas.rect(4, 4, 114, 13, CYAN_DIM);
        canvas.text("SGC DIAL PROGRAM", 8, 7, 1, CYAN);

        // The version tag's bar is sized to its text.
        final String version = version();
        if (!version.isEmpty()) {
            // The version bar starts at x 120 so it sits right after the 114px title bar.
            final int vw = canvas.textWidth(version, 1) + 8; // 4px padding either side
            canvas.rect(120, 4, vw, 13, CYAN_DIM);
            canvas.text(version, 124, 7, 1, CYAN_DIM);
        }
        canvas.rect(4, 19, 114, 86, CYAN_DIM);

        // "Crypted" address lines that scroll by one line every ten ticks while idle and every two
        // while dialling, anchored to world time.
        final long scroll = (long) (view.time() / (view.dial().active() ? 2 : 10));
        for (int row = 0; row < 9; row++) {
            final long line = scroll + row;
            final StringBuilder bits = new StringBuilder();
            // A fixed hash of the line number, so a given line always shows the same bits and the
            // panel scrolls rather than flickers.
            long hash = line * 0x9E3779B97F4A7C15L;
            hash ^= hash >>> 31;
            hash *= 0xBF58476D1CE4E5B9L;
            for (int bit = 0; bit < 16; bit++) {
                bits.append(((hash >>> bit) & 1L) == 0 ? '0' : '1');
            }
            // Bright at the centre of the panel, dimming toward its edges.
            final int fade = 96 + 159 * (4 - Math.abs(row - 4)) / 4;
            canvas.text(bits.toString(), 10, 23 + row * 9, 1, fade << 24 | (TEAL & 0xFFFFFF));
        }
    }

    /// The status panel (engaged-chevron LEDs) and the iris indicator.
    private static void status(final ComputerCanvas canvas, final View view, final int length) {
        canvas.rect(4, 107, 114, 60, CYAN_DIM);
        final DialView dial = view.dial();
        final String state = !view.linked() ? "OFFLINE" : dial.active() ? "ACTIVE" : "IDLE";
        canvas.text("STATUS: " + state, 8, 110, 1, view.linked() ? CYAN : RED);

        // The LEDs stop at nine, two columns of five (x steps at i = 5).
        for (int i = 0; i < Math.min(length, 9); i++) {
            final int x = 8 + (i / 5) * 54;
            final int y = 120 + (i % 5) * 9;
            final boolean locked = i < dial.engaged();
            if (locked) {
                canvas.fill(x, y, 6, 6, GREEN);
            } else {
                canvas.rect(x, y, 6, 6, CYAN_DIM);
            }
            canvas.text(String.valueOf(i + 1), x + 9, y - 1, 1, CYAN);
            if (locked) {
                canvas.text("OK", x + 20, y - 1, 1, GREEN);
            }
        }

        // The iris indicator, lower right, reflecting the gate's real iris or shield and its travel.
        final IrisView iris = view.iris();
        if (iris != null) {
            final boolean shield = iris.type().equals(IrisTypes.SHIELD);
            final boolean shut = iris.state() == IrisState.CLOSED
                || iris.state() == IrisState.CLOSING;
            final String text = (shield ? "SHIELD " : "IRIS ") + (shut ? (shield ? "UP" : "CLOSED") : (shield ? "DOWN" : "OPEN"));
            canvas.text(text, 114 - canvas.textWidth(text, 1), 156, 1, shut ? RED : CYAN);
        }
    }

    /// The dial ring: the event horizon while connected, the ring bands, the glyphs, the chevrons,
    /// the symbol being dialled and its flight into its box.
    private static void ring(final ComputerCanvas canvas, final View view, final int length) {
        final int cx = RING_X;
        final int cy = RING_Y;
        final int outer = RING;
        final int inner = RING - BAND;
        final DialView dial = view.dial();
        final double time = view.time();

        // The event horizon: the centre fills with waves of light expanding outward.
        if (dial.phase() == DialPhase.CONNECTED || dial.phase() == DialPhase.TRANSIENT) {
            canvas.disc(cx, cy, inner - 1.0, HORIZON);
            for (int wave = 0; wave < 5; wave++) {
                // Each ring grows at 0.8px per tick and wraps at 48px; starting 10px apart, the
                // five waves stay evenly spread.
                final double r = (time * 0.8 + wave * 10) % (BAND * 4.0);
                canvas.circle(cx, cy, r, HORIZON_LIGHT);
            }
        }

        final int line = view.linked() ? CYAN : CYAN_DIM;
        canvas.circle(cx, cy, outer, line);
        canvas.circle(cx, cy, outer + 2, CYAN_DIM);
        canvas.circle(cx, cy, inner, line);

        final DialStyle style = DialStyle.of(view.type());
        final boolean turns = style == DialStyle.MILKY_WAY || style == DialStyle.UNIVERSE;
        // Only Milky Way and Universe dials turn their ring; every other style keeps the glyphs
        // fixed.
        final double turn = turns ? dial.ringAngle(time) : 0.0;
        final Identifier glyphs = glyphs(view.type());

        // Glyph slots evenly spaced 360/39 degrees apart and turned with the ring, with a divider
        // line between neighbours.
        for (int g = 0; g < RING_GLYPHS; g++) {
            final double angle = (360.0 * g / RING_GLYPHS) - turn;
            // The divider is set half a slot back, so it falls between two glyphs rather than
            // through one.
            final double rad = Math.toRadians(angle - 360.0 / RING_GLYPHS / 2.0);
            canvas.line(cx + Math.sin(rad) * inner, cy - Math.cos(rad) * inner,
                cx + Math.sin(rad) * outer, cy - Math.cos(rad) * outer, CYAN_FAINT);

            // The Universe ring leaves out the first symbol.
            if (g == 0 && style == DialStyle.UNIVERSE) {
                continue;
            }
            final Symbol sym = DialStyle.milkyWaySymbol(g);
            final char glyph = sym.character();
            // The Universe places each symbol at its own offset rather than in the slot.
            final double slot = style == DialStyle.UNIVERSE
                ? DialStyle.universeOffset(sym.index()) - turn
                : angle;
            final double gRad = Math.toRadians(slot);
            final double gr = (inner + outer) / 2.0;
            // Normalises the slot into [-180, 180) around the top, so a glyph counts as at the top
            // only within half a slot (about 4.6 degrees) of twelve o'clock; the +540 keeps a
            // negative angle from the ring's turn from going negative under %.
            final boolean top = Math.abs((((slot % 360) + 540) % 360) - 180) < 360.0 / RING_GLYPHS / 2.0;
            canvas.glyph(glyphs, glyph, cx + Math.sin(gRad) * gr, cy - Math.cos(gRad) * gr, 9,
                top && dial.active() ? WHITE : CYAN_DIM);
        }

        // The gate's chevrons around the ring, lit as they lock.
        final boolean[] locked = ChevronOrder.locked(view.chevrons(), length, dial.engaged());
        final int first = ChevronOrder.first(view.chevrons());
        // Stops at position 9, as the locked array from ChevronOrder.locked is indexed by
        // position.
        for (int pos = first; pos < first + view.chevrons() && pos < ChevronOrder.POSITIONS; pos++) {
            chevron(canvas, cx, cy, 90 - ChevronOrder.angle(pos), locked[pos]);
        }

        if (!view.linked()) {
            return;
        }

        // The symbol being dialled pulses at the ring's centre; once its chevron locks it flies into
        // its box, shrinking to the box's size.
        final List<Symbol> symbols = dial.symbols();
        final int engaged = dial.engaged();
        // The big glyph only appears once the previous symbol's flight (FLY_TICKS) has ended, so
        // the two are never drawn at once.
        if (dial.initiator() && engaged < symbols.size()
            && (dial.phase() == DialPhase.DIALING || dial.phase() == DialPhase.INTER_DIALING)
            && time - dial.lockTick() >= FLY_TICKS) {
            final float pulse = 0.65f + 0.35f * (float) Math.sin(time * 0.4);
            canvas.glyph(glyphs, symbols.get(engaged).character(), cx, cy, BIG_GLYPH,
                alpha(WHITE, pulse));
        }
        // A negative value, from a lock tick still ahead of the clock, draws no flight because of
        // the range check below.
        final double flown = (time - dial.lockTick()) / FLY_TICKS;
        if (engaged > 0 && engaged <= symbols.size() && flown >= 0.0 && flown < 1.0) {
            // Smoothstep easing: it starts and ends at rest, so flown 0.5 gives 0.5 while flown
            // 0.25 gives about 0.16.
            final double ease = flown * flown * (3.0 - 2.0 * flown);
            final int[] box = box(engaged - 1, length);
            final double x = cx + ((box[0] + box[2] / 2.0) - cx) * ease;
            final double y = cy + ((box[1] + box[3] / 2.0) - cy) * ease;
            // The glyph shrinks from BIG_GLYPH to the box height less 4, the same size boxes()
            // draws a landed glyph at, so the hand-over does not jump.
            final int pt = (int) Math.round(BIG_GLYPH + (box[3] - 4 - BIG_GLYPH) * ease);
            canvas.glyph(glyphs, symbols.get(engaged - 1).character(), x, y, pt, WHITE);
        }

        if (!dial.initiator() && dial.active() && ((long) (time / 10.0)) % 2 == 0) {
            canvas.centeredText("INCOMING", cx, 56 + 10, 2, RED);
        }
    }

    /// One chevron arrow at {@code angle} (degrees) around the ring, drawn as a stack of offset
    /// strokes for width. Red while locked, cyan otherwise.
    private static void chevron(final ComputerCanvas canvas, final int cx, final int cy,
                                final double angle, final boolean locked) {
        final double rad = Math.toRadians(angle);
        final double ca = Math.sin(rad);
        final double cb = Math.cos(rad);
        final int color = locked ? RED : CYAN;
        // The point sits inside the ring's outer edge, the arms fan back beyond it.
        for (double w = 0; w <= 3.0; w += 0.5) {
            final double tip = RING - 4.0 + w;  // point, 4px inside the ring line
            final double wing = RING + 7.0 + w; // the arms reach outside the ring
            final double spread = 5.0 - w * 0.6;
            final double x = cx + ca * tip;
            final double y = cy - cb * tip;
            canvas.line(x, y, cx + ca * wing + cb * spread, cy - cb * wing + ca * spread, color);
            canvas.line(x, y, cx + ca * wing - cb * spread, cy - cb * wing - ca * spread, color);
        }
    }

    /// The chevron boxes, one per chevron of the dial: each shows its locked symbol (scrambled when
    /// the address is hidden), with a wire bent round to the matching ring chevron.
    private static void boxes(final ComputerCanvas canvas, final View view, final int length) {
        final DialView dial = view.dial();
        final List<Symbol> symbols = dial.symbols();
        final boolean hidden = dial.addressHidden();
        final Identifier glyphs = glyphs(view.type());
        final int engaged = dial.engaged();
        // This must match ring(), which draws the last locked symbol in flight for FLY_TICKS;
        // until then its box stays unlit so the glyph is not shown twice.
        final boolean flying = (view.time() - dial.lockTick()) < FLY_TICKS;

        for (int i = 0; i < length; i++) {
            final int[] box = box(i, length);
            // Without a hidden address, a box past the end of the symbol list never counts as
            // locked, so symbols.get(i) below stays in range.
            final boolean locked = i < engaged && (hidden || i < symbols.size());
            // A hidden address has no symbols to fly, so its boxes light as soon as they lock.
            final boolean landed = locked && (hidden || !flying || i != engaged - 1);
            final boolean next = dial.active() && dial.initiator() && i == engaged
                && ((long) (view.time() / 6.0)) % 2 == 0;

            canvas.text(String.valueOf(i + 1), box[0] - 10, box[1] + box[3] / 2 - 4, 1, CYAN);
            canvas.rect(box[0], box[1], box[2], box[3], landed ? RED : next ? WHITE : CYAN_DIM);
            if (landed) {
                final char glyph = hidden ? scrambled(view, i) : symbols.get(i).character();
                canvas.glyph(glyphs, glyph, box[0] + box[2] / 2.0, box[1] + box[3] / 2.0,
                    box[3] - 4, hidden ? RED : WHITE);

                // Only chevrons on the right-hand side of the ring get a wire.
                final int[] positions = ChevronOrder.positions(view.chevrons(), length);
                final double rad = Math.toRadians(90 - ChevronOrder.angle(positions[i]));
                // A sine above 0.1 means the chevron is on the right half of the ring, facing the
                // boxes; the margin leaves out chevrons at the very top and bottom.
                if (Math.sin(rad) > 0.1) {
                    final double reach = 71.0;
                    final double ringX = RING_X + Math.sin(rad) * reach;
                    final double ringY = RING_Y - Math.cos(rad) * reach;
                    // The wire's vertical run sits at least 4px right of the chevron, and each
                    // lower box steps 4px further right so parallel wires do not overlap.
                    final double bend = Math.max(ringX + 4, BOXES_X - 56 + i * 4);
                    final double my = box[1] + box[3] / 2.0;
                    final int wire = alpha(RED, 0.6f);
                    canvas.line(box[0] - 12, my, bend, my, wire);
                    canvas.line(bend, my, bend, ringY, wire);
                    canvas.line(bend, ringY, ringX, ringY, wire);
                }
            }
        }
    }

    /// A random symbol shown in place of a hidden address's symbol, re-rolled every
    /// {@link #SCRAMBLE_TICKS}.
    private static char scrambled(final View view, final int index) {
        final long slot = (long) (view.time() / SCRAMBLE_TICKS);
        // Mixes time slot and box index so each box re-rolls on its own; >>> 33 leaves a
        // non-negative value, so the % below stays in range.
        final long hash = (slot * 0x9E3779B97F4A7C15L + index * 0xBF58476D1CE4E5B9L) >>> 33;
        final boolean inUniverse = DialStyle.of(view.type()) == DialStyle.UNIVERSE;
        final int symbols = inUniverse ? DialStyle.UNIVERSE_SYMBOLS : Symbol.COUNT;
        // Giza is skipped in the Universe's range.
        final int pick = (int) (hash % symbols);
        // Picks among 38 values and shifts every index from Giza's up by one, so Giza itself never
        // comes up on a Universe ring.
        return new Symbol(inUniverse && pick >= Symbol.GIZA.index() ? pick + 1 : pick).character();
    }

    /// The {x, y, w, h} of chevron display box {@code index}, packed into the panel's fixed height.
    private static int[] box(final int index, final int length) {
        // Boxes share the 158px column height; the divisor never drops below 7, so a short dial
        // keeps seven-chevron spacing. Example: 9 chevrons give stride 17 and height 15, and 7
        // give stride 22 and height 20.
        final int stride = (BOXES_BOTTOM - BOXES_TOP) / Math.max(7, length);
        // The 2px taken from the stride keeps a gap between neighbouring boxes, and the 22px cap
        // stops boxes growing past that size.
        final int h = Math.min(22, stride - 2);
        return new int[]{BOXES_X, BOXES_TOP + index * stride, BOX_WIDTH, h};
    }

    /// The bottom message line, green for an established wormhole and red for alarms, with a detail
    /// line beneath.
    private static void statusBar(final ComputerCanvas canvas, final View view, final int length) {
        canvas.rect(150, 145, 160, 22, CYAN_DIM);
        final DialView dial = view.dial();
        final int engaged = dial.engaged();
        String main;
        String detail = "";
        int color = CYAN;

        if (!view.linked()) {
            main = "NO GATE FOUND";
            detail = "NONE IN REACH";
            color = RED;
        } else if (!dial.initiator() && dial.active()) {
            main = dial.phase() == DialPhase.CONNECTED ? "INCOMING WORMHOLE" : activation(length);
            detail = view.alarmOff() ? "ALARM OFF"
                : dial.phase() == DialPhase.CONNECTED ? origin(length)
                : dial.addressHidden() ? "ADDRESS HIDDEN"
                : engaged > 0 ? "CHEVRON " + engaged + " LOCKED" : "";
            color = RED;
        } else {
            switch (dial.phase()) {
                case CONNECTED -> {
                    main = "WORMHOLE ESTABLISHED";
                    detail = destination(length);
                    color = GREEN;
                }
                case DIALING, INTER_DIALING, SYNC_AWAIT -> {
                    main = "SEQUENCE IN PROGRESS";
                    detail = engaged > 0 ? "CHEVRON " + engaged + (engaged >= length ? " LOCKED" : " ENCODED") : "";
                }
                case ESTABLISHING, TRANSIENT -> {
                    // Math.max makes the message read the dial's full length, even if the engaged
                    // count has not yet caught up.
                    main = "CHEVRON " + Math.max(engaged, length) + " LOCKED";
                    detail = "ESTABLISHING WORMHOLE";
                }
                case DISCONNECTING -> main = "WORMHOLE DISENGAGED";
                default -> main = "SYSTEM READY";
            }
        }
        canvas.centeredText(main, RING_X, 148, 1, color);
        if (!detail.isEmpty()) {
            canvas.centeredText(detail, RING_X, 157, 1, CYAN_DIM);
        }
    }

    private static String activation(final int length) {
        return length <= 7 ? "LOCAL ACTIVATION"
            : length >= 9 ? "OFF-REALITY ACTIVATION" : "OFFWORLD ACTIVATION";
    }

    private static String origin(final int length) {
        return length <= 7 ? "FROM THIS WORLD"
            : length >= 9 ? "FROM ANOTHER REALITY" : "FROM OFFWORLD";
    }

    private static String destination(final int length) {
        return length <= 7 ? "LOCAL DESTINATION"
            : length >= 9 ? "OFF-REALITY DESTINATION" : "OFFWORLD DESTINATION";
    }

    /// Darkens every other row, like the scanlines of a CRT.
    static void scanLines(final ComputerCanvas canvas) {
        for (int y = 1; y < canvas.height; y += 2) {
            for (int x = 0; x < canvas.width; x++) {
                canvas.blend(x, y, 0xFF000000, 0.18f);
            }
        }
    }

    /// {@code color} at {@code alpha} in {@code [0, 1]}.
    private static int alpha(final int color, final float alpha) {
        final int a = (int) (((color >>> 24) & 0xFF) * Math.min(1.0f, Math.max(0.0f, alpha)));
        return (a << 24) | (color & 0xFFFFFF);
    }

    /// The SGCraft glyph sheet for the dialled family.
    static Identifier glyphs(final ResourceKey<GateType> type) {
        final String family = type.equals(GateTypes.PEGASUS) ? "pegasus"
            : type.equals(GateTypes.UNIVERSE) ? "universe" : "milkyway";
        return SGCraft.id("textures/font/glyphs_" + family + ".png");
    }
}
