// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent: only the members the mod calls.
package net.minecraft.client.input;

/** A mouse button pressed or released at a point of the scaled GUI. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {

    /** The left button, which presses widgets. */
    public static final int LEFT = 1;

    public int button() {
        return this.buttonInfo.button();
    }

    @Override
    public int modifiers() {
        return this.buttonInfo.modifiers();
    }
}
