package com.valsalor.sgcraft.mod.entity;

import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.MalpItem;
import com.valsalor.sgcraft.mod.item.MalpTabletItem;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpConfigurator;
import com.valsalor.sgcraft.mod.malp.MalpMenu;
import com.valsalor.sgcraft.mod.malp.MalpOptions;
import com.valsalor.sgcraft.mod.malp.MalpRegistry;
import com.valsalor.sgcraft.mod.malp.MalpSettings;
import com.valsalor.sgcraft.mod.view.RemoteViewSource;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The MALP: a drivable probe that serves as a remote view source.
 * <p>
 * The body runs its own simple vehicle physics on the server. The surveillance
 * mast has synced look angles the driver moves, a toggle lamp, and the probe
 * carries a battery that pays for driving when power is required.
 */
public final class MalpEntity extends VehicleEntity implements RemoteViewSource {

    /**
     * Mast limits in degrees; aim() clamps the synced yaw to plus or minus 120 and the pitch to
     * plus or minus 45, so the view never turns past the sides.
     */
    public static final float MAX_PAN = 120F;
    public static final float MAX_TILT = 45F;
    /** Blocks per tick at full throttle. */
    private static final double SPEED = 0.15;
    /** Degrees per tick the body turns at full lateral input. */
    private static final float TURN_SPEED = 4F;
    /** A drive command lapses this many ticks after the last one, releasing the keys safely. */
    private static final int DRIVE_TICKS = 4;
    /** The registry record also refreshes this often, besides on chunk crossings. */
    private static final int RECORD_TICKS = 20;
    /**
     * Camera offset from the body's origin: 1.15625 blocks up and 0.15625 blocks ahead along the
     * body's yaw, read by viewPosition().
     */
    private static final double CAMERA_HEIGHT = 1.15625;
    private static final double CAMERA_FORWARD = 0.15625;

    private static final EntityDataAccessor<Float> MAST_YAW = SynchedEntityData.defineId(MalpEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MAST_PITCH = SynchedEntityData.defineId(MalpEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> LAMP = SynchedEntityData.defineId(MalpEntity.class, EntityDataSerializers.BOOLEAN);
    /** Synced "has power" flag, since the client doesn't see the battery's energy. */
    private static final EntityDataAccessor<Boolean> POWERED =
        SynchedEntityData.defineId(MalpEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * One slot that takes only batteries, one at a time, so energy() and drain() always read a
     * single stack.
     */
    private final SimpleContainer batterySlot = new SimpleContainer(1) {
        @Override public boolean canPlaceItem(int slot, ItemStack stack) {
            return stack.is(SGItems.BATTERY);
        }
        @Override public int getMaxStackSize() {
            return 1;
        }
    };

    private @Nullable GlobalPos console;
    private @Nullable UUID owner;
    public static final int MAX_NAME = 32;
    private MalpOptions options = MalpOptions.DEFAULTS;

    // Driving, server-side only: a lapsing command rather than a held key, so a
    // desync can never wedge the probe running forever.
    private float driveForward;
    private float driveTurn;
    /**
     * Long.MIN_VALUE means no command: driving() compares game time against it, and that test can
     * only be true after drive() sets a real deadline.
     */
    private long driveUntil = Long.MIN_VALUE;
    /** Last chunk written to the registry, remembered so crossings trigger a write (server-only). */
    private @Nullable ChunkPos recordedChunk;

    // Wheel rotation, client-side only: spins with the body's measured motion.
    private float leftWheels;
    private float rightWheels;
    private float leftWheelsO;
    private float rightWheelsO;

    /**
     * Mast angles from the previous tick, saved before super.tick() so the partial-tick lerp runs
     * from last tick to this one.
     */
    private float mastYawO;
    private float mastPitchO;

    public MalpEntity(EntityType<? extends MalpEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MAST_YAW, 0F);
        builder.define(MAST_PITCH, 0F);
        builder.define(LAMP, false);
        builder.define(POWERED, false);
    }

    /** Interpolates client-side movement over three ticks. */
    @Override
    protected InterpolationHandler createInterpolationHandler() {
        return LinearInterpolationHandler.create(this, 3);
    }

    // -------------------------------------------------------------------------
    // Battery and power

    public ItemStack battery() {
        return batterySlot.getItem(0);
    }

    public void setBattery(ItemStack battery) {
        // Stores a copy holding at most one item; an empty stack stays empty rather than gaining a
        // count of one.
        batterySlot.setItem(0, battery.copyWithCount(battery.isEmpty() ? 0 : 1));
    }

    public SimpleContainer batterySlot() {
        return batterySlot;
    }

    public double energy() {
        return battery().isEmpty() ? 0 : BatteryItem.energy(battery());
    }

    /**
     * Draws up to {@code amount} from the battery and reports what was drawn.
     * Draws nothing when the options don't require power.
     */
    public double drain(double amount) {
        // With power not required nothing is drawn, so payForDriving and other callers never empty
        // the battery in that mode.
        if (!options.powerRequired()) {
            return 0;
        }
        double used = BatteryItem.extract(battery(), amount, false);
        // Marks the slot dirty only when energy actually left the battery.
        if (used > 0) {
            batterySlot.setChanged();
        }
        return used;
    }

    public boolean hasPower() {
        // Battery energy only matters when the options require power; otherwise the probe always
        // counts as powered.
        return !options.powerRequired() || energy() > 0;
    }

    /** Whether the probe has power, as the client can see it. */
    public boolean powered() {
        return entityData.get(POWERED);
    }

    // -------------------------------------------------------------------------
    // Configuration

    public MalpOptions options() {
        return options;
    }

    public void setOptions(MalpOptions options) {
        this.options = options;
        // POWERED is synced data the server owns, so only the server writes it; record() makes no
        // change on the client either.
        if (!level().isClientSide()) {
            entityData.set(POWERED, hasPower());
        }
        record();
    }

    /** The owning player, if any. */
    public @Nullable UUID owner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        record();
    }

    /** The linked console's position, if any. */
    public @Nullable GlobalPos console() {
        return console;
    }

    public void setConsole(@Nullable GlobalPos console) {
        this.console = console;
        record();
    }

    // -------------------------------------------------------------------------
    // Naming: the custom name, mirrored into the server registry.

    public String displayName() {
        Component name = getCustomName();
        return name != null ? name.getString() : defaultName(getUUID());
    }

    /** Renames the probe, trimmed and capped at {@link #MAX_NAME}; a blank name clears it. Keeps the server registry in step. */
    public void rename(String name) {
        var trimmed = name.strip();
        // Example: "  Scout  " becomes "Scout"; a name longer than 32 characters keeps its first
        // 32; blank or whitespace-only clears the custom name.
        setCustomName(trimmed.isEmpty() ? null : Component.literal(trimmed.length() > MAX_NAME ? trimmed.substring(0, MAX_NAME) : trimmed));
        record();
    }

    /** Fallback name built from the first four characters of the UUID: stable while unnamed. */
    public static String defaultName(UUID id) {
        // Example: a UUID beginning "3fa85f64-..." gives "MALP 3FA8". Locale.ROOT keeps the
        // upper-casing the same on every system locale.
        return "MALP " + id.toString().substring(0, 4).toUpperCase(Locale.ROOT);
    }

    // -------------------------------------------------------------------------
    // The mast

    public float mastYaw() {
        return entityData.get(MAST_YAW);
    }

    public float mastPitch() {
        return entityData.get(MAST_PITCH);
    }

    public float mastYaw(float partialTick) {
        return Mth.lerp(partialTick, mastYawO, mastYaw());
    }

    public float mastPitch(float partialTick) {
        return Mth.lerp(partialTick, mastPitchO, mastPitch());
    }

    /** Moves the mast by the given deltas, clamped to its limits. */
    public void aim(float pan, float tilt) {
        // The deltas add to the current angle and the result is clamped, so repeated input stops
        // at the limit rather than wrapping round.
        entityData.set(MAST_YAW, Mth.clamp(mastYaw() + pan, -MAX_PAN, MAX_PAN));
        entityData.set(MAST_PITCH, Mth.clamp(mastPitch() + tilt, -MAX_TILT, MAX_TILT));
    }

    /** Re-centres the mast: levelled with the body, facing forwards. */
    public void centerMast() {
        entityData.set(MAST_YAW, 0F);
        entityData.set(MAST_PITCH, 0F);
    }

    public boolean lamp() {
        return entityData.get(LAMP);
    }

    public void setLamp(boolean lamp) {
        entityData.set(LAMP, lamp);
    }

    // -------------------------------------------------------------------------
    // Driving

    /** Sets a drive command that lapses after {@link #DRIVE_TICKS} unless renewed. */
    public void drive(float forward, float turn) {
        driveForward = Mth.clamp(forward, -1F, 1F);
        driveTurn = Mth.clamp(turn, -1F, 1F);
        // Each call pushes the deadline to now plus 4 ticks; if commands stop coming, driving()
        // turns false on its own.
        driveUntil = level().getGameTime() + DRIVE_TICKS;
    }

    public void stop() {
        driveUntil = Long.MIN_VALUE;
    }

    private boolean driving() {
        // Driving needs both a live command and power, so a flat battery stops the probe even
        // while commands keep arriving.
        return level().getGameTime() <= driveUntil && hasPower();
    }

    /** Interpolated wheel rotation in radians, for the model's pose. */
    public float wheels(boolean left, float partialTick) {
        return left
            ? Mth.lerp(partialTick, leftWheelsO, leftWheels)
            : Mth.lerp(partialTick, rightWheelsO, rightWheels);
    }

    // -------------------------------------------------------------------------

    @Override
    public void tick() {
        // The hurt and damage counters are run down here because this tick override handles them
        // itself, one per tick.
        if (getHurtTime() > 0) {
            setHurtTime(getHurtTime() - 1);
        }
        if (getDamage() > 0) {
            setDamage(getDamage() - 1);
        }

        // Must run before super.tick() and before any change to the mast, or the interpolation
        // would start from the new value.
        mastYawO = mastYaw();
        mastPitchO = mastPitch();

        super.tick();

        if (!level().isClientSide()) {
            serverTick();
        } else {
            turnWheels();
        }
    }

    private void serverTick() {
        entityData.set(POWERED, hasPower());
        boolean driving = driving();
        if (driving) {
            // Yaw turns up to 4 degrees per tick at full lateral input and only while driving, so
            // a coasting probe keeps its heading.
            setYRot(getYRot() + driveTurn * TURN_SPEED);
        }

        // Gravity, then either the drive command or coasting friction, then water drag.
        applyGravity();
        var motion = getDeltaMovement();
        if (driving && driveForward != 0) {
            // Horizontal motion is replaced by the commanded speed, up to 0.15 blocks per tick,
            // while vertical motion keeps gravity and falling.
            var ahead = Vec3.directionFromRotation(0F, getYRot()).scale(driveForward * SPEED);
            motion = new Vec3(ahead.x, motion.y, ahead.z);
        } else {
            // Coasting: strong friction on the ground, light friction in the air.
            motion = motion.multiply(onGround() ? 0.5 : 0.9, 1, onGround() ? 0.5 : 0.9);
        }
        if (isInWater()) {
            // Water drag comes on top of the drive or coast step, so a driving probe in water
            // moves at half its commanded speed.
            motion = motion.multiply(0.5, 0.6, 0.5);
        }
        setDeltaMovement(motion);

        // The start position is taken before move() so the charge is for the distance really
        // covered after collisions, not the distance asked for.
        var before = position();
        move(MoverType.SELF, getDeltaMovement());
        applyEffectsFromBlocks();
        if (onGround()) {
            // Vertical motion is cleared on landing so gravity doesn't build up speed while the
            // probe sits on the ground.
            setDeltaMovement(getDeltaMovement().multiply(1, 0, 1));
        }

        if (driving) {
            payForDriving(before);
        }

        // Refresh the registry periodically and whenever the probe crosses a chunk.
        if (tickCount % RECORD_TICKS == 0 || !chunkPosition().equals(recordedChunk)) {
            recordedChunk = chunkPosition();
            record();
        }
    }

    /** Drains the battery by the horizontal distance actually moved. */
    private void payForDriving(Vec3 before) {
        if (!options.powerRequired()) {
            return;
        }
        // A probe blocked by a wall moves zero blocks and pays nothing; vertical movement such as
        // falling is never charged.
        double moved = position().subtract(before).horizontalDistance();
        if (moved <= 0) {
            return;
        }
        drain(moved * MalpSettings.current().driveDrain());
    }

    /** Wheel rotation from the body's measured motion: forward rolling plus turning in place. */
    private void turnWheels() {
        leftWheelsO = leftWheels;
        rightWheelsO = rightWheels;
        Vec3 moved = new Vec3(getX() - xo, 0, getZ() - zo);
        double ahead = moved.dot(Vec3.directionFromRotation(0F, getYRot()));
        // wrapDegrees keeps the turn in the range -180 to 180, so crossing the 180/-180 seam
        // doesn't spin the wheels a full circle backwards.
        float turned = Mth.wrapDegrees(getYRot() - yRotO) * Mth.DEG_TO_RAD;
        float radius = 0.25F;
        // Wheel radius of 0.25 blocks: moving 0.15 blocks forward rolls both sides by 0.6 radians.
        float roll = (float) (ahead / radius);
        // Turning on the spot spins the two sides in opposite directions; the 0.5 factor is half
        // the track width.
        float twist = turned * 0.5F / radius;
        leftWheels += roll + twist;
        rightWheels += roll - twist;
    }

    /** Mirrors this probe's state into the server registry. */
    public void record() {
        // Skipped on the client and once the probe is removed, so a removed probe is not written
        // back into the registry after it has left it.
        if (level() instanceof ServerLevel level && !isRemoved()) {
            MalpRegistry.get(level.getServer()).update(this);
        }
    }

    @Override
    public void onRemoval(RemovalReason reason) {
        super.onRemoval(reason);
        if (level() instanceof ServerLevel level) {
            // Only destroying removals drop the registry entry; unloading keeps it so the probe
            // can still be found where it was last seen.
            if (reason.shouldDestroy()) {
                MalpRegistry.get(level.getServer()).remove(getUUID());
            } else if (reason == RemovalReason.UNLOADED_TO_CHUNK || reason == RemovalReason.UNLOADED_WITH_PLAYER) {
                // Last known world position, kept until final removal.
                MalpRegistry.get(level.getServer()).update(this);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Collision: it is a small body, and an impassable one.

    @Override
    public float maxUpStep() {
        return 1F;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity entity) {
        return true;
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    // -------------------------------------------------------------------------
    // Interaction: the name tag renames, the configurator configures, the tablet
    // pairs, shift + right click with an empty hand picks up, and an empty hand
    // or a battery opens the probe's menu.

    // Pickable while not removed, and the name always shows.
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean shouldShowName() {
        return true;
    }

    @Override
    protected Component getTypeName() {
        return Component.literal(defaultName(getUUID()));
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        ItemStack held = player.getItemInHand(hand);
        // Only a name tag that has a name acts here; an unnamed tag falls through to the other
        // item checks.
        if (held.is(Items.NAME_TAG) && held.has(DataComponents.CUSTOM_NAME)) {
            // Only players allowed to handle the probe may rename it.
            if (player instanceof ServerPlayer sp && !MalpConfigurator.mayHandle(player, this)) {
                MalpConfigurator.refuseHandling(sp);
            } else if (!level().isClientSide()) {
                setCustomName(held.get(DataComponents.CUSTOM_NAME));
                held.consume(1, player);
                record();
            }
            return InteractionResult.SUCCESS;
        }
        if (held.is(SGItems.CONFIGURATOR)) {
            if (player instanceof ServerPlayer sp) {
                MalpConfigurator.open(sp, this);
            }
            return InteractionResult.SUCCESS;
        }
        if (held.is(SGItems.MALP_TABLET) && player.isSecondaryUseActive()) {
            // Shift + right click pairs the tablet with this probe.
            if (player instanceof ServerPlayer sp) {
                MalpTabletItem.pairOnUse(sp, held, this);
            }
            return InteractionResult.SUCCESS;
        }

        boolean battery = held.is(SGItems.BATTERY);
        // Main hand only, so a single click isn't handled twice, once per hand.
        if ((held.isEmpty() || battery) && hand == InteractionHand.MAIN_HAND) {
            if (player instanceof ServerPlayer sp) {
                if (!MalpConfigurator.mayHandle(player, this)) {
                    // Without permission, not even the battery slot opens.
                    MalpConfigurator.refuseHandling(sp);
                } else if (!battery && player.isSecondaryUseActive()) {
                    pickUp(sp);
                } else {
                    sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new MalpMenu(id, inv, this), Component.literal(displayName())));
                }
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Shift + right click: back into the item, into the inventory or dropped when it is full. */
    private void pickUp(ServerPlayer player) {
        // The item is built before discard() so it holds the probe's current state.
        ItemStack probe = MalpItem.of(this);
        if (!player.getInventory().add(probe)) {
            spawnAtLocation(player.level(), probe);
        }
        discard();
    }

    @Override
    protected void destroy(ServerLevel level, DamageSource source) {
        kill(level);
        if (level.getGameRules().get(GameRules.ENTITY_DROPS)) {
            // The battery drops as a separate stack and the slot is then emptied, so it can't be
            // dropped or saved a second time.
            spawnAtLocation(level, MalpItem.withoutBattery(this));
            if (!battery().isEmpty()) {
                spawnAtLocation(level, battery().copy());
                setBattery(ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected Item getDropItem() {
        return SGItems.MALP;
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(SGItems.MALP);
    }

    // -------------------------------------------------------------------------
    // View source

    @Override
    public Vec3 viewPosition() {
        var ahead = Vec3.directionFromRotation(0F, getYRot()).scale(CAMERA_FORWARD);
        return position().add(ahead.x, CAMERA_HEIGHT, ahead.z);
    }

    @Override
    public float viewYaw() {
        return Mth.wrapDegrees(getYRot() + mastYaw());
    }

    @Override
    public float viewPitch() {
        return mastPitch();
    }

    @Override
    public boolean viewLamp() {
        // The lamp lights the view only when the probe has power, using the synced flag so the
        // client gets the same answer.
        return lamp() && powered();
    }

    // -------------------------------------------------------------------------
    // Persistence: battery, console, owner, options, lamp and mast angles.

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Every key is optional, and missing keys fall back to the defaults, so older saves
        // without a field still load.
        setBattery(input.read("battery", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        console = input.read("console", GlobalPos.CODEC).orElse(null);
        owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        options = input.read("options", MalpOptions.CODEC).orElse(MalpOptions.DEFAULTS);
        entityData.set(LAMP, input.getBooleanOr("lamp", false));
        entityData.set(MAST_YAW, input.getFloatOr("mast_yaw", 0F));
        entityData.set(MAST_PITCH, input.getFloatOr("mast_pitch", 0F));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Empty battery, console and owner are left out; on load the missing keys read back as
        // empty or null.
        if (!battery().isEmpty()) {
            output.store("battery", ItemStack.CODEC, battery());
        }
        if (console != null) {
            output.store("console", GlobalPos.CODEC, console);
        }
        if (owner != null) {
            output.store("owner", UUIDUtil.CODEC, owner);
        }
        output.store("options", MalpOptions.CODEC, options);
        output.putBoolean("lamp", lamp());
        output.putFloat("mast_yaw", mastYaw());
        output.putFloat("mast_pitch", mastPitch());
    }
}
