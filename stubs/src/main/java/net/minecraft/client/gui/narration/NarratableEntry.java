// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry: only the members the mod calls.
package net.minecraft.client.gui.narration;

/** Something the narrator reads out; the stand-in has no narrator, so this only marks the type. */
public interface NarratableEntry {
}
