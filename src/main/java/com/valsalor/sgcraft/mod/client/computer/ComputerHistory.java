/*
 * Paints the fixed 140x370 dial-history panel into a canvas and maps mouse positions back to its
 * rows. rowAt and paint share one row geometry: rows start at ROWS_Y, each ROW tall with a GAP
 * below, inset 4px from both sides, so a point inside the drawn row i is the point rowAt reports
 * as i. paint redraws the whole canvas on every call: grid, frame and title, one row per history
 * entry with highlight, result tag and glyphs, then scanlines over everything.
 */
package com.valsalor.sgcraft.mod.client.computer;

import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;

import java.util.List;

import net.minecraft.resources.Identifier;

/// Paints the dial-history selector into a {@link ComputerCanvas}. Each row shows the dialled
/// address, the result, and the address as glyphs.
final class ComputerHistory {

    static final int WIDTH = 140;
    static final int HEIGHT = 370;

    private static final int ROWS_Y = 20;
    private static final int ROW = 32;
    private static final int GAP = 2;
    private static final int GLYPH = 12;
    private static final int GLYPH_SPACING = 13;

    private ComputerHistory() {
    }

    /// The history row under the mouse, or {@code -1} when it is outside every row, including the
    /// gaps between them.
    static int rowAt(final double x, final double y, final int rows) {
        // The y check matters because the cast below truncates toward zero, so points just above
        // the list would otherwise land in row 0.
        if (x < 4 || x >= WIDTH - 4 || y < ROWS_Y) {
            return -1;
        }
        // Example: y=60 gives (60-20)/34 = row 1 with within 6, a hit; y=53 gives row 0 with
        // within 33, inside the gap, so -1.
        final int row = (int) ((y - ROWS_Y) / (ROW + GAP));
        final double within = (y - ROWS_Y) % (ROW + GAP);
        return row < rows && within < ROW ? row : -1;
    }

    /// Paints the history screen with {@code selected} highlighted and {@code hovered} lightened.
    static void paint(final ComputerCanvas canvas, final Identifier glyphs,
                      final List<DialingComputerBlockEntity.Dialed> history, final int selected,
                      final int hovered) {
        canvas.clear(ComputerDisplay.BACKGROUND);
        for (int x = 0; x < WIDTH; x += 10) {
            canvas.fill(x, 0, 1, HEIGHT, ComputerDisplay.GRID);
        }
        for (int y = 0; y < HEIGHT; y += 10) {
            canvas.fill(0, y, WIDTH, 1, ComputerDisplay.GRID);
        }
        canvas.rect(0, 0, WIDTH, HEIGHT, ComputerDisplay.TEAL);
        canvas.text("DIAL HISTORY", 8, 7, 1, ComputerDisplay.CYAN);

        // With no entries only this placeholder is drawn and the loop below does nothing.
        if (history.isEmpty()) {
            canvas.centeredText("NO DIALS YET", WIDTH / 2, ROWS_Y + 10, 1,
                ComputerDisplay.CYAN_DIM);
        }

        for (int i = 0; i < history.size(); i++) {
            final DialingComputerBlockEntity.Dialed dialed = history.get(i);
            final int x = 4;
            final int y = ROWS_Y + i * (ROW + GAP);
            final int width = WIDTH - 8;

            // The opaque fill hides the grid behind the row before the translucent highlight goes
            // on top.
            canvas.fill(x, y, width, ROW, ComputerDisplay.BACKGROUND);
            if (i == selected || i == hovered) {
                canvas.fill(x, y, width, ROW, ComputerDisplay.CYAN_FAINT);
            }
            canvas.rect(x, y, width, ROW, i == selected ? ComputerDisplay.WHITE : ComputerDisplay.CYAN_DIM);

            canvas.text(dialed.address(), x + 4, y + 4, 1, ComputerDisplay.CYAN);
            final String result = dialed.connected() ? "OK" : "FAIL";
            canvas.text(result, x + width - 4 - canvas.textWidth(result, 1), y + 4, 1,
                dialed.connected() ? ComputerDisplay.GREEN : ComputerDisplay.RED);

            // Counts only drawn symbols, so dashes take no space and glyphs stay 13px apart.
            int glyph = 0;
            for (final char sym : dialed.address().toCharArray()) {
                if (sym == '-') {
                    continue;
                }
                canvas.glyph(glyphs, sym, x + 10 + glyph * GLYPH_SPACING, y + 22, GLYPH,
                    ComputerDisplay.WHITE);
                glyph++;
            }
        }
        // Applied last so the darkened rows also cover the text and glyphs.
        ComputerDisplay.scanLines(canvas);
    }
}
