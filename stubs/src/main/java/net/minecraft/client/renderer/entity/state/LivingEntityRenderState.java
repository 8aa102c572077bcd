// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState: only the members the mod uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

/** The render state of a living entity: body and head turn, and its pose. */
public class LivingEntityRenderState extends EntityRenderState {

    /** Body yaw in degrees. */
    public float bodyRot;
    /** Head yaw relative to the body, in degrees. */
    public float yRot;
    /** Head pitch in degrees; positive looks down. */
    public float xRot;
    public Pose pose = Pose.STANDING;
}
