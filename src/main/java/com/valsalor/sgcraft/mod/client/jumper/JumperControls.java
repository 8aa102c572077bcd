package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.client.ClientPlatform;
import com.valsalor.sgcraft.mod.entity.JumperHull;
import com.valsalor.sgcraft.mod.entity.JumperInput;
import com.valsalor.sgcraft.mod.entity.JumperPayloads;
import com.valsalor.sgcraft.mod.entity.JumperShelter;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client-side jumper input: the pilot's keys sent to the server, the camera
 * while riding and after leaving, and the widened seated field of view.
 */
public final class JumperControls {
    /** Ticks after leaving the seat before the camera returns to first person. */
    private static final int AWAY_TICKS = 10;
    /** The same delay when the last ridden jumper is gone or in another level. */
    private static final int GONE_TICKS = 200;
    /** How far below the roof a player's feet may be and still be set on top of it. */
    private static final double ROOF_SINK = 0.7;
    /** The longest a player is held in place while their chunk isn't loaded. */
    private static final int HOLD_TICKS = 200;
    /** The field of view while seated in third person. */
    private static final float WIDE_FOV = 100F;
    /** Per-tick step of the blend toward and away from the widened view. */
    private static final float WIDEN_STEP = 0.1F;

    /**
     * The last pod state sent to the server, so a Pods payload goes out only on change.
     */
    private static boolean podsWanted;
    /** The id of the jumper {@link #podsWanted} belongs to. */
    private static int flown = -1;
    /** The target last shared with the server, so sends mean changes. */
    private static int sharedTarget = -1;
    /** Yaw offset, in degrees, below which the mouse doesn't steer. */
    private static final float STEER_DEAD = 3F;
    /** Yaw offset at which steering is at full rate. */
    private static final float STEER_FULL = 45F;
    private static final float PITCH_DEAD = 5F;
    private static final float PITCH_FULL = 35F;

    /** Whether the player rode a jumper and the camera hasn't been reset since. */
    private static boolean rode;
    /** Ticks since the player left the seat. */
    private static int awayTicks;
    /** The last jumper ridden. */
    private static @Nullable PuddleJumperEntity lastRidden;
    /** The camera type last used while seated, restored on the next mount. */
    private static @Nullable CameraType seatedView;
    /** Where the player is held after leaving the seat until their chunk has loaded. */
    private static @Nullable Vec3 heldAt;
    private static int heldTicks;
    /** Previous and current blend toward the widened field of view. */
    private static float wideO;
    private static float wide;

    private JumperControls() {}

    /** The field of view, widened while seated in third person. */
    public static float fov(final float unwide, final float partialTicks) {
        // Blends by the eased amount toward WIDE_FOV, but never narrows a view already wider than
        // that.
        return Mth.lerp(Mth.lerp(partialTicks, wideO, wide), unwide, Math.max(unwide, WIDE_FOV));
    }

    public static void tickClient(final Minecraft minecraft) {
        final LocalPlayer player = minecraft.player;
        final boolean seated = player != null && player.getVehicle() instanceof PuddleJumperEntity;
        wideO = wide;
        // At 0.1 a tick, the full blend in either direction takes 10 ticks.
        wide = Mth.approach(wide, seated && !minecraft.options.getCameraType().isFirstPerson() ? 1F : 0F, WIDEN_STEP);
        if (player != null && player.getVehicle() instanceof PuddleJumperEntity jumper) {
            // Restore the seated camera type on mounting, and remember it while riding.
            if (!rode && seatedView != null) {
                minecraft.options.setCameraType(seatedView);
            }
            seatedView = minecraft.options.getCameraType();
            while (JumperKeys.COMPUTER.consumeClick()) {
                ClientPlatform.get().sendToServer(new JumperPayloads.Computer());
            }
            weapons(player, jumper);
            rode = true;
            lastRidden = jumper;
            awayTicks = 0;
            heldAt = null;
            // Seated: the hold, roof and camera-reset steps below are for players out of the seat.
            return;
        }
        // Just out of the seat in an unloaded chunk: keep the player in place.
        if (player != null && hold(player)) {
            return;
        }
        if (player != null && !player.isSpectator() && !player.getAbilities().flying) {
            standOnRoof(player);
        }
        final PuddleJumperEntity left = lastRidden;
        final boolean gone = left == null || left.isRemoved()
                || player == null || left.level() != player.level();
        // Return to first person a while after leaving the seat.
        if (rode && ++awayTicks >= (gone ? GONE_TICKS : AWAY_TICKS)) {
            rode = false;
            lastRidden = null;
            if (!minecraft.options.getCameraType().isFirstPerson()) {
                minecraft.options.setCameraType(CameraType.FIRST_PERSON);
            }
        }
    }

    private static boolean hold(final LocalPlayer player) {
        final boolean arrived = player.level().hasChunk(
                SectionPos.blockToSectionCoord(player.getX()),
                SectionPos.blockToSectionCoord(player.getZ()));
        if (heldAt == null) {
            // Only starts on the first tick out of the seat, and only when the chunk is missing.
            if (!rode || awayTicks > 0 || arrived) {
                return false;
            }
            heldAt = player.position();
            heldTicks = 0;
        }
        // Ends as soon as the chunk loads, or after HOLD_TICKS ticks so a chunk that never loads
        // can't trap the player.
        if (arrived || ++heldTicks > HOLD_TICKS) {
            heldAt = null;
            return false;
        }
        player.setPos(heldAt);
        player.setDeltaMovement(Vec3.ZERO);
        // Clears fall distance built up while held so release doesn't cause fall damage.
        player.resetFallDistance();
        return true;
    }

    /**
     * Sets a player standing on the roof of a nearby rising jumper when their
     * feet are just under it and within its footprint.
     */
    private static void standOnRoof(final LocalPlayer player) {
        for (final PuddleJumperEntity jumper : JumperShelter.near(
                player.level(), player.position(), 1.0d)) {
            final double roof = jumper.getY() + 2.5d;
            final double feet = player.getY();
            // Only feet within ROOF_SINK under the roof, 2.5 above the origin, and only while the
            // jumper is climbing, when y is above yo.
            if (feet >= roof || feet < roof - ROOF_SINK || jumper.getY() <= jumper.yo) {
                continue;
            }
            // The footprint in the jumper's own frame.
            final Vec3 local = JumperHull.toLocal(
                    player.position().subtract(jumper.position()), jumper.getYRot());
            // Footprint is 2.75 wide on local x and 7 long on local z, measured from the center.
            if (Math.abs(local.x) >= 2.75d / 2 || Math.abs(local.z) >= 7.0d / 2) {
                continue;
            }
            // Not for a player whose head is inside the jumper.
            if (jumper.inside(player.getEyePosition())) {
                continue;
            }
            player.setPos(player.getX(), roof, player.getZ());
            // Upward velocity is kept and downward is dropped, so the rising roof carries the
            // player.
            player.setDeltaMovement(player.getDeltaMovement().x,
                    Math.max(0d, player.getDeltaMovement().y),
                    player.getDeltaMovement().z);
            player.setOnGround(true);
            player.resetFallDistance();
            return;
        }
    }

    /**
     * Arm/disarm, the target key and fire, handled only for the jumper's
     * weapons operator.
     */
    private static void weapons(final LocalPlayer player, final PuddleJumperEntity jumper) {
        if (jumper.weaponsOperator() != player) {
            JumperTargets.clear();
            // Forces the target to be sent again once this player operates the weapons,
            // and swallows the presses so they don't pile up until then.
            sharedTarget = Integer.MIN_VALUE;
            for (final KeyMapping key : new KeyMapping[] {
                    JumperKeys.ARM, JumperKeys.FRIENDLY_FIRE, JumperKeys.TARGET, JumperKeys.FIRE}) {
                while (key.consumeClick()) {
                    JumperTargets.clear();
                }
            }
            return;
        }
        if (jumper.armed()) {
            JumperTargets.tick(player, jumper);
        }
        else {
            // No lock survives disarming.
            JumperTargets.clear();
        }
        while (JumperKeys.ARM.consumeClick()) {
            ClientPlatform.get().sendToServer(
                    new JumperPayloads.Press(PuddleJumperEntity.Button.WEAPONS));
        }
        while (JumperKeys.FRIENDLY_FIRE.consumeClick()) {
            ClientPlatform.get().sendToServer(
                    new JumperPayloads.Press(PuddleJumperEntity.Button.FRIENDLY_FIRE));
        }
        while (JumperKeys.TARGET.consumeClick()) {
            // Targets can only be cycled while armed.
            if (jumper.armed()) {
                JumperTargets.cycle(player, jumper);
            }
        }
        while (JumperKeys.FIRE.consumeClick()) {
            final Entity locked = JumperTargets.locked(jumper);
            ClientPlatform.get().sendToServer(
                    new JumperPayloads.Fire(locked == null ? -1 : locked.getId()));
        }
        // Tell the server whenever the locked target changes.
        final Entity locked = JumperTargets.locked(jumper);
        final int shared = locked == null ? -1 : locked.getId();
        // A change to -1 is sent too, telling the server the lock is gone.
        if (shared != sharedTarget) {
            sharedTarget = shared;
            ClientPlatform.get().sendToServer(new JumperPayloads.Target(shared));
        }
    }

    /** Whether the local viewer is riding the given ship or standing inside it. */
    public static boolean viewerInside(final PuddleJumperEntity jumper) {
        final LocalPlayer player = Minecraft.getInstance().player;
        return player != null && (player.getVehicle() == jumper || jumper.inside(player.getEyePosition()));
    }

    /** Everything a rider holds this tick, steering axes included. */
    public static JumperInput input(final PuddleJumperEntity jumper, final Entity pilot) {
        if (pilot instanceof LocalPlayer player) {
            final Input keys = player.input.keyPresses;
            final boolean turbo = keys.sprint() && keys.forward();
            // A different jumper: make sure the current pod state gets sent.
            if (jumper.getId() != flown) {
                flown = jumper.getId();
                // Set to the opposite of turbo so the check below always sends once for a newly
                // flown jumper.
                podsWanted = !turbo;
            }
            if (turbo != podsWanted) {
                podsWanted = turbo;
                ClientPlatform.get().sendToServer(new JumperPayloads.Pods(turbo));
            }
            while (JumperKeys.HEADLIGHTS.consumeClick()) {
                ClientPlatform.get().sendToServer(
                        new JumperPayloads.Press(PuddleJumperEntity.Button.HEADLIGHTS));
            }
            while (JumperKeys.POWER.consumeClick()) {
                ClientPlatform.get().sendToServer(
                        new JumperPayloads.Press(PuddleJumperEntity.Button.POWER));
            }
            while (JumperKeys.PODS.consumeClick()) {
                ClientPlatform.get().sendToServer(
                        new JumperPayloads.Press(PuddleJumperEntity.Button.PODS));
            }
            while (JumperKeys.DOOR.consumeClick()) {
                ClientPlatform.get().sendToServer(
                        new JumperPayloads.Press(PuddleJumperEntity.Button.DOOR));
            }
            while (JumperKeys.SHIELD.consumeClick()) {
                ClientPlatform.get().sendToServer(
                        new JumperPayloads.Press(PuddleJumperEntity.Button.SHIELD));
            }
            while (JumperKeys.CLOAK.consumeClick()) {
                ClientPlatform.get().sendToServer(
                        new JumperPayloads.Press(PuddleJumperEntity.Button.CLOAK));
            }
            // While the use key is held with no screen open, the look direction
            // steers: yaw offset from the hull turns, pitch climbs or dives.
            float steerYaw = 0f;
            float steerPitch = 0f;
            if (Minecraft.getInstance().options.keyUse.isDown()
                    && Minecraft.getInstance().gui.screen() == null) {
                // Wrapped to -180..180 so the offset takes the short way round.
                final float offLook = Mth.wrapDegrees(player.getYRot() - jumper.getYRot());
                steerYaw = axis(-offLook, STEER_DEAD, STEER_FULL);
                // Looking down gives negative pitch input.
                steerPitch = axis(-player.getXRot(), PITCH_DEAD, PITCH_FULL);
            }
            return new JumperInput(keys.forward(), keys.backward(),
                    keys.left(), keys.right(), keys.jump(),
                    JumperKeys.DESCEND.isDown(), turbo,
                    steerYaw, steerPitch);
        }
        return JumperInput.NONE;
    }

    /** -1..1 to reach {@code full} degrees of offset, zero inside {@code dead}. */
    private static float axis(final float degrees, final float dead, final float full) {
        final float beyond = Math.abs(degrees) - dead;
        // Linear between dead and full; with STEER 3..45, an offset of 24 gives 0.5, and past 45
        // it gives 1.
        return beyond <= 0f ? 0f : Math.copySign(Math.min(1f, beyond / (full - dead)), degrees);
    }
}
