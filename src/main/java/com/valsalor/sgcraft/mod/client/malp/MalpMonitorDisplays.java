/*
 * Keeps the latest monitor state and a cached canvas-backed texture for each console position, and
 * repaints that texture when asked for it. update stores each incoming state with its receive
 * time. texture treats a state older than two seconds as absent, repaints the console's display
 * when the state, the picture flag or the repaint interval calls for it, uploads the pixels and
 * registers the texture the first time. Both entry points first compare the current client level
 * with the cached one and wipe everything on a change; texture also frees displays and drops
 * states that have gone unused past the forget interval.
 */
package com.valsalor.sgcraft.mod.client.malp;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.computer.ComputerCanvas;
import com.valsalor.sgcraft.mod.malp.MalpPayloads;
import com.valsalor.sgcraft.mod.malp.MalpSignal;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The dynamic textures behind the MALP console monitors. Each console owns one canvas: a panel listing the paired
 * MALPs and their battery, and beside it a feed area with a header, the telemetry of the selected MALP or a warning.
 * The feed area itself is left clear for the video picture.
 */
public final class MalpMonitorDisplays {
    /**
     * Size in pixels of every canvas and of the texture each display uploads.
     */
    public static final int WIDTH = 460;
    public static final int HEIGHT = 170;
    /** The feed area of the canvas. */
    public static final int FEED_LEFT = 164;
    public static final int FEED_TOP = 3;
    public static final int FEED_RIGHT = 456;
    /**
     * With FEED_LEFT and FEED_TOP these bound a 292 by 164 pixel area; frame draws its brackets 2
     * pixels outside it, reaching x 162 to 458 and y 1 to 169, still inside the 460 by 170 canvas.
     */
    public static final int FEED_BOTTOM = 167;
    /**
     * Right edge of the left panel, whose outline runs from x 2 to 156 and leaves an 8 pixel gap
     * before the feed area.
     */
    private static final int PANEL_RIGHT = 156;
    /**
     * Height of a MALP list row; header also uses it as the gap between the title and the video
     * status.
     */
    private static final int ROW = 12;
    /**
     * Length of each arm of the corner brackets drawn by frame.
     */
    private static final int BRACKET = 12;
    /**
     * Colors are ARGB; FRAME_DIM and SELECTED are the FRAME color at alpha 0x80 and 0x40, and
     * BACKDROP is black at alpha 0xC0, so they blend over what lies beneath.
     */
    private static final int BACKGROUND = 0xFF040A09;
    private static final int FRAME = 0xFF2FBF9F;
    private static final int FRAME_DIM = 0x802FBF9F;
    private static final int SELECTED = 0x402FBF9F;
    private static final int TEXT = 0xFF7FFFD4;
    private static final int GRAY = 0xFF909090;
    private static final int WARNING = 0xFFFF5040;
    private static final int BACKDROP = 0xC0000000;
    /** The range shown beside the hostile count. */
    private static final int HOSTILE_RANGE = 32;
    /** A state older than this is treated as missing. */
    private static final long STALE_NANOS = 2_000_000_000L;
    /** An unchanged display is repainted at this interval. */
    private static final long REPAINT_NANOS = 250_000_000L;
    /** Displays and states not asked for this long are dropped. */
    private static final long FORGET_NANOS = 5_000_000_000L;

    /** The latest monitor state received for each console. */
    private static final Map<BlockPos, Received> STATES = new HashMap<>();
    /**
     * One display per console position, created on the first texture call for it and keyed by an
     * immutable copy so later changes to a caller's mutable position cannot corrupt the map.
     */
    private static final Map<BlockPos, Display> DISPLAYS = new HashMap<>();
    /** The client level the cached states and textures belong to. */
    private static WeakReference<@Nullable ClientLevel> session = new WeakReference<>(null);

    private MalpMonitorDisplays() {
    }

    /**
     * Pairs a state with the System.nanoTime of its arrival; ages are always taken as differences
     * of nanoTime values, never compared directly.
     */
    private record Received(MalpPayloads.MonitorState state, long at) {
    }

    /**
     * Checks the session before storing, so a state that arrives just after a level change is not
     * wiped by the next texture call's session check.
     */
    public static void update(final MalpPayloads.MonitorState state) {
        checkSession();
        STATES.put(state.console().immutable(), new Received(state, System.nanoTime()));
    }

    /**
     * Returns the console's monitor texture, repainting it first when the state or the picture flag has changed or
     * the last paint is older than {@link #REPAINT_NANOS}.
     */
    public static Identifier texture(final BlockPos console, final boolean picture) {
        checkSession();
        final long now = System.nanoTime();
        // Pruning runs before the lookup, so a display idle for over five seconds is freed and, if
        // this call asks for it, rebuilt below with a fresh paint.
        forgetOld(now);
        final BlockPos pos = console.immutable();
        final Received received = STATES.get(pos);
        // Missing and stale states both become null, which paints the idle "systems online" header
        // with no video status.
        final MalpPayloads.@Nullable MonitorState state = received == null ||
            now - received.at > STALE_NANOS ? null : received.state;
        final Display display = DISPLAYS.computeIfAbsent(pos, Display::new);
        // Marks the display as used now so forgetOld keeps it for another five seconds.
        display.asked = now;
        // The state is compared by reference, so each newly received state object forces a repaint
        // even if equal, and going stale (state to null) does too; otherwise the display is
        // repainted at most every 250 ms, or when the picture flag flips.
        if (state != display.state || picture != display.picture ||
            now - display.painted >= REPAINT_NANOS) {
            display.state = state;
            display.picture = picture;
            display.painted = now;
            paint(display.canvas, state, picture);
            // The canvas is copied into the texture's image and then uploaded, so the canvas alone
            // holds the drawing between repaints.
            display.canvas.copyTo(display.texture.getPixels());
            display.texture.upload();
            // Registration happens once per display; the flag also tells free whether to release
            // through the texture manager or close the texture directly.
            if (!display.registered) {
                Minecraft.getInstance().getTextureManager().register(display.id, display.texture);
                display.registered = true;
            }
        }
        // The id depends only on the position, so it stays the same across repaints.
        return display.id;
    }

    /**
     * Whether a console with a received state has no feed to show: no MALPs paired, none selected, or the feed
     * switched off.
     */
    public static boolean feedDark(final BlockPos console) {
        // Unlike texture this neither checks the session nor the two-second staleness, so any
        // stored state counts; with no state stored, including one dropped after five seconds, the
        // answer is false.
        final Received received = STATES.get(console);
        return received != null && (received.state.malps().isEmpty() ||
            received.state.selected().isEmpty() || received.state.feed() == MalpPayloads.Feed.OFF);
    }

    /** Drops everything when the client level has changed. */
    private static void checkSession() {
        // Compares by reference; moving from a level to none or back also counts as a change, and
        // a collected level reads as null.
        final ClientLevel level = Minecraft.getInstance().level;
        if (session.get() != level) {
            clear();
            session = new WeakReference<>(level);
        }
    }

    /** Frees displays and drops states that have not been asked for recently. */
    private static void forgetOld(final long now) {
        // Iterates explicitly so entries can be removed during the walk; each texture is freed
        // before its entry is dropped.
        final Iterator<Display> displays = DISPLAYS.values().iterator();
        while (displays.hasNext()) {
            final Display display = displays.next();
            if (now - display.asked > FORGET_NANOS) {
                display.free();
                displays.remove();
            }
        }
        // States go after five seconds whether or not any display asked for them; texture already
        // ignores them after two.
        STATES.values().removeIf(received -> now - received.at > FORGET_NANOS);
    }

    /** Frees every display texture and drops all received states. */
    public static void clear() {
        // Frees every texture before the maps are emptied so none of them is left behind.
        for (final Display display : DISPLAYS.values()) {
            display.free();
        }
        DISPLAYS.clear();
        STATES.clear();
    }

    private static void paint(final ComputerCanvas canvas, final MalpPayloads.@Nullable MonitorState state,
                              final boolean picture) {
        // Drawing order matters: background, panel, then the feed area reset to 0, then the frame
        // and the header and content on top of it.
        canvas.clear(BACKGROUND);
        panel(canvas, state);
        // Leave the feed area clear for the picture.
        canvas.set(FEED_LEFT, FEED_TOP, FEED_RIGHT - FEED_LEFT, FEED_BOTTOM - FEED_TOP, 0);
        frame(canvas);
        // A null state gets the default title and no video status, since the third argument is
        // null.
        if (state == null) {
            header(canvas, text("screen.sgcraft.malp_console.systems", "MALP SYSTEMS ONLINE"), null);
            return;
        }
        // The header names the selected MALP only if its id is found in the list; an unknown id or
        // no selection falls back to the systems title.
        final String name = state.selected().flatMap(id -> state.malps().stream().filter(malp -> malp.id().equals(id)).findFirst())
            .map(MalpPayloads.MalpInfo::name).orElse(null);
        // Live needs both a LIVE feed and a selection; the header then shows "online" only if a
        // picture is also present, otherwise "lost".
        final boolean live = state.feed() == MalpPayloads.Feed.LIVE && state.selected().isPresent();
        header(canvas, name != null ? name :
            text("screen.sgcraft.malp_console.systems", "MALP SYSTEMS ONLINE"), live && picture);
        if (live) {
            crosshair(canvas);
            readouts(canvas, state.readout());
        } else {
            warning(canvas, state);
        }
    }

    private static void panel(final ComputerCanvas canvas, final MalpPayloads.@Nullable MonitorState state) {
        // Panel outline from (2, 2), 154 pixels wide and 166 tall, with a divider under the title
        // at y 18.
        canvas.rect(2, 2, PANEL_RIGHT - 2, HEIGHT - 4, FRAME_DIM);
        canvas.text(text("screen.sgcraft.malp_console.malps", "PAIRED MALPS"), 8, 8, 1, TEXT);
        canvas.fill(8, 18, PANEL_RIGHT - 14, 1, FRAME_DIM);
        if (state != null) {
            if (state.malps().isEmpty()) {
                canvas.text(text("screen.sgcraft.malp_monitor.none", "NO MALPS PAIRED"), 8, 24, 1, GRAY);
            }
            // Rows start at y 24 and step by 12; a row fits while its bottom stays within y 146,
            // so rows at 24 through 132 are drawn (ten MALPs) and an eleventh shows "..." at y 144
            // instead.
            int y = 24;
            for (final MalpPayloads.MalpInfo malp : state.malps()) {
                if (y + ROW > HEIGHT - 24) {
                    canvas.text("...", 8, y, 1, GRAY);
                    break;
                }
                // A row is highlighted when the selected id equals this MALP's id; the highlight
                // is a translucent bar with a solid 2 pixel marker on its left.
                final boolean shown = state.selected().filter(malp.id()::equals).isPresent();
                if (shown) {
                    canvas.fill(5, y - 2, PANEL_RIGHT - 8, ROW, SELECTED);
                    canvas.fill(5, y - 2, 2, ROW, FRAME);
                }
                final int color = shown ? TEXT : GRAY;
                // A negative battery value shows "--" instead of a percentage.
                final String battery = malp.battery() < 0 ? "--" : malp.battery() + "%";
                // The battery text is right-aligned to end 8 pixels before PANEL_RIGHT; the name
                // starts at x 10 and is cut to batteryLeft - 16, so it ends at least 6 pixels
                // before the battery.
                final int batteryLeft = PANEL_RIGHT - 8 - canvas.textWidth(battery, 1);
                canvas.text(fit(canvas, malp.name(), batteryLeft - 16), 10, y, 1, color);
                canvas.text(battery, batteryLeft, y, 1, color);
                y += ROW;
            }
        }
        // Footer divider at y 150 and the console status at y 155; the status reads "standby" also
        // when no state exists.
        canvas.fill(8, HEIGHT - 20, PANEL_RIGHT - 14, 1, FRAME_DIM);
        final boolean inUse = state != null && state.inUse();
        canvas.text(inUse ? text("screen.sgcraft.malp_monitor.in_use", "CONSOLE IN USE") :
            text("screen.sgcraft.malp_monitor.standby", "STANDBY"), 8, HEIGHT - 15, 1, inUse ? TEXT : GRAY);
    }

    private static void frame(final ComputerCanvas canvas) {
        final int left = FEED_LEFT;
        final int top = FEED_TOP;
        final int right = FEED_RIGHT;
        final int bottom = FEED_BOTTOM;
        final int size = BRACKET;
        final int color = FRAME;
        // A dim outline of the feed area, then eight 2 pixel bars forming L-shaped corner brackets
        // that sit just outside the outline.
        canvas.rect(left, top, right - left, bottom - top, FRAME_DIM);
        canvas.fill(left - 2, top - 2, size + 2, 2, color);
        canvas.fill(left - 2, top, 2, size, color);
        canvas.fill(right - size, top - 2, size + 2, 2, color);
        canvas.fill(right, top, 2, size, color);
        canvas.fill(left - 2, bottom, size + 2, 2, color);
        canvas.fill(left - 2, bottom - size, 2, size, color);
        canvas.fill(right - size, bottom, size + 2, 2, color);
        canvas.fill(right, bottom - size, 2, size, color);
    }

    private static void header(final ComputerCanvas canvas, final String title, final @Nullable Boolean video) {
        final int left = FEED_LEFT;
        final int right = FEED_RIGHT;
        // The 12 pixel backdrop spans the feed area's width just inside the frame.
        canvas.fill(left + 1, 4, right - left - 2, 12, BACKDROP);
        int titleRight = right - 6;
        // A null video flag draws no status; otherwise the status is right-aligned 6 pixels from
        // the right edge and the title's space shrinks by its width plus ROW.
        if (video != null) {
            final String state = video ? text("screen.sgcraft.malp_console.video", "VIDEO FEED ONLINE") :
                text("screen.sgcraft.malp_console.video_lost", "VIDEO FEED LOST");
            final int width = canvas.textWidth(state, 1);
            canvas.text(state, right - 6 - width, 6, 1, video ? TEXT : WARNING);
            titleRight -= width + ROW;
        }
        // The title starts at left + 6, so its allowed width is its right limit minus that start.
        canvas.text(fit(canvas, title, titleRight - left - 6), left + 6, 6, 1, TEXT);
    }

    private static void crosshair(final ComputerCanvas canvas) {
        // Centre of the feed area, (310, 85); the four 8 pixel arms leave a 9 pixel gap around it.
        final int x = (FEED_LEFT + FEED_RIGHT) / 2;
        final int y = (FEED_TOP + FEED_BOTTOM) / 2;
        final int c = FRAME;
        canvas.fill(x - 12, y, 8, 1, c);
        canvas.fill(x + 5, y, 8, 1, c);
        canvas.fill(x, y - 12, 1, 8, c);
        canvas.fill(x, y + 5, 1, 8, c);
    }

    private static void readouts(final ComputerCanvas canvas, final MalpPayloads.Readout readout) {
        final int left = FEED_LEFT;
        final int right = FEED_RIGHT;
        final int bottom = FEED_BOTTOM;
        // A 43 pixel backdrop at the bottom of the feed area holds four text lines spaced 10
        // pixels apart.
        canvas.fill(left + 1, bottom - 44, right - left - 2, 43, BACKDROP);
        final BlockPos pos = readout.pos();
        // An empty gate address shows the hidden text; no gate in the readout shows the
        // out-of-range text instead of a gate line.
        final String gate = readout.gate().map(near -> text("screen.sgcraft.malp_monitor.readout_gate",
            "GATE %s %sm %s", near.address().isEmpty() ?
                text("screen.sgcraft.malp_console.readout_gate_hidden", "HIDDEN") : near.address(),
            near.distance(), MalpConsoleScreen.compass(near.yaw(), false)))
            .orElseGet(() -> text("screen.sgcraft.malp_console.readout_no_gate", "NO GATE IN RANGE"));
        final String position = text("screen.sgcraft.malp_monitor.readout_position",
            "POS %s %s %s  HEADING %s  %s", pos.getX(), pos.getY(), pos.getZ(),
            MalpConsoleScreen.compass(readout.yaw(), true), gate);
        final String place = text("screen.sgcraft.malp_monitor.readout_place", "WORLD %s  BIOME %s",
            MalpConsoleScreen.path(readout.world()), MalpConsoleScreen.path(readout.biome()));
        final String status = text("screen.sgcraft.malp_monitor.readout_status",
            "TEMP %s C  TIME %s  LIGHT %s  HOSTILES %s/%sm", Math.round(readout.temperature() * 25F),
            MalpConsoleScreen.clock(readout.time()), readout.light(), readout.hostiles(), HOSTILE_RANGE);
        final String battery = readout.powerRequired() ?
            text("screen.sgcraft.malp_console.readout_battery", "BATTERY %s%%", readout.battery()) :
            text("screen.sgcraft.malp_console.readout_no_power", "NEEDS NO POWER");
        // Only a signal equal to the RELAYED constant's name shows the relay; any other value
        // shows DIRECT.
        final String signal = MalpSignal.Kind.RELAYED.name().equals(readout.signal()) ?
            text("screen.sgcraft.malp_console.signal_relayed", "RELAYED %s", readout.relay()) :
            text("screen.sgcraft.malp_console.signal_direct", "DIRECT");
        final String power = text("screen.sgcraft.malp_monitor.readout_power", "%s  SIGNAL %s", battery, signal);
        final int width = right - left - 12;
        canvas.text(fit(canvas, position, width), left + 6, bottom - 41, 1, TEXT);
        canvas.text(fit(canvas, place, width), left + 6, bottom - 31, 1, TEXT);
        canvas.text(fit(canvas, status, width), left + 6, bottom - 21, 1, TEXT);
        // The power line turns to the warning color when power is required and the battery is at
        // 10 or below.
        canvas.text(fit(canvas, power, width), left + 6, bottom - 11, 1,
            readout.powerRequired() && readout.battery() <= 10 ? WARNING : TEXT);
    }

    private static void warning(final ComputerCanvas canvas, final MalpPayloads.MonitorState state) {
        // Checked in order: no MALPs, then no selection or feed OFF, then NO_POWER; any other case
        // is shown as a lost signal.
        final String text = state.malps().isEmpty() ?
            text("screen.sgcraft.malp_console.no_feeds", "NO FEEDS AVAILABLE") : state.selected().isEmpty() ||
            state.feed() == MalpPayloads.Feed.OFF ?
            text("screen.sgcraft.malp_console.off", "FEED OFFLINE") :
            state.feed() == MalpPayloads.Feed.NO_POWER ? text("screen.sgcraft.malp_console.no_power", "NO POWER") :
                text("screen.sgcraft.malp_monitor.signal_lost", "SIGNAL LOST");
        final int x = (FEED_LEFT + FEED_RIGHT) / 2;
        final int y = (FEED_TOP + FEED_BOTTOM) / 2;
        // The message is drawn at scale 2 and centred, on a backdrop 8 pixels wider than the text
        // on each side and 24 pixels tall.
        final int half = canvas.textWidth(text, 2) / 2;
        canvas.fill(x - half - 8, y - 12, 2 * half + 16, 24, BACKDROP);
        canvas.centeredText(text, x, y - 7, 2, WARNING);
    }

    /**
     * Returns the text unchanged if it fits; otherwise drops one character at a time until the
     * text plus "..." fits, and an empty cut yields "..." even if that alone is wider than the
     * width.
     */
    private static String fit(final ComputerCanvas canvas, final String text, final int width) {
        if (canvas.textWidth(text, 1) <= width) {
            return text;
        }
        String cut = text;
        while (!cut.isEmpty() && canvas.textWidth(cut + "...", 1) > width) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    private static String text(final String key, final String fallback, final Object... args) {
        // Resolved to a plain string at paint time, so the painted text uses the language active
        // then; args fill the %s slots.
        return Component.translatableWithFallback(key, fallback, args).getString();
    }

    /**
     * Owns one console's canvas and texture along with what was last painted, when, and when it
     * was last asked for.
     */
    private static final class Display {
        final Identifier id;
        final ComputerCanvas canvas = new ComputerCanvas(WIDTH, HEIGHT);
        final DynamicTexture texture;
        MalpPayloads.@Nullable MonitorState state;
        boolean picture;
        /**
         * Starting at half of Long.MIN_VALUE makes now - painted huge and positive, forcing the
         * first paint; Long.MIN_VALUE itself would overflow to a negative difference for any
         * non-negative now.
         */
        long painted = Long.MIN_VALUE / 2;
        long asked;
        boolean registered;

        Display(final BlockPos pos) {
            // The id comes from the position's packed long in hex, so each console position gets
            // its own texture id.
            this.id = SGCraft.id("dynamic/malp_monitor_" + Long.toHexString(pos.asLong()).toLowerCase(Locale.ROOT));
            this.texture = new DynamicTexture(() -> "SGCraft MALP monitor " + pos.toShortString(), WIDTH, HEIGHT, true);
        }

        /**
         * Once registered, the texture manager owns the texture and releases it; a texture that
         * was never registered is closed here instead.
         */
        void free() {
            if (this.registered) {
                Minecraft.getInstance().getTextureManager().release(this.id);
            } else {
                this.texture.close();
            }
        }
    }
}
