// Stand-in for Minecraft's net.minecraft.data.AtlasIds: only the members the mod calls.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

/** The ids of the game's texture atlases. */
public final class AtlasIds {
    public static final Identifier CELESTIALS = Identifier.withDefaultNamespace("celestials");

    private AtlasIds() {
    }
}
