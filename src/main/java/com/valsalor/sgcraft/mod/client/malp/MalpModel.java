/*
 * Builds the MALP model's main and glow layers from one JSON file, and finds the six wheels, the
 * mast and the head under the mast. setupAnim copies each frame's values from MalpRenderState onto
 * those parts' rotations.
 */
package com.valsalor.sgcraft.mod.client.malp;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.model.CubeModels;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The MALP's entity model, loaded from its JSON model. {@code setupAnim} turns the wheels and
 * swings the mast and head.
 */
public final class MalpModel extends EntityModel<MalpRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(SGCraft.id("malp"), "main");
    public static final ModelLayerLocation GLOW_LAYER = new ModelLayerLocation(SGCraft.id("malp"), "glow");

    private static final String MODEL = "/assets/sgcraft/entity_models/malp.json";

    /**
     * The first three names are left wheels and the last three right ones; the constructor pairs
     * index i with i + 3, so the order matters.
     */
    private static final String[] WHEELS = {
        "left_front", "left_middle", "left_back", "right_front", "right_middle", "right_back"
    };

    private final ModelPart[] leftWheels = new ModelPart[3];
    private final ModelPart[] rightWheels = new ModelPart[3];
    private final ModelPart mast;
    private final ModelPart head;

    public MalpModel(final ModelPart root) {
        super(root);
        // Each side's array holds its front, middle and back wheels, in that order.
        for (int i = 0; i < 3; i++) {
            this.leftWheels[i] = root.getChild(WHEELS[i]);
            this.rightWheels[i] = root.getChild(WHEELS[i + 3]);
        }
        this.mast = root.getChild("mast");
        this.head = this.mast.getChild("head");
    }

    public static LayerDefinition createLayer() {
        return CubeModels.layer(MODEL, "main");
    }

    public static LayerDefinition createGlowLayer() {
        return CubeModels.layer(MODEL, "glow");
    }

    @Override
    public void setupAnim(final MalpRenderState state) {
        super.setupAnim(state);
        // All three wheels on a side share one angle, set directly as radians.
        for (int i = 0; i < 3; i++) {
            this.leftWheels[i].xRot = state.leftWheels;
            this.rightWheels[i].xRot = state.rightWheels;
        }
        // Mast yaw and pitch are converted from degrees, so 90 becomes about 1.571; the head, a
        // child of the mast, turns with the mast's yaw.
        this.mast.yRot = state.mastYaw * ((float) Math.PI / 180F);
        this.head.xRot = state.mastPitch * ((float) Math.PI / 180F);
    }
}
