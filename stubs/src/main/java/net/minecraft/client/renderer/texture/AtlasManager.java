// Stand-in for Minecraft's atlas manager (net.minecraft.client.renderer.texture.AtlasManager here): only the members the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The game's texture atlases by id; the stand-in makes a blank one for each id asked for. */
public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    public TextureAtlas getAtlasOrThrow(final Identifier id) {
        // Never throws here, unlike the game's, which throws for an unknown id.
        return this.atlases.computeIfAbsent(id, TextureAtlas::new);
    }
}
