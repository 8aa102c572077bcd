// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: only the members the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** An image's place in an atlas, as texture coordinates. */
public record TextureAtlasSprite(Identifier name, float u0, float u1, float v0, float v1) {

    public float getU0() {
        return this.u0;
    }

    public float getU1() {
        return this.u1;
    }

    public float getV0() {
        return this.v0;
    }

    public float getV1() {
        return this.v1;
    }
}
