// Stand-in for Minecraft's net.minecraft.client.renderer.state.LightmapRenderState: only the members the mod calls.
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;

/** The inputs of one lightmap update. */
public class LightmapRenderState {
    public boolean needsUpdate;
    public float blockFactor;
    public Vector3f blockLightTint = new Vector3f(1.0F);
    public float skyFactor;
    public Vector3f skyLightColor = new Vector3f(1.0F);
    public Vector3f ambientColor = new Vector3f();
    public float brightness;
    public float darknessEffectScale;
    public float nightVisionEffectIntensity;
    public float bossOverlayWorldDarkening;
}
