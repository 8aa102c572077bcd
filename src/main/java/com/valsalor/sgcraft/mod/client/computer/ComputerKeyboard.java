/*
 * Lays out a fixed 460 by 196 panel of hit rectangles once, in the constructor, and uses that one
 * key list for both hit testing and drawing. keyAt maps a pointer position to the key containing
 * it. paint redraws the whole face each frame from state the caller passes in: typed symbols, box
 * limit, hovered key, dial mode, alarm and iris state, busy flag and cursor blink. light stamps an
 * expiry time for a pressed key in a per-slot array, and painting reads that array so the key
 * shows inverted until the time passes; works decides per kind whether a key is drawn active or as
 * a dim outline.
 */
package com.valsalor.sgcraft.mod.client.computer;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.api.gate.IrisTypes;
import com.valsalor.sgcraft.mod.computer.ComputerDialMode;
import com.valsalor.sgcraft.mod.gate.IrisView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The computer's on-screen keyboard: the typed address boxes, a row of control keys and the
 * symbol grid, with hit testing and a short flash for pressed keys.
 */
final class ComputerKeyboard {
    /**
     * Panel size in content pixels; the grid lines, border, centred address boxes and right end of
     * the wide keys are all computed from these.
     */
    static final int WIDTH = 460;
    static final int HEIGHT = 196;

    /** How long a pressed key stays lit. */
    private static final long LIT_NANOS = 160_000_000L;
    private static final int BOX = 28;
    /**
     * Bands from top to bottom: address boxes at y 4 to 32, controls at 38 to 56, then four 30 px
     * symbol rows from 60 with 4 px gaps, so the last row ends at 192, inside the height of 196.
     */
    private static final int BOXES_Y = 4;
    private static final int KEY = 32;
    private static final int KEY_HEIGHT = 30;
    private static final int GAP = 4;
    private static final int CONTROLS_Y = 38;
    private static final int CONTROLS_HEIGHT = 18;
    private static final int ROWS_Y = 60;
    private static final int KEY_GLYPH = 18;
    private static final int BOX_GLYPH = 22;
    // Left offset of each symbol row.
    private static final int[] ROW_X = {10, 16, 24, 40};

    /** What a key does. */
    enum Kind { SYMBOL, DIAL, BACK, CLEAR, MODE, IRIS, ALARM, ABORT, LEAVE }

    /**
     * One hit rectangle; {@code symbol} is non-null only for symbol keys.
     */
    record Key(Kind kind, @Nullable Symbol symbol, int x, int y, int width, int height) {
        /**
         * Half-open on the right and bottom, so a point on a shared edge belongs to only one
         * rectangle.
         */
        boolean contains(final double px, final double py) {
            return px >= this.x && px < this.x + this.width
                && py >= this.y && py < this.y + this.height;
        }
    }

    /** The symbol rows, top to bottom. */
    private static final String[] ROWS = {"1234567890", "QWERTYUIOP", "ASDFGHJKL@", "ZXCVBNM+."};

    /**
     * Filled once by the constructor: the five controls, then each symbol row followed by its wide
     * key; keyAt and paint both walk it in this order.
     */
    private final List<Key> keys = new ArrayList<>();
    /**
     * Expiry time per lit slot: controls by ordinal, then symbols by index.
     */
    private final long[] litUntil = new long[Kind.values().length + Symbol.COUNT];

    /**
     * Controls are 84 px wide with 4 px gaps from x 10, landing at 10, 98, 186, 274 and 362, so
     * the last ends at 446, inside the grid edge of 450.
     */
    ComputerKeyboard() {
        int x = 10;
        final Kind[] controls = {Kind.MODE, Kind.IRIS, Kind.ALARM, Kind.ABORT, Kind.LEAVE};
        for (final Kind kind : controls) {
            this.keys.add(new Key(kind, null, x, CONTROLS_Y, 84, CONTROLS_HEIGHT));
            x += 84 + GAP;
        }

        // The grid ends 10 px inside the right edge.
        final int gridRight = WIDTH - 10;
        for (int row = 0; row < ROWS.length; row++) {
            // Rows sit at y 60, 94, 128 and 162.
            final int y = ROWS_Y + row * (KEY_HEIGHT + GAP);
            x = ROW_X[row];
            for (final char character : ROWS[row].toCharArray()) {
                // Every row character is a valid symbol.
                final Symbol symbol = Symbol.of(character).orElseThrow();
                this.keys.add(new Key(Kind.SYMBOL, symbol, x, y, KEY, KEY_HEIGHT));
                x += KEY + GAP;
            }
            // After the symbols, x is the next free left edge, so the wide key fills the rest up
            // to gridRight: row 0's ten keys end at 370, giving BACK a width of 80. Row 2 gets no
            // wide key because DIAL covers its right end.
            if (row == 0) {
                this.keys.add(new Key(Kind.BACK, null, x, y, gridRight - x, KEY_HEIGHT));
            } else if (row == 1) {
                // The dial key spans rows 1 and 2 at the right.
                final int dialX = ROW_X[2] + 10 * (KEY + GAP);
                // dialX is 24 + 10 * 36 = 384, one gap past row 2's last key, so the width is 66;
                // the height of 64 covers both rows and the gap between them, starting at row 1's
                // y.
                this.keys.add(new Key(Kind.DIAL, null, dialX, y, gridRight - dialX, 2 * KEY_HEIGHT + GAP));
            } else if (row == 3) {
                // Row 3 has nine symbols ending at 364, so CLEAR is 86 wide.
                this.keys.add(new Key(Kind.CLEAR, null, x, y, gridRight - x, KEY_HEIGHT));
            }
        }
    }

    /** The key at the given point, or null if there is none. */
    @Nullable Key keyAt(final double x, final double y) {
        // No two rectangles overlap, so at most one key matches; points in the gaps between keys
        // return null.
        for (final Key key : this.keys) {
            if (key.contains(x, y)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Light a key (symbol or control) for a moment.
     */
    void light(final Kind kind, @Nullable final Symbol symbol) {
        // Pressing again only pushes the expiry forward; expired slots are never cleared, they
        // just compare as past.
        this.litUntil[slot(kind, symbol)] = System.nanoTime() + LIT_NANOS;
    }

    private boolean lit(final Key key) {
        // Lit while the current time is before the stamp, so for 160 ms after the last light call.
        return System.nanoTime() < this.litUntil[slot(key.kind(), key.symbol())];
    }

    /**
     * Controls use their ordinal; a symbol goes past all nine kinds, so symbol index 3 uses slot 9
     * + 3 = 12. A SYMBOL kind with a null symbol falls back to slot 0.
     */
    private static int slot(final Kind kind, @Nullable final Symbol symbol) {
        return kind == Kind.SYMBOL && symbol != null
            ? Kind.values().length + symbol.index()
            : kind.ordinal();
    }

    /** Paint the whole keyboard face at (0,0) content space, scanlines included. */
    void paint(final ComputerCanvas canvas, final Identifier glyphs, final List<Symbol> typed, final int limit, @Nullable final Key hovered,
               final ComputerDialMode mode, final boolean alarmOff, @Nullable final IrisView iris, final boolean busy, final boolean blink) {
        // Faint 10-px grid behind the keys.
        canvas.clear(ComputerDisplay.BACKGROUND);
        // Every tenth pixel across and down; keys painted afterwards with a filled background
        // cover the grid beneath them.
        for (int x = 0; x < WIDTH; x += 10) {
            canvas.fill(x, 0, 1, HEIGHT, ComputerDisplay.GRID);
        }
        for (int y = 0; y < HEIGHT; y += 10) {
            canvas.fill(0, y, WIDTH, 1, ComputerDisplay.GRID);
        }
        canvas.rect(0, 0, WIDTH, HEIGHT, ComputerDisplay.TEAL);

        this.paintAddress(canvas, glyphs, typed, limit, blink);
        for (final Key key : this.keys) {
            // The last argument is whether anything has been typed, which is what enables BACK and
            // CLEAR.
            this.paintKey(canvas, glyphs, key, key == hovered, mode, alarmOff, iris, busy, !typed.isEmpty());
        }
        // Drawn last so the scanlines lie over every box and key.
        ComputerDisplay.scanLines(canvas);
    }

    private void paintAddress(final ComputerCanvas canvas, final Identifier glyphs, final List<Symbol> typed, final int limit, final boolean blink) {
        canvas.text("ADDRESS", 10, 14, 1, ComputerDisplay.CYAN_DIM);
        // Boxes are centred as a group: for a limit of 9 the span is 9 * 28 + 8 * 4 = 284 and left
        // is (460 - 284) / 2 = 88. Typed symbols beyond the limit are not shown.
        final int span = limit * BOX + (limit - 1) * GAP;
        final int left = (WIDTH - span) / 2;
        for (int i = 0; i < limit; i++) {
            final int x = left + i * (BOX + GAP);
            final boolean filled = i < typed.size();
            canvas.fill(x, BOXES_Y, BOX, BOX, ComputerDisplay.GRID);
            canvas.rect(x, BOXES_Y, BOX, BOX, filled ? ComputerDisplay.CYAN : ComputerDisplay.CYAN_DIM);
            if (filled) {
                canvas.glyph(glyphs, typed.get(i).character(), x + BOX / 2.0D, BOXES_Y + 14.0D, BOX_GLYPH, ComputerDisplay.WHITE);
            } else if (i == typed.size() && blink) {
                // The underline appears only in the first empty box, and not at all once every box
                // is filled.
                canvas.fill(x + 6, BOXES_Y + BOX - 6, BOX - 12, 2, ComputerDisplay.CYAN);
            }
        }
        final String hint = "CTRL+V PASTE";
        // Ends 10 px from the right edge, mirroring the ADDRESS label's 10 px left margin.
        canvas.text(hint, WIDTH - 10 - canvas.textWidth(hint, 1), 14, 1, ComputerDisplay.CYAN_FAINT);
    }

    /**
     * Whether a key of {@code kind} does anything in the current state.
     */
    static boolean works(final Kind kind, @Nullable final IrisView iris, final boolean busy, final boolean typed) {
        // SYMBOL, MODE, ALARM and LEAVE always work; DIAL and ABORT hinge on busy in opposite
        // ways, so exactly one of them is active.
        return switch (kind) {
            case DIAL -> !busy;
            case BACK, CLEAR -> typed;
            case IRIS -> iris != null;
            case ABORT -> busy;
            default -> true;
        };
    }

    /**
     * Open unless closed or closing.
     */
    private static boolean irisOpen(final IrisView iris) {
        // Any other state, such as opening, counts as open.
        return iris.state() != IrisState.CLOSED && iris.state() != IrisState.CLOSING;
    }

    private void paintKey(final ComputerCanvas canvas, final Identifier glyphs, final Key key, final boolean hovered,
                          final ComputerDialMode mode, final boolean alarmOff, @Nullable final IrisView iris, final boolean busy, final boolean typed) {
        // Inactive keys ignore lit and hover; (height - 8) / 2 centres an 8 px text line. IRIS is
        // only inactive without an iris view, hence its fixed label.
        if (!works(key.kind(), iris, busy, typed)) {
            // An inactive key is drawn as a dim outline with its label.
            canvas.rect(key.x(), key.y(), key.width(), key.height(), ComputerDisplay.CYAN_FAINT);
            canvas.centeredText(key.kind() == Kind.IRIS ? "NO IRIS" : label(key.kind(), mode, alarmOff, iris)[0],
                key.x() + key.width() / 2, key.y() + (key.height() - 8) / 2, 1, ComputerDisplay.CYAN_FAINT);
            return;
        }
        final boolean lit = this.lit(key);
        // Warnings turn red: ALARM while off, ABORT whenever active, IRIS while open.
        final boolean warning = (key.kind() == Kind.ALARM && alarmOff) || key.kind() == Kind.ABORT
            || (key.kind() == Kind.IRIS && iris != null && irisOpen(iris));
        final int edge = warning ? ComputerDisplay.RED : ComputerDisplay.TEAL;
        // A lit key is inverted: filled red or cyan, written in the background colour, with a
        // white border.
        final int ink = lit ? ComputerDisplay.BACKGROUND : (warning ? ComputerDisplay.RED : ComputerDisplay.CYAN);
        final int hint = lit ? ComputerDisplay.BACKGROUND : ComputerDisplay.CYAN_DIM;
        canvas.fill(key.x(), key.y(), key.width(), key.height(), lit ? (warning ? ComputerDisplay.RED : ComputerDisplay.CYAN) : ComputerDisplay.BACKGROUND);
        // Skipped on a lit key so the flash stays solid.
        if (hovered && !lit) {
            // A wash under the pointer.
            canvas.fill(key.x(), key.y(), key.width(), key.height(), ComputerDisplay.CYAN_FAINT);
        }
        canvas.rect(key.x(), key.y(), key.width(), key.height(), lit ? ComputerDisplay.WHITE : edge);

        final int cx = key.x() + key.width() / 2;
        final Symbol symbol = key.symbol();
        if (key.kind() == Kind.SYMBOL && symbol != null) {
            // Glyph centred 11 px down, its letter at 21 px below it, inside the 30 px key.
            canvas.glyph(glyphs, symbol.character(), cx, key.y() + 11, KEY_GLYPH, lit ? ComputerDisplay.BACKGROUND : ComputerDisplay.WHITE);
            canvas.centeredText(String.valueOf(symbol.character()), cx, key.y() + 21, 1, ink);
            return;
        }
        final String[] lines = label(key.kind(), mode, alarmOff, iris);
        // Only the 18 px control keys qualify, and only LEAVE among them has two lines, giving
        // "LEAVE  ESC"; DIAL (64 tall) and CLEAR (30 tall) are stacked instead.
        if (lines.length == 2 && key.height() < 20) {
            // Short keys put both words on one line, the second in the hint colour.
            final String gap = "  ";
            final int width = canvas.textWidth(lines[0] + gap + lines[1], 1);
            final int x = cx - width / 2;
            final int y = key.y() + (key.height() - 8) / 2;
            canvas.text(lines[0], x, y, 1, ink);
            canvas.text(lines[1], x + canvas.textWidth(lines[0] + gap, 1), y, 1, hint);
            return;
        }
        // Otherwise stack the lines, centred in the key.
        final int top = key.y() + (key.height() - lines.length * 9 + 1) / 2;
        // For DIAL, top is 94 + (64 - 18 + 1) / 2 = 117, so its lines fall at 117 and 126.
        for (int i = 0; i < lines.length; i++) {
            canvas.centeredText(lines[i], cx, top + i * 9, 1, i == 0 ? ink : hint);
        }
    }

    /**
     * The second line, when present, is a keyboard hint drawn in the dimmer colour; SYMBOL gets
     * none because symbol keys draw their glyph.
     */
    private static String[] label(final Kind kind, final ComputerDialMode mode, final boolean alarmOff, @Nullable final IrisView iris) {
        return switch (kind) {
            case MODE -> new String[]{switch (mode) {
                case GATE -> "GATE'S DIAL";
                case SLOW -> "SLOW DIAL";
                case FAST -> "FAST DIAL";
            }};
            // The label follows the iris type and whether it is open.
            case IRIS -> {
                final boolean shield = iris != null && iris.type().equals(IrisTypes.SHIELD);
                // A null iris counts as open here, but paintKey then shows "NO IRIS" instead,
                // since the key is inactive.
                final boolean open = iris == null || irisOpen(iris);
                yield new String[]{shield
                    ? (open ? "SHIELD DOWN" : "SHIELD UP")
                    : (open ? "IRIS OPEN" : "IRIS CLOSED")};
            }
            case ALARM -> new String[]{alarmOff ? "ALARM OFF" : "ALARM ON"};
            case ABORT -> new String[]{"ABORT"};
            case DIAL -> new String[]{"DIAL", "ENTER"};
            case SYMBOL -> new String[0];
            case BACK -> new String[]{"BACKSPACE"};
            case CLEAR -> new String[]{"CLEAR", "DELETE"};
            case LEAVE -> new String[]{"LEAVE", "ESC"};
        };
    }

}
