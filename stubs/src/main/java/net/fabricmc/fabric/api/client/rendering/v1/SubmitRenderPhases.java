// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.SubmitRenderPhases: only the members the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

/** The phases of a frame a custom submit node can be drawn in. */
public enum SubmitRenderPhases {
    SOLID
}
