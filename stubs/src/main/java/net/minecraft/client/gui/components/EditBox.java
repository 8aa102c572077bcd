// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A one-line text box. While focused it takes typed characters and the editing keys (SDL
 * scancodes: arrows, Home, End, Backspace, Delete, and control with A, C, V, X). Its text never
 * passes the maximum length, every new text must pass the filter, and the responder hears each
 * change.
 */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean isEditable = true;
    private Predicate<String> filter = Objects::nonNull;
    private @Nullable Consumer<String> responder;
    private @Nullable Component hint;
    private int textColor = 0xFFE0E0E0;

    public EditBox(final Font font, final int x, final int y, final int width, final int height, final Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return this.value;
    }

    /** Replaces the text, cut to the maximum length, when the filter takes it; the cursor goes to the end. */
    public void setValue(final String text) {
        if (this.filter.test(text)) {
            this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
            this.cursorPos = this.value.length();
            this.highlightPos = this.cursorPos;
            this.onValueChange();
        }
    }

    public void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
            this.cursorPos = Math.min(this.cursorPos, maxLength);
            this.highlightPos = Math.min(this.highlightPos, maxLength);
            this.onValueChange();
        }
    }

    public void setFilter(final Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(final @Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    /** The faint text shown while the box is empty. */
    public void setHint(final Component hint) {
        this.hint = hint;
    }

    public void setTextColor(final int textColor) {
        this.textColor = textColor;
    }

    public void setEditable(final boolean editable) {
        this.isEditable = editable;
    }

    /** The selected part of the text. */
    private String getHighlighted() {
        return this.value.substring(Math.min(this.cursorPos, this.highlightPos), Math.max(this.cursorPos, this.highlightPos));
    }

    /**
     * Puts {@code text} in place of the selection at the cursor: characters a chat line can't hold
     * are dropped, and what doesn't fit under the maximum length is cut off.
     */
    private void insertText(final String text) {
        final int start = Math.min(this.cursorPos, this.highlightPos);
        final int end = Math.max(this.cursorPos, this.highlightPos);
        final int room = this.maxLength - this.value.length() + (end - start);
        if (room <= 0) {
            return;
        }
        final StringBuilder allowed = new StringBuilder();
        text.codePoints().filter(EditBox::allowed).forEach(allowed::appendCodePoint);
        final String inserted = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        final String next = new StringBuilder(this.value).replace(start, end, inserted).toString();
        if (this.filter.test(next)) {
            this.value = next;
            this.cursorPos = start + inserted.length();
            this.highlightPos = this.cursorPos;
            this.onValueChange();
        }
    }

    /** Deletes the selection, or else {@code count} characters after the cursor (before it when negative). */
    private void deleteChars(final int count) {
        if (this.cursorPos != this.highlightPos) {
            this.insertText("");
            return;
        }
        final int other = Math.max(0, Math.min(this.value.length(), this.cursorPos + count));
        final int start = Math.min(this.cursorPos, other);
        final int end = Math.max(this.cursorPos, other);
        if (start == end) {
            return;
        }
        final String next = new StringBuilder(this.value).delete(start, end).toString();
        if (this.filter.test(next)) {
            this.value = next;
            this.cursorPos = start;
            this.highlightPos = start;
            this.onValueChange();
        }
    }

    /** Moves the cursor; with {@code select} the selection grows from where it was. */
    private void moveCursorTo(final int position, final boolean select) {
        this.cursorPos = Math.max(0, Math.min(this.value.length(), position));
        if (!select) {
            this.highlightPos = this.cursorPos;
        }
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        if (!this.visible || !this.isFocused()) {
            return false;
        }
        if (event.hasControlDown()) {
            switch (event.key()) {
                case 4 -> {
                    // Control-A selects everything.
                    this.moveCursorTo(this.value.length(), false);
                    this.highlightPos = 0;
                    return true;
                }
                case 6 -> {
                    Minecraft.getInstance().keyboardHandler.setClipboard(this.getHighlighted());
                    return true;
                }
                case 25 -> {
                    if (this.isEditable) {
                        this.insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
                    }
                    return true;
                }
                case 27 -> {
                    Minecraft.getInstance().keyboardHandler.setClipboard(this.getHighlighted());
                    if (this.isEditable) {
                        this.insertText("");
                    }
                    return true;
                }
                default -> {
                }
            }
        }
        switch (event.key()) {
            case 42, 76 -> {
                // Backspace deletes before the cursor, Delete after it.
                if (this.isEditable) {
                    // Control still deletes a single character here, unlike Minecraft, where
                    // control deletes a whole word.
                    this.deleteChars(event.key() == 42 ? -1 : 1);
                }
                return true;
            }
            case 79, 80 -> {
                // Control still moves one character here, unlike Minecraft, where control jumps by
                // word.
                this.moveCursorTo(this.cursorPos + (event.key() == 79 ? 1 : -1), event.hasShiftDown());
                return true;
            }
            case 74, 77 -> {
                this.moveCursorTo(event.key() == 74 ? 0 : this.value.length(), event.hasShiftDown());
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean charTyped(final CharacterEvent event) {
        if (!this.visible || !this.isFocused() || !this.isEditable || !allowed(event.codepoint())) {
            return false;
        }
        this.insertText(event.codepointAsString());
        return true;
    }

    /** A click puts the cursor at the character under the mouse, past the box's 4 pixel border. */
    @Override
    public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
        final int across = (int) event.x() - this.getX() - 4;
        // This stub never scrolls its text, so the count starts at the first character; Minecraft
        // adds the part scrolled out of view.
        this.moveCursorTo(this.font.plainSubstrByWidth(this.value, across).length(), event.hasShiftDown());
    }

    private void onValueChange() {
        if (this.responder != null) {
            this.responder.accept(this.value);
        }
    }

    /** What a chat line may hold: no control characters and no section sign. */
    private static boolean allowed(final int codepoint) {
        return codepoint >= ' ' && codepoint != 127 && codepoint != '\u00a7';
    }
}
