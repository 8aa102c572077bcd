package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.model.CubeModels;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

public final class JumperModel extends EntityModel<JumperRenderState> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(SGCraft.id("puddle_jumper"), "main");
    public static final ModelLayerLocation GLASS_LAYER = new ModelLayerLocation(SGCraft.id("puddle_jumper"), "glass");
    public static final ModelLayerLocation GLOW_LAYER = new ModelLayerLocation(SGCraft.id("puddle_jumper"), "glow");

    // The sculpt the layers are baked from; parts are looked up in it by name.
    private static final String MODEL = "/assets/sgcraft/entity_models/puddle_jumper.json";

    // Cargo door angles, shut and fully lowered.
    private static final float DOOR_SHUT = (float) Math.atan2(10.0, 40.0);
    private static final float DOOR_LOWERED = -1.52F;

    // The engines tilt back a fixed 22.5° when fully out.
    private static final float ENGINE_OUT = (float) Math.toRadians(-22.5);
    // Offsets in model pixels from the hull origin.
    private static final float ARM_LEAVES_SIDE = 22.0F;
    private static final float ARM_LEAVES_HEIGHT = -8.0F;
    private static final float ENGINE_SIDE = 39.0F;
    private static final float ENGINE_HEIGHT = -19.0F;
    private static final float ENGINE_FOLDED_SIDE = 23.5F;
    private static final float ENGINE_FOLDED_HEIGHT = -6.0F;
    private static final float ARM_SIDE = 22.0F;
    private static final float ARM_HEIGHT = -12.0F;
    private static final float HULL_SIDE = 21.5F;
    private static final float HULL_UNDER = -3.0F;
    private static final float BAY_SLIDE = 9.0F;


    private final @Nullable ModelPart door;
    private final @Nullable ModelPart headlamps;
    // Extension arms per side, by index from left_arm_0 / right_arm_0 up.
    private final List<ModelPart> leftArms = new ArrayList<>();
    private final List<ModelPart> rightArms = new ArrayList<>();
    private final @Nullable ModelPart leftEngine;
    private final @Nullable ModelPart rightEngine;
    // Per side, the hull arcs that slide out with the engines, and the bay parts.
    private final List<ModelPart> leftArc = new ArrayList<>();
    private final List<ModelPart> rightArc = new ArrayList<>();
    private final List<ModelPart> leftBay = new ArrayList<>();
    private final List<ModelPart> rightBay = new ArrayList<>();
    // Drones, which slide with the bay of their side.
    private final List<ModelPart> leftDrones = new ArrayList<>();
    private final List<ModelPart> rightDrones = new ArrayList<>();

    public JumperModel(ModelPart root, Function<Identifier, RenderType> accessor) {
        super(root, accessor);
        this.door = part(root, "cargo_door");
        this.headlamps = part(root, "headlamps");
        // Arms are paired by index, so each left_arm_i needs a matching right_arm_i; only the left
        // names end the scan, and the count stops at the first gap in the numbering.
        for (int i = 0; root.hasChild("left_arm_" + i); i++) {
            this.leftArms.add(root.getChild("left_arm_" + i));
            this.rightArms.add(root.getChild("right_arm_" + i));
        }
        this.leftEngine = part(root, "left_engine");
        this.rightEngine = part(root, "right_engine");
        // Numbered arc parts, then an optional "*_run" part that moves with them.
        for (int i = 0; root.hasChild("left_arc_" + i); i++) {
            this.leftArc.add(root.getChild("left_arc_" + i));
            this.rightArc.add(root.getChild("right_arc_" + i));
        }
        if (root.hasChild("left_arc_run")) {
            this.leftArc.add(root.getChild("left_arc_run"));
            this.rightArc.add(root.getChild("right_arc_run"));
        }
        // Numbered bay parts, then an optional "*_run" part that moves with them.
        for (int i = 0; root.hasChild("left_bay_" + i); i++) {
            this.leftBay.add(root.getChild("left_bay_" + i));
            this.rightBay.add(root.getChild("right_bay_" + i));
        }
        if (root.hasChild("left_bay_run")) {
            this.leftBay.add(root.getChild("left_bay_run"));
            this.rightBay.add(root.getChild("right_bay_run"));
        }
        for (int i = 0; root.hasChild("left_drone_" + i); i++) {
            this.leftDrones.add(root.getChild("left_drone_" + i));
            this.rightDrones.add(root.getChild("right_drone_" + i));
        }
    }

    /**
     * Smoothstep over a clamped 0..1 input, so phase ranges outside their window hold at 0 or 1
     * and ease in and out; 0.5 gives 0.5, 0.25 gives about 0.156.
     */
    private static float smooth(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    // Deployment phases of the pods fraction: lift over the first 35%, run across from 35% to 80%,
    // and tilt from 60% on.
    private static float lift(float pods) {
        return smooth(pods / 0.35F);
    }

    private static float run(float pods) {
        return smooth((pods - 0.35F) / 0.45F);
    }

    private static float rise(float pods) {
        return smooth((pods - 0.60F) / 0.40F);
    }

    // Offsets of the folded position from the deployed one, shrinking to zero as the pods deploy.
    private static float shiftSide(boolean left, float pods) {
        // At pods 0 the offset is the full 15.5 pixels inward (negative on the left, positive on
        // the right), and 0 once run finishes at pods 0.8.
        return (1.0F - run(pods)) * -15.5F * (left ? 1 : -1);
    }

    private static float shiftHeight(float pods) {
        // Folded parts sit 13 pixels lower in model y until the lift phase ends at pods 0.35.
        return (1.0F - lift(pods)) * 13.0F;
    }

    // The engine's tilt, mirrored per side.
    private static float lean(boolean left, float pods) {
        return rise(pods) * ENGINE_OUT * (left ? 1 : -1);
    }

    // Side and height of a point the given distance along the tilted engine, for a side and deployment.
    public static float[] engineBack(boolean left, float pods, float along) {
        // The point is measured from the engine origin along its tilted length, so the side term
        // uses sin and the height term subtracts cos; with no tilt it lies straight up by along
        // pixels.
        float tilt = lean(left, pods);
        return new float[] {ENGINE_SIDE * (left ? 1 : -1) + shiftSide(left, pods) + along * Mth.sin(tilt),
                ENGINE_HEIGHT + shiftHeight(pods) - along * Mth.cos(tilt)};
    }

    private static @Nullable ModelPart part(ModelPart root, String name) {
        return root.hasChild(name) ? root.getChild(name) : null;
    }

    @Override
    public void setupAnim(JumperRenderState state) {
        // The super call puts parts back to their baked pose before the += offsets below, so those
        // offsets apply once per frame and don't pile up.
        super.setupAnim(state);
        if (this.door != null) {
            // A hatch of 0 keeps the door shut and 1 lowers it fully; values outside that range go
            // past either end.
            this.door.xRot = Mth.lerp(state.hatch, DOOR_SHUT, DOOR_LOWERED);
        }
        slideOut(this.leftArc, this.leftEngine, true, state.pods);
        slideOut(this.rightArc, this.rightEngine, false, state.pods);
        // The drones are split between the sides, the left taking the odd one.
        slideBay(this.leftBay, this.leftDrones, true, state.bays, (state.drones + 1) / 2);
        slideBay(this.rightBay, this.rightDrones, false, state.bays, state.drones / 2);
        reach(this.leftArms, true, state.pods);
        reach(this.rightArms, false, state.pods);
        if (this.headlamps != null) {
            this.headlamps.visible = state.headlights;
        }
    }

    // Slides a bay and its drones out; the drones show only once the bay is nearly out.
    private static void slideBay(List<ModelPart> bay, List<ModelPart> drones, boolean left, float bays,
            int drone) {
        // At bays 0 the bay sits 9 pixels inward (negative x on the left), and the offset reaches
        // 0 when bays is 1.
        float shift = -(1.0F - smooth(bays)) * BAY_SLIDE * (left ? 1 : -1);
        for (ModelPart segment : bay) {
            segment.x += shift;
            // Hidden once nearly retracted.
            segment.visible = bays > 0.02F;
        }
        for (int i = 0; i < drones.size(); i++) {
            ModelPart twin = drones.get(i);
            twin.x += shift;
            // Only the first drone-count parts of a side show, and only once the bay is more than
            // 90% out.
            twin.visible = bays > 0.90F && i < drone;
        }
    }

    // Moves the arcs and engine from folded to deployed; an arc part shows only once it is clear of
    // the hull side and below the hull.
    private static void slideOut(List<ModelPart> arc, @Nullable ModelPart engine, boolean left, float pods) {
        float across = shiftSide(left, pods);
        float up = shiftHeight(pods);
        for (ModelPart segment : arc) {
            segment.x += across;
            segment.y += up;
            // Visibility is tested on the shifted position, so an arc part shows only after it has
            // moved clear of the hull side and below it.
            segment.visible = Math.abs(segment.x) >= HULL_SIDE && segment.y <= HULL_UNDER;
        }
        if (engine != null) {
            engine.x += across;
            engine.y += up;
            engine.zRot = lean(left, pods);
        }
    }

    // Turns and stretches each arm to span from where it leaves the hull to its mount.
    private static void reach(List<ModelPart> arms, boolean left, float pods) {
        float side = left ? 1.0F : -1.0F;
        // The arm spans from its point on the hull to the engine mount, which moves by the same
        // side and height shifts as the engine, so dx and dy shrink to the fixed offset between
        // these two points.
        float dx = (ARM_SIDE - ARM_LEAVES_SIDE) * side + shiftSide(left, pods);
        float dy = ARM_HEIGHT + shiftHeight(pods) - ARM_LEAVES_HEIGHT;
        for (ModelPart arm : arms) {
            // Arms show only once the run phase is 95% done, so they never show half-stretched
            // while the engine is still sliding out.
            arm.visible = run(pods) > 0.95F;
            // On the right the vector is negated so the mirrored arm still points from the hull to
            // its mount.
            arm.zRot = (float) (left ? Math.atan2(dy, dx) : Math.atan2(-dy, -dx));
            // The length scales xScale, which assumes the arm cube is one pixel long along x; the
            // 0.01 floor keeps the scale from reaching zero when the two ends meet.
            arm.xScale = (float) Math.max(0.01, Math.hypot(dx, dy));
        }
    }

    public static LayerDefinition createLayer() {
        return CubeModels.layer(MODEL, "main");
    }

    public static LayerDefinition createGlassLayer() {
        return CubeModels.layer(MODEL, "glass");
    }

    public static LayerDefinition createGlowLayer() {
        return CubeModels.layer(MODEL, "glow");
    }
}
