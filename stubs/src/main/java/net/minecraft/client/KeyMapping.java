// Stand-in for Minecraft's net.minecraft.client.KeyMapping: only the members the mod uses, plus the stand-in's key state.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A named action bound to a key (a keyboard scancode, or a mouse button). Nothing polls a real
 * keyboard: the stand-in sets the key state through {@link #setDown}, which counts presses the way
 * the game's keyboard handler does, for {@link #consumeClick}.
 */
public class KeyMapping {

    /** The mouse button the game numbers 1. */
    static final int RIGHT_BUTTON = 1;

    private final String name;
    private final int key;
    private final boolean mouse;
    private final Category category;
    private boolean down;
    private int clickCount;

    /**
     * Here the key is a USB-style scancode; the game's constructor takes a GLFW key code, so the
     * same number names another key there.
     */
    public KeyMapping(final String name, final int key, final Category category) {
        this(name, key, false, category);
    }

    private KeyMapping(final String name, final int key, final boolean mouse, final Category category) {
        this.name = name;
        this.key = key;
        this.mouse = mouse;
        this.category = category;
    }

    /** A mapping bound to a mouse button rather than a key. */
    static KeyMapping mouse(final String name, final int button, final Category category) {
        return new KeyMapping(name, button, true, category);
    }

    public boolean isDown() {
        return this.down;
    }

    /** Takes one press made since the last call; false once all are taken. */
    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    /** Plumbing: the key goes down or up; going down counts a press. */
    public void setDown(final boolean down) {
        if (down && !this.down) {
            this.clickCount++;
        }
        this.down = down;
    }

    /** Whether {@code event} is about this mapping's key. */
    public boolean matches(final KeyEvent event) {
        return !this.mouse && event.key() == this.key;
    }

    /** The bound key's name as the controls screen shows it. */
    public Component getTranslatedKeyMessage() {
        return Component.literal(this.mouse ? mouseName(this.key) : keyName(this.key));
    }

    private static String mouseName(final int button) {
        return switch (button) {
            case 0 -> "Left Button";
            case RIGHT_BUTTON -> "Right Button";
            case 2 -> "Middle Button";
            default -> "Button " + (button + 1);
        };
    }

    /** The name of a scancode (numbered as USB keyboards do: 4 is A, 30 is 1, 224 is left control). */
    private static String keyName(final int key) {
        if (key >= 4 && key <= 29) {
            return String.valueOf((char) ('A' + key - 4));
        }
        if (key >= 30 && key <= 39) {
            return String.valueOf((key - 29) % 10);
        }
        return switch (key) {
            case 40 -> "Enter";
            case 41 -> "Escape";
            case 42 -> "Backspace";
            case 43 -> "Tab";
            case 44 -> "Space";
            case 79 -> "Right Arrow";
            case 80 -> "Left Arrow";
            case 81 -> "Down Arrow";
            case 82 -> "Up Arrow";
            case 224 -> "Left Control";
            case 225 -> "Left Shift";
            case 226 -> "Left Alt";
            case 228 -> "Right Control";
            case 229 -> "Right Shift";
            case 230 -> "Right Alt";
            default -> "Key " + key;
        };
    }

    /** A heading of the controls screen that key mappings are listed under. */
    public record Category(Identifier id) {

        /** The categories in the order the controls screen lists them. */
        private static final List<Category> SORT_ORDER = new ArrayList<>();

        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = register(Identifier.withDefaultNamespace("gameplay"));

        /** Adds a category at the end of the controls screen. */
        public static Category register(final Identifier id) {
            final Category category = new Category(id);
            // A category registered twice is listed twice here; the game throws on a repeated id.
            SORT_ORDER.add(category);
            return category;
        }
    }
}
