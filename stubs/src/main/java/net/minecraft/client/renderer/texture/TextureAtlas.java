// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas: only the members the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Many images packed into one texture. The stand-in stitches no images: every sprite asked for
 * covers the whole (blank) atlas.
 */
public class TextureAtlas extends AbstractTexture {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(final Identifier location) {
        this.texture = RenderSystem.getDevice().createTexture(location::toString, 5, GpuFormat.RGBA8_UNORM, 16, 16, 1, 1);
        this.textureView = RenderSystem.getDevice().createTextureView(this.texture);
        this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
    }

    public TextureAtlasSprite getSprite(final Identifier name) {
        return this.sprites.computeIfAbsent(name, key -> new TextureAtlasSprite(key, 0.0F, 1.0F, 0.0F, 1.0F));
    }
}
