package com.valsalor.sgcraft.mod.client.malp;

import com.valsalor.sgcraft.mod.malp.MalpPayloads.Use;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Pose;

/**
 * How a player stands at a MALP console or with a MALP tablet: looking down, with both arms held
 * out in front.
 */
public final class MalpConsolePose {
    private static final float TABLET_TILT = 40F;
    private static final float COMPUTER_TILT = 5F;
    private static final float CONSOLE_REACH = -1.1F;
    private static final float TABLET_REACH = -0.95F;
    private static final float CONSOLE_IN = 0.2F;
    private static final float TABLET_IN = 0.45F;

    private MalpConsolePose() {
    }

    public static void extract(final AvatarRenderState state) {
        final Use use = use(state);
        if (use == Use.NONE) {
            return;
        }

        // Turn the body to where the head looks, and tilt the head down.
        state.bodyRot += state.yRot;
        // The body now carries the head's turn, so zero keeps the head facing the body.
        state.yRot = 0;
        // Positive xRot tilts the head down: steeply for a tablet, slightly at a console.
        state.xRot = use == Use.TABLET ? TABLET_TILT : COMPUTER_TILT;

        // No item pose on either arm; arms() sets them.
        state.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        state.rightArmPose = HumanoidModel.ArmPose.EMPTY;
    }

    public static void arms(final PlayerModel model, final AvatarRenderState state) {
        final Use use = use(state);
        if (use == Use.NONE) {
            return;
        }
        final float reach = use == Use.TABLET ? TABLET_REACH : CONSOLE_REACH;
        final float in = use == Use.TABLET ? TABLET_IN : CONSOLE_IN;
        // Negative xRot swings both arms forward; opposite yRot signs turn them in toward each
        // other.
        model.rightArm.xRot = reach;
        model.rightArm.yRot = -in;
        model.rightArm.zRot = 0;
        model.leftArm.xRot = reach;
        model.leftArm.yRot = in;
        model.leftArm.zRot = 0;
    }

    private static Use use(final AvatarRenderState state) {
        // Swimming, sleeping, gliding and other poses never get the console pose.
        return (state.pose == Pose.STANDING || state.pose == Pose.CROUCHING)
                ? MalpConsoleUsers.use(state.id) : Use.NONE;
    }
}
