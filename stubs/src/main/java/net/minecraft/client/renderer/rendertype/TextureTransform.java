// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.TextureTransform: only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

/** A transform of the texture coordinates a render type applies. */
public interface TextureTransform {

    /** Shifts the coordinates by a fixed offset. */
    record OffsetTextureTransform(float u, float v) implements TextureTransform {
    }
}
