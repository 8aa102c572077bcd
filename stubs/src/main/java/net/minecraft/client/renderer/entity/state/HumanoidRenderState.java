// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.HumanoidRenderState: only the members the mod uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;

/** The render state of a two-armed body: how each arm is held. */
public class HumanoidRenderState extends LivingEntityRenderState {

    public HumanoidModel.ArmPose leftArmPose = HumanoidModel.ArmPose.EMPTY;
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY;
}
