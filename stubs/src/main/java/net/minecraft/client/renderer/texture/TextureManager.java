// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The textures by id. Registered textures are owned here and closed on release; an id asked for
 * without one gets a blank placeholder, as the stand-in loads no image files.
 */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(final Identifier id) {
        return this.textures.computeIfAbsent(id, key -> key.equals(TextureAtlas.LOCATION_BLOCKS)
                ? new TextureAtlas(key)
                : new DynamicTexture(key::toString, 16, 16, true));
    }

    /** Registers {@code texture} under {@code id}, closing any texture it replaces. */
    public void register(final Identifier id, final AbstractTexture texture) {
        final AbstractTexture old = this.textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** Forgets and closes the texture under {@code id}. */
    public void release(final Identifier id) {
        final AbstractTexture old = this.textures.remove(id);
        if (old != null) {
            old.close();
        }
    }
}
