// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState: only the members the mod uses.
package net.minecraft.client.renderer.entity.state;

/** The render state of a player. */
public class AvatarRenderState extends HumanoidRenderState {

    /** The player's entity id. */
    public int id;
}
