// Stand-in for Minecraft's net.minecraft.client.renderer.fog.FogData: only the members the mod's mixins use.
package net.minecraft.client.renderer.fog;

/** The fog distances of one frame. */
public class FogData {
    public float environmentalEnd;
    public float skyEnd;
    public float cloudEnd;
}
