// Stand-in for Minecraft's net.minecraft.client.gui.navigation.ScreenPosition: only the members the mod calls.
package net.minecraft.client.gui.navigation;

/** A point of the scaled GUI. */
public record ScreenPosition(int x, int y) {
}
