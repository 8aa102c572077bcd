// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonInfo: only the members the mod calls.
package net.minecraft.client.input;

/** Which mouse button, numbered as SDL does (1 left, 2 middle, 3 right), and the modifiers held. */
public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}
