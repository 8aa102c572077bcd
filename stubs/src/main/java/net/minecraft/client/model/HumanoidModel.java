// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: only the members the mod uses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/** The model of a body with two arms, read from the root's "right_arm" and "left_arm" parts. */
public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {

    public final ModelPart rightArm;
    public final ModelPart leftArm;

    public HumanoidModel(final ModelPart root) {
        super(root);
        // Minecraft's also requires head, body and leg parts.
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    /** How an arm is held for what its hand carries. */
    public enum ArmPose {
        EMPTY
    }
}
