// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent: only the members the mod calls.
package net.minecraft.client.input;

/**
 * A key pressed or released. {@code key} is an SDL scancode, as the mod's screens compare them
 * (40 Return, 41 Escape, 42 Backspace, 43 Tab, 88 keypad Enter, 4 for A up to 29 for Z).
 */
public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {

    /** Return or keypad Enter. */
    public boolean isConfirmation() {
        return this.key == 40 || this.key == 88;
    }

    public boolean isEscape() {
        return this.key == 41;
    }

    /** Control-V. */
    public boolean isPaste() {
        return this.key == 25 && this.hasControlDown();
    }
}
