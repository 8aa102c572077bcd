// Stand-in for Minecraft's net.minecraft.client.input.InputWithModifiers: only the members the mod calls.
package net.minecraft.client.input;

/**
 * An input that carries the modifier keys held with it. The mod's key codes are SDL scancodes, so the
 * modifier bits are SDL's too.
 */
public interface InputWithModifiers {

    /** Either shift key. */
    int MOD_SHIFT = 0x0003;

    /** Either control key. */
    int MOD_CONTROL = 0x00C0;

    /** Either alt key. */
    int MOD_ALT = 0x0300;

    /** The modifier bits held with the input. */
    int modifiers();

    default boolean hasShiftDown() {
        return (this.modifiers() & MOD_SHIFT) != 0;
    }

    default boolean hasControlDown() {
        return (this.modifiers() & MOD_CONTROL) != 0;
    }

    default boolean hasAltDown() {
        return (this.modifiers() & MOD_ALT) != 0;
    }
}
