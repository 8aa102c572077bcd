package com.valsalor.sgcraft.mod.entity;

import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGClock;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.entity.DialingComputerBlockEntity;
import com.valsalor.sgcraft.mod.computer.ComputerDialMode;
import com.valsalor.sgcraft.mod.computer.ComputerPayloads;
import com.valsalor.sgcraft.mod.computer.DialerRef;
import com.valsalor.sgcraft.mod.computer.DialingComputers;
import com.valsalor.sgcraft.mod.computer.DialingTerminal;
import com.valsalor.sgcraft.mod.computer.GateLinks;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.sound.SGSounds;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.PositionAndRotation;
import net.minecraft.core.SectionPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.InterpolationTracker;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PositionPath;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A flyable puddle jumper: seats for its crew, an onboard dialing computer, drone bays, a shield and a cloak.
 */
public final class PuddleJumperEntity extends VehicleEntity {

    /** Keeps the far side of a connected gate loaded while the jumper approaches it. */
    public static final TicketType FAR_SIDE = new TicketType(40L, 2);

    public static final float WIDTH = 2.75F;
    public static final float HEIGHT = 2.5F;          // top of the dome
    public static final double LENGTH = 7.0;

    private static final double END_OFFSET = 2.125;   // blocks from centre to the tail end
    private static final double NOSE_WIDTH = 2.4;
    private static final double NOSE_HEIGHT = 2.1;

    private static final float IDLE_THRUST = 0.12F;   // exhaust while the pods are out and nothing moves
    private static final double FLARE = 12.0;         // exhaust gained per unit of acceleration
    private static final float SPOOL_UP = 0.06F;      // exhaust per tick spooled up
    private static final float SPOOL_DOWN = 0.025F;   // and per tick spooled down, slower to cool
    private static final double TOP_SPEED = 0.55;
    private static final double TURBO_SPEED = 2.0;
    private static final double REVERSE_SPEED = 0.2;
    private static final double ACCELERATION = 0.01;
    private static final double TURBO_ACCELERATION = 0.025;
    private static final double COAST = 0.007;
    private static final double BRAKE = 0.025;
    /** How much sideways slide survives each tick. */
    private static final double DRIFT = 0.85;
    private static final double CLIMB_SPEED = 0.3;
    private static final double CLIMB_ACCELERATION = 0.015;
    private static final double CLIMB_COAST = 0.02;
    private static final float TURN = 0.6F;
    /** Released, the spin bleeds off by this factor a tick. */
    private static final float TURN_DRAG = 0.8F;
    private static final int LINK_TICKS = 20;
    private static final double SEAT_AIM = 25.0;      // degrees of the cone a seat is aimed at within
    private static final float TOUGHNESS = 5.0F;      // incoming damage is divided by this
    private static final float BANK = 3.0F;
    private static final float MAX_BANK = 12.0F;
    private static final float TILT = 25.0F;
    private static final float MAX_TILT = 8.0F;
    /** Horizontal blocks per tick at which the tilt applies in full. */
    private static final double TILT_SPEED = 0.2;
    /** The share of the way to the wanted bank and tilt closed each tick. */
    private static final float EASE = 0.25F;
    private static final float PODS_TICKS = 20.0F;
    private static final float HATCH_TICKS = 20.0F;
    private static final double STILL = 0.002;
    private static final float STILL_TURN = 0.05F;
    private static final int STILL_TICKS = 5;
    private static final double BUTTON_AIM = 9.0;     // degrees of the cone a button is aimed at within
    private static final double GATE_NEAR = 12.0;
    /** A ship turn larger than this in one tick is a jump, not a turn. */
    private static final float JUMP_TURN = 20.0F;
    /** Blocks of travel in one tick beyond which the move is a teleport rather than flight. */
    private static final double MOST_MOVED = 4.0;
    private static final double LOAD_NEAR = 160.0;
    private static final int LOAD_LEAD_TICKS = 200;
    private static final double LOAD_ANYWAY = 24.0;
    private static final int LOAD_AHEAD_TICKS = 100;
    private static final int LOAD_LEAST = 3;
    private static final int LOAD_RADIUS = 10;
    private static final double GATE_REACH = 512.0;
    /** How many drones the jumper holds. */
    public static final int DRONES = 6;
    private static final float BAYS_TICKS = 10.0F;
    public static final double DRONE_RANGE = 128.0;
    private static final int LAUNCH_TICKS = 8;
    private static final double LAUNCH_SPEED = 0.6;
    /** The port drone bay, as a hull offset; the starboard one mirrors it. */
    private static final Vec3 BAY = new Vec3(1.7, 0.75, 1.25);
    private static final EntityDataAccessor<String> SEATS = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Optional<BlockPos>> DIALER_LINKED = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<String> DIALER_MODE = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DIALER_ALARM_OFF = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.BOOLEAN);
    // synced so every rider reading the screen sees the same history
    private static final EntityDataAccessor<String> DIALER_HISTORY = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> PODS_OUT = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HATCH_OPEN = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HEADLIGHTS = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> POWERED = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DRONES_LEFT = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> ARMED = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> FRIENDLY_FIRE = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.BOOLEAN);
    /** What the gunner locked, -1 for nothing. */
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.INT);
    /** The generator's charge as a fraction of its capacity. */
    private static final EntityDataAccessor<Float> GENERATOR = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> SHIELD = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CLOAKED = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.BOOLEAN);
    /** When the knocked-down shield will answer again, as a game-clock tick, so every client can count it down. */
    private static final EntityDataAccessor<Long> SHIELD_DOWN_UNTIL = SynchedEntityData.defineId(PuddleJumperEntity.class, EntityDataSerializers.LONG);
    private static final float GENERATOR_STEP = 0.005F;
    private static final float CLOAK_TICKS = 20.0F;
    public static final double SHIELD_MIDDLE = 1.25;  // blocks up from the feet to the shield's centre
    /** A tick slower than this share of the recent peak speed counts as being stopped. */
    private static final double CRASH_STOP = 0.3;
    private static final double CRASH_FADE = 0.8;
    private static final double CRASH_REACH = 0.3;
    private static final double FALL_GRAVITY = 0.08;
    private static final double FALL_SPEED = 3.0;
    private static final Codec<Map<UUID, JumperSeat>> SEATS_CODEC = Codec.unboundedMap(UUIDUtil.STRING_CODEC, JumperSeat.CODEC);

    /** who sits where, by uuid, so a saved jumper seats its riders back where they were */
    private final Map<UUID, JumperSeat> seats = new HashMap<>();
    private final Dialer dialer = new Dialer();
    private float turnRate;
    private float turned;     // this tick's ship turn
    private float riderYaw;
    // a seated rider's look, as an angle off the ship
    private float riderLook;
    private boolean riderLooking;
    private float bank;
    private float bankO;
    private float tilt;
    private float tiltO;
    private float pods;
    private float podsO;
    private float hatch;
    private float hatchO;
    private float bays;
    private float baysO;
    private double generator = -1.0;              // the generator's charge, seeded to full on first use since the capacity is live config
    private float cloak;
    private float cloakO;
    private double crashPeak;
    private Vec3 crashWay = Vec3.ZERO;
    private int slowTicks;
    private double impactSpeed;
    private long shieldChanged = Long.MIN_VALUE;
    private boolean shieldRose;
    private int launched;
    private long nextLaunch;
    /** Ticks toward the next drone rebuilt. */
    private int droneBuild;
    private float thrust;
    private float thrustO;
    private double lastSpeed;
    private boolean podsWanted;
    @Nullable private Boolean podsChosen;
    private boolean wasAirborne;
    private int stillTicks;
    @Nullable private Vec3 lastPosition;
    private float lastYaw;
    private final JumperHeadlights headlights = new JumperHeadlights();
    // the terrain around the jumper has not loaded yet on this client
    private boolean awaitingTerrain;
    /** The hull's collision shapes, cached against the position, heading and hatch they were built for. */
    private List<VoxelShape> hull = List.of();
    @Nullable private Vec3 hullAt;
    private float hullYaw;
    private boolean hullShut;

    public PuddleJumperEntity(final EntityType<? extends PuddleJumperEntity> type, final Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    @Override
    public void setLevelCallback(final EntityInLevelCallback callback) {
        super.setLevelCallback(callback);
        if (callback == EntityInLevelCallback.NULL) {
            JumperIndex.remove(this);
        } else {
            JumperIndex.add(this);
        }
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SEATS, "");
        builder.define(DIALER_LINKED, Optional.empty());
        builder.define(DIALER_MODE, ComputerDialMode.GATE.getSerializedName());
        builder.define(DIALER_ALARM_OFF, false);
        builder.define(DIALER_HISTORY, "");
        builder.define(PODS_OUT, false);
        builder.define(HATCH_OPEN, false);
        builder.define(HEADLIGHTS, false);
        builder.define(POWERED, false);
        builder.define(DRONES_LEFT, DRONES);
        builder.define(ARMED, false);
        builder.define(FRIENDLY_FIRE, false);
        builder.define(TARGET, -1);
        builder.define(GENERATOR, 1F);
        builder.define(SHIELD, false);
        builder.define(CLOAKED, false);
        builder.define(SHIELD_DOWN_UNTIL, 0L);
    }

    @Override
    public void onSyncedDataUpdated(final EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // the seats arrive as one encoded string and are decoded back into the map on the client
        if (SEATS.equals(accessor) && this.level().isClientSide()) {
            this.seats.clear();
            this.seats.putAll(decodeSeats(this.entityData.get(SEATS)));
        }
        // remember when the shield changed and which way, so the client can draw the change
        if (SHIELD.equals(accessor) && this.level().isClientSide() && this.tickCount > 0) {
            this.shieldChanged = this.level().getGameTime();
            this.shieldRose = this.shieldUp();
        }
    }

    public long shieldChanged() {
        return this.shieldChanged;
    }

    public boolean shieldRose() {
        return this.shieldRose;
    }

    protected InterpolationHandler createInterpolationHandler() {
        return new PilotSnap(this, LinearInterpolationHandler.create(this, 3));
    }

    @Override
    public void lerpMotion(final Vec3 movement) {
        if (!this.isLocalInstanceAuthoritative()) {
            super.lerpMotion(movement);
        }
    }

    /** Snaps the pilot's own jumper to server positions instead of gliding; everyone else glides. */
    private static final class PilotSnap implements InterpolationHandler {
        private final PuddleJumperEntity jumper;
        private final InterpolationHandler glide;

        PilotSnap(final PuddleJumperEntity jumper, final InterpolationHandler glide) {
            this.jumper = jumper;
            this.glide = glide;
        }

        @Override
        public InterpolationTracker interpolationTracker() {
            return this.glide.interpolationTracker();
        }

        @Override
        public @Nullable PositionAndRotation target() {
            return this.glide.target();
        }

        @Override
        public boolean interpolateTo(
            @Nullable final PositionPath position,
            final float yRot,
            final float xRot,
            final boolean hasRotation
        ) {
            if (position != null && this.jumper.isLocalInstanceAuthoritative()) {
                this.glide.cancel();
                this.jumper.snapTo(
                    position.endPosition(),
                    hasRotation ? yRot : this.jumper.getYRot(),
                    hasRotation ? xRot : this.jumper.getXRot()
                );
                // the riders move with the hull, or they would be drawn a step behind it
                for (final Entity rider : this.jumper.getPassengers()) {
                    this.jumper.positionRider(rider);
                    rider.setOldPosAndRot();
                }
                return true;
            }
            return this.glide.interpolateTo(position, yRot, xRot, hasRotation);
        }

        @Override
        public void interpolate() {
            this.glide.interpolate();
        }

        @Override
        public void applyPredictedMovement(final Vec3 delta) {
            this.glide.applyPredictedMovement(delta);
        }

        @Override
        public boolean hasActiveInterpolation() {
            return this.glide.hasActiveInterpolation();
        }

        @Override
        public void cancel() {
            this.glide.cancel();
        }
    }

    public DialingTerminal dialer() {
        return this.dialer;
    }

    @Override
    public void tick() {
        // count down the hurt and damage timers
        if (this.getHurtTime() > 0) {
            this.setHurtTime(this.getHurtTime() - 1);
        }
        if (this.getDamage() > 0F) {
            this.setDamage(this.getDamage() - 1F);
        }
        super.tick();
        this.podsO = this.pods;
        this.hatchO = this.hatch;
        this.pods = Mth.approach(this.pods, this.entityData.get(PODS_OUT) ? 1F : 0F, 1F / PODS_TICKS);
        this.hatch = Mth.approach(this.hatch, this.entityData.get(HATCH_OPEN) ? 1F : 0F, 1F / HATCH_TICKS);
        this.baysO = this.bays;
        this.bays = Mth.approach(this.bays, this.armed() ? 1F : 0F, 1F / BAYS_TICKS);
        this.cloakO = this.cloak;
        this.cloak = Mth.approach(this.cloak, this.cloaked() ? 1F : 0F, 1F / CLOAK_TICKS);
        if (this.isLocalInstanceAuthoritative()) {
            final LivingEntity pilot = this.getControllingPassenger();
            final var input = this.level().isClientSide() && pilot != null
                ? JumperHooks.input(this, pilot)
                : JumperInput.NONE;
            // hold still until the chunks around and ahead of the jumper have arrived
            this.awaitingTerrain = this.level().isClientSide() && !this.terrainArrived();
            if (!this.awaitingTerrain) {
                if (!this.powered()) {
                    this.fall();
                } else {
                    // no flying with the hatch open
                    this.fly(this.hatchOpen() ? JumperInput.NONE : input);
                }
                this.move(MoverType.SELF, this.getDeltaMovement());
            }
        } else {
            this.turnRate = 0F;
        }
        if (this.level().isClientSide()) {
            this.spoolEngines();
        }
        this.turned = Mth.wrapDegrees(this.getYRot() - this.yRotO);
        if (this.level().isClientSide()) {
            this.bankO = this.bank;
            this.tiltO = this.tilt;
            final float climb = (float) (this.getY() - this.yo);
            // the tilt only applies in full once the jumper has some way on
            final float along = (float) Math.min(1.0, Math.hypot(this.getX() - this.xo, this.getZ() - this.zo) / TILT_SPEED);
            this.bank += (Mth.clamp(this.turned * BANK, -MAX_BANK, MAX_BANK) - this.bank) * EASE;
            this.tilt += (Mth.clamp(climb * TILT, -MAX_TILT, MAX_TILT) * along - this.tilt) * EASE;
        }
        if (this.level() instanceof final ServerLevel level) {
            this.serverTick(level);
        }
    }

    private void serverTick(final ServerLevel level) {
        final var now = this.position();
        final boolean still = this.lastPosition != null && now.distanceToSqr(this.lastPosition) < STILL * STILL && Math.abs(Mth.wrapDegrees(this.getYRot() - this.lastYaw)) < STILL_TURN;
        // a jumper flown by a client moves here without a velocity; derive one from how far it went
        if (!this.isLocalInstanceAuthoritative() && this.lastPosition != null && !still) {
            final var moved = now.subtract(this.lastPosition);
            // a teleport is not a velocity
            if (moved.lengthSqr() < MOST_MOVED * MOST_MOVED) {
                this.setDeltaMovement(moved);
            }
        } else if (still && !this.isLocalInstanceAuthoritative()) {
            // nor does it keep a push that the client flying it never applied
            this.setDeltaMovement(Vec3.ZERO);
        }
        // The first tick after load has no previous position, so no crash is judged until a second
        // sample exists.
        if (this.lastPosition != null) {
            this.watchForCrash(level, now.subtract(this.lastPosition));
        }
        this.lastPosition = now;
        this.lastYaw = this.getYRot();
        // Consecutive still ticks are counted; still() needs STILL_TICKS of them in a row before a
        // piloted jumper counts as stopped.
        this.stillTicks = still ? this.stillTicks + 1 : 0;
        if (!still) {
            this.seatStanders(level);
        }
        this.runGenerator(level);
        // Pod and landing checks run every fifth tick, so a touchdown is noticed up to four ticks
        // late.
        if (this.tickCount % 5 == 0) {
            final boolean airborne = this.airborne();
            // landing disarms the drones
            if (this.wasAirborne && !airborne && this.armed()) {
                this.entityData.set(ARMED, false);
                this.entityData.set(TARGET, -1);
            }
            this.wasAirborne = airborne;
            // the pods come out only for a powered, piloted, closed jumper away from an open gate: when asked, else as
            // the pilot chose, else whenever it is in the air
            this.entityData.set(PODS_OUT, this.getControllingPassenger() != null && !this.hatchOpen() && !this.nearOpenGate(level) && this.powered() && (this.podsWanted || (this.podsChosen != null ? this.podsChosen : this.airborne())));
        }
        if (this.tickCount % 10 == 0 && this.getControllingPassenger() != null) {
            this.loadFarSide(level);
        }
        if (this.headlights.any()) {
            this.headlights.clear(level);
        }
        this.rebuildDrones();
        if (this.tickCount % LINK_TICKS == 0) {
            this.dialer.gate();
            this.forgetLeftSeats(level);
        }
    }

    /** Watches the speed for a sudden stop against the world, and crashes the jumper when one is hard enough. */
    private void watchForCrash(final ServerLevel level, final Vec3 moved) {
        final double speed = moved.length();
        // a teleport is not a crash
        if (speed > MOST_MOVED) {
            this.crashPeak = 0D;
            this.slowTicks = 0;
            return;
        }
        // A tick below 30% of the decayed peak counts as slow; at a peak of 1.0 that means
        // anything under 0.3 blocks a tick.
        if (speed < this.crashPeak * CRASH_STOP) {
            // The impact speed is taken on the first slow tick, before the peak is touched again,
            // so the second tick judges the speed from just before the stop.
            if (++this.slowTicks == 1) {
                this.impactSpeed = this.crashPeak;
            }
            // judged on the second slow tick
            if (this.slowTicks == 2) {
                final var settings = JumperSettings.current();
                if (this.impactSpeed > settings.crashSpeed() && this.blockedToward(this.crashWay)) {
                    this.crash(level, settings, this.impactSpeed, this.crashWay);
                }
                // The peak is reset after judging whether or not it crashed, so one stop is never
                // judged twice.
                this.crashPeak = 0D;
            }
            return;
        }
        this.slowTicks = 0;
        // The heading is only refreshed while the jumper is near its peak, so the braking ticks
        // before an impact do not turn the crash direction.
        if (speed >= this.crashPeak * CRASH_FADE) {
            this.crashWay = moved.scale(1D / Math.max(speed, 1.0E-6));
        }
        // The peak decays by 0.8 a tick; a peak of 1.0 seen ten ticks ago counts as about 0.11
        // now, so an old burst of speed cannot trigger a crash.
        this.crashPeak = Math.max(speed, this.crashPeak * CRASH_FADE);
    }

    /** whether the world blocks the hull a short way along the given direction */
    private boolean blockedToward(final Vec3 way) {
        final Vec3 step = way.scale(CRASH_REACH);
        if (!this.level().noCollision(this, this.getBoundingBox().move(step))) {
            return true;
        }
        for (final var end : this.ends(this.getYRot(), this.position())) {
            if (!this.level().noCollision(this, end.move(step))) {
                return true;
            }
        }
        return false;
    }

    private void crash(final ServerLevel level, final JumperSettings settings, final double speed, final Vec3 way) {
        // Only speed above the threshold does damage; at a threshold of 0.5, a damage factor of 10
        // and an impact of 0.8, the blow is 3.
        final float damage = (float) ((speed - settings.crashSpeed()) * settings.crashDamage());
        if (damage <= 0F) {
            return;
        }
        this.playSound(SoundEvents.ZOMBIE_ATTACK_IRON_DOOR, (float) Math.min(1.5, 0.4 + speed), 0.7F);
        // taken from a point out ahead in the direction of travel, so the shield answers it
        final Vec3 from = this.position().add(0D, SHIELD_MIDDLE, 0D).add(way.scale(10D));
        this.hurtFrom(level, level.damageSources().flyIntoWall(), damage, from);
    }

    /** Rebuilds one drone every configured number of ticks until the bays are full. */
    private void rebuildDrones() {
        final int ticks = JumperSettings.current().droneRefillTicks();
        // A refill time of zero or less turns rebuilding off, and the counter restarts whenever
        // the bays are full.
        if (ticks <= 0 || this.drones() >= DRONES) {
            this.droneBuild = 0;
            return;
        }
        if (++this.droneBuild >= ticks) {
            this.droneBuild = 0;
            this.entityData.set(DRONES_LEFT, this.drones() + 1);
        }
    }

    private boolean nearOpenGate(final ServerLevel level) {
        return SGServer.current()
            .map(server -> server.stargates().in(level.dimension()).stream()
                .anyMatch(gate -> gate.state() == GateState.CONNECTED && gate.position().pos().closerToCenterThan(this.position(), GATE_NEAR)))
            .orElse(false);
    }

    /** whether the chunks here and a little ahead are loaded on this client */
    private boolean terrainArrived() {
        // The point ahead is 4.5 blocks past the nose plus five ticks of current motion, so a fast
        // jumper waits for the chunk it is about to enter.
        final var ahead = this.position().add(Vec3.directionFromRotation(0F, this.getYRot()).scale(4.5)).add(this.getDeltaMovement().scale(5D));
        for (final var at : new Vec3[]{ this.position(), ahead }) {
            if (!this.level().hasChunk(SectionPos.blockToSectionCoord(at.x), SectionPos.blockToSectionCoord(at.z))) {
                return false;
            }
        }
        return true;
    }

    public boolean awaitingTerrain() {
        return this.awaitingTerrain;
    }

    /** Loads the far side of every connected gate nearby that the jumper is close to or closing on. */
    private void loadFarSide(final ServerLevel level) {
        final Vec3 motion = this.getDeltaMovement();
        SGServer.current().ifPresent(server -> server.stargates().in(level.dimension()).stream()
            .filter(gate -> gate.state() == GateState.CONNECTED
                && gate.position().pos().closerToCenterThan(this.position(), LOAD_NEAR))
            .forEach(gate -> {
                final var toward = Vec3.atCenterOf(gate.position().pos()).subtract(this.position());
                final double distance = toward.length();
                // Closing speed is the component of motion toward the gate, floored at zero;
                // moving away counts as not closing.
                final double closing = distance < 1.0E-3 ? 0D : Math.max(0D, motion.dot(toward) / distance);
                // close enough anyway, or arriving within the lead time
                if (distance > LOAD_ANYWAY && (closing <= 0D || distance / closing > LOAD_LEAD_TICKS)) {
                    return;
                }
                gate.connection().flatMap(connection -> connection.other(gate)).ifPresent(other -> loadOutOf(level, other, closing));
            }));
    }

    private static void loadOutOf(final ServerLevel level, final Stargate gate, final double speed) {
        final ServerLevel there = level.getServer().getLevel(gate.position().dimension());
        if (there == null) {
            return;
        }
        // a radius sized by how far the jumper will travel out of the gate, within the view distance
        final int most = Math.max(LOAD_LEAST, Math.min(LOAD_RADIUS, level.getServer().getPlayerList().getViewDistance()));
        // Chunks covered in LOAD_AHEAD_TICKS at this speed; at 2.0 blocks a tick that is 200
        // blocks, ceil(12.5) = 13 chunks, giving radius 13/2+2 = 8 before the cap.
        final int ahead = Mth.ceil(speed * LOAD_AHEAD_TICKS / 16D);
        final int radius = Mth.clamp(ahead / 2 + 2, LOAD_LEAST, most);
        // centred out in front of the other gate, where the jumper comes out
        final var front = gate.orientation().front();
        // The ticket centre is pushed radius-1 chunks out along the gate's front so the loaded
        // square starts about at the gate and reaches forward.
        final BlockPos middle = gate.position().pos().offset(front.getStepX() * (radius - 1) * 16, 0, front.getStepZ() * (radius - 1) * 16);
        there.getChunkSource().addTicketWithRadius(FAR_SIDE, ChunkPos.containing(middle), radius);
    }

    /**
     * Boards players standing inside the hull, and puts them outside if there is no room for them.
     */
    private void seatStanders(final ServerLevel level) {
        for (final var player : level.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(END_OFFSET, 0D, END_OFFSET))) {
            // Both the feet and the eyes must be in the cabin; if startRiding fails, with every
            // seat full, the player is moved outside instead of being left in the hull.
            if (player.getVehicle() != this && !player.isSpectator() && this.interior(player.position().add(0D, 0.3D, 0D)) && this.interior(player.getEyePosition()) && !player.startRiding(this)) {
                final var out = this.outside(player);
                player.teleportTo(out.x, out.y, out.z);
            }
        }
    }

    public boolean still() {
        // Unpiloted, any drift above 0.001 blocks a tick counts as moving; piloted, the
        // position-based still count is used, since client-flown motion reaches the server only as
        // positions.
        return this.getControllingPassenger() == null ? this.getDeltaMovement().lengthSqr() < 1.0E-6 : this.stillTicks >= STILL_TICKS;
    }

    public void wantPods(final boolean out) {
        this.podsWanted = out;
        if (out) {
            this.podsChosen = null;
        }
    }

    private boolean airborne() {
        return this.level().noCollision(this, this.getBoundingBox().move(0D, -1D, 0D));
    }

    private void spoolEngines() {
        this.thrustO = this.thrust;
        final double speed = Math.sqrt(Mth.square(this.getX() - this.xo) + Mth.square(this.getY() - this.yo) + Mth.square(this.getZ() - this.zo));
        final double acceleration = Math.max(0D, speed - this.lastSpeed);
        this.lastSpeed = speed;
        float target = 0F;
        if (this.pods > 0F) {
            // Exhaust is only wanted with the pods at least partly out; at speed 0.4 and no
            // acceleration the target is 0.12 + 0.2 = 0.32.
            target = (float)Math.min(1, IDLE_THRUST + speed / 2 + acceleration * FLARE);
        }
        this.thrust = target > this.thrust
            ? Math.min(target, this.thrust + SPOOL_UP)
            : Math.max(target, this.thrust - SPOOL_DOWN);
    }

    /** the exhaust strength this frame, interpolated between ticks */
    public float thrust(final float partialTick) {
        return Mth.lerp(partialTick, this.thrustO, this.thrust);
    }

    public boolean podsOut() {
        return this.entityData.get(PODS_OUT);
    }

    public float pods(final float partialTick) {
        return Mth.lerp(partialTick, this.podsO, this.pods);
    }

    public float hatch(final float partialTick) {
        return Mth.lerp(partialTick, this.hatchO, this.hatch);
    }

    public boolean hatchOpen() {
        return this.entityData.get(HATCH_OPEN);
    }

    public void toggleHatch(final ServerPlayer player) {
        final boolean open = !this.hatchOpen();
        // the door only opens on a moving jumper when nobody is aboard
        if (open && !this.still() && this.anyoneAboard()) {
            player.sendOverlayMessage(Component.translatableWithFallback(
                "message.sgcraft.puddle_jumper.door_moving", "Stop the jumper to lower its cargo door")
                .withStyle(ChatFormatting.RED));
            return;
        }
        this.entityData.set(HATCH_OPEN, open);
        this.playSound(open ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE, 1.0F, 0.6F);
    }

    /** a rider, or any player standing inside */
    private boolean anyoneAboard() {
        return this.isVehicle() || !this.level()
            .getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(END_OFFSET, 0D, END_OFFSET), p -> !p.isSpectator() && this.inside(p.getEyePosition())).isEmpty();
    }

    public boolean headlights() {
        return this.entityData.get(HEADLIGHTS);
    }

    public int drones() {
        return this.entityData.get(DRONES_LEFT);
    }

    public boolean armed() {
        return this.entityData.get(ARMED);
    }

    public boolean friendlyFire() {
        return this.entityData.get(FRIENDLY_FIRE);
    }

    public int target() {
        return this.entityData.get(TARGET);
    }

    public void shareTarget(final ServerPlayer player, final int targetId) {
        if (this.weaponsOperator() != player || player.getVehicle() != this) {
            return;
        }
        // A target is only kept while armed, so disarming leaves no stale lock.
        this.entityData.set(TARGET, this.armed() ? targetId : -1);
    }

    /**
     * Whoever works the weapons: the player in the dialer seat, else the pilot.
     */
    @Nullable
    public Player weaponsOperator() {
        return this.occupant(JumperSeat.DIALER) instanceof final Player operator ? operator
            : this.getControllingPassenger() instanceof final Player pilot ? pilot : null;
    }

    public float bays(final float partialTick) {
        return Mth.lerp(partialTick, this.baysO, this.bays);
    }

    /** A drone out of alternating bays, fired at the given target or, without one, straight ahead. */
    public void launchDrone(final ServerPlayer player, final int targetId) {
        // Launching needs the bays fully open, not just opening, plus the LAUNCH_TICKS spacing
        // between drones.
        if (this.weaponsOperator() != player || player.getVehicle() != this || !this.powered() || this.bays < 1F || !(this.level() instanceof final ServerLevel level) || level.getGameTime() < this.nextLaunch) {
            return;
        }
        final boolean endless = player.isCreative();
        if (!endless && this.drones() <= 0) {
            player.sendOverlayMessage(Component.translatableWithFallback("message.sgcraft.puddle_jumper.no_drones", "No drones left").withStyle(ChatFormatting.RED));
            return;
        }
        Entity locked = targetId < 0 ? null : level.getEntity(targetId);
        if (locked instanceof final EnderDragonPart part) {
            locked = part.parentMob;    // aim at the dragon itself, not its part
        }
        // a target has to be alive, hostile unless friendly fire is on, unsheltered and in range
        if (targetId >= 0 && !(locked instanceof LivingEntity hunted && (hunted.isAlive() && (locked instanceof Enemy || this.friendlyFire()) && !JumperShelter.sheltered(locked) && hunted.distanceToSqr(this) <= DRONE_RANGE * DRONE_RANGE))) {
            return;
        }
        // Even launch counts use the port bay and odd ones the mirrored starboard bay.
        final boolean left = this.launched++ % 2 == 0;
        final float yaw = this.getYRot() * Mth.DEG_TO_RAD;
        final Vec3 bay = left ? BAY : BAY.multiply(-1D, 1D, 1D);
        final Vec3 from = this.position().add(JumperHull.toWorld(bay, yaw));
        // without a target straight ahead, with one thrown up and out of its bay first
        final Vec3 out = locked == null
            ? Vec3.directionFromRotation(0F, this.getYRot()).scale(1.6).add(this.getDeltaMovement())
            : JumperHull.toWorld(new Vec3(left ? 1D : -1D, 1.5D, 0.5D), yaw).normalize().scale(LAUNCH_SPEED).add(this.getDeltaMovement());
        final DroneEntity drone = SGEntityTypes.DRONE.create(level, EntitySpawnReason.TRIGGERED);
        if (drone == null) {
            return;
        }
        drone.launch(player, from, out, locked, !this.friendlyFire());
        level.addFreshEntity(drone);
        // firing gives the cloak away
        this.setCloaked(false);
        if (!endless) {
            this.entityData.set(DRONES_LEFT, this.drones() - 1);
        }
        this.nextLaunch = level.getGameTime() + LAUNCH_TICKS;
        level.playSound(null, from.x, from.y, from.z, SoundEvents.BLAZE_SHOOT, SoundSource.NEUTRAL, 0.6F, 1.7F);
    }

    public boolean powered() {
        return this.entityData.get(POWERED);
    }

    /** Power switches the headlights with it; switched off, the pods, shield, cloak, weapons and computer go too. */
    public void setPowered(final boolean on) {
        // The sound only plays on a real change, but the rest always runs, so switching off twice
        // still clears the shield and weapons.
        if (on != this.powered()) {
            this.playSound(on ? SGSounds.JUMPER_POWER_ON : SGSounds.JUMPER_POWER_OFF, 0.4F, 1.0F);
        }
        this.entityData.set(POWERED, on);
        this.setHeadlights(on);
        if (!on) {
            this.podsWanted = false;
            this.setShield(false);
            this.setCloaked(false);
            // disarmed; the friendly-fire choice is kept
            this.entityData.set(ARMED, false);
            this.entityData.set(TARGET, -1);
            // close the computer screen for everyone aboard
            for (final var passenger : this.getPassengers()) {
                if (passenger instanceof final ServerPlayer player) {
                    SGNetwork.send(player, new ComputerPayloads.Screen(DialerRef.ABOARD, false));
                }
            }
        }
    }

    public void setHeadlights(final boolean on) {
        // Headlights can never be on without power.
        this.entityData.set(HEADLIGHTS, on && this.powered());
    }

    /** what fraction of a full charge the generator holds, in steps of {@link #GENERATOR_STEP} */
    public float generator() {
        return this.entityData.get(GENERATOR);
    }

    public boolean shieldUp() {
        return this.entityData.get(SHIELD);
    }

    public boolean cloaked() {
        return this.entityData.get(CLOAKED);
    }

    public float cloak(final float partialTick) {
        return Mth.lerp(partialTick, this.cloakO, this.cloak);
    }

    /** ticks left until a knocked-down shield can be raised again */
    public long shieldDownTicks() {
        return Math.max(0L, this.entityData.get(SHIELD_DOWN_UNTIL) - SGClock.now(this.level()));
    }

    /** the live charge, seeded to full capacity the first time it is asked for */
    public double generatorEnergy() {
        if (this.generator < 0D) {
            this.generator = JumperSettings.current().generatorCapacity();
        }
        return this.generator;
    }

    public void setGeneratorEnergy(final double energy) {
        final double capacity = JumperSettings.current().generatorCapacity();
        // Charge is clamped to 0..capacity, so draining past zero stops at zero, and
        // runGenerator's <= 0 check then fires.
        this.generator = Mth.clamp(energy, 0D, capacity);
        final float told = (float)(this.generator / capacity);
        // quantized, so small changes of charge do not each cost a sync
        final float step = !(told <= 0F) && !(told >= 1F) ? Math.round(told / GENERATOR_STEP) * GENERATOR_STEP : told;
        if (step != this.generator()) {
            this.entityData.set(GENERATOR, step);
        }
    }

    /** one tick of the generator: the shield or cloak drains it, otherwise a powered jumper recharges it */
    private void runGenerator(final ServerLevel level) {
        final var settings = JumperSettings.current();
        final double energy = this.generatorEnergy();
        if (this.shieldUp()) {
            this.setGeneratorEnergy(energy - settings.shieldDrain());
            if (this.generatorEnergy() <= 0D) {
                this.knockDownShield(level);
            }
        } else if (this.cloaked()) {
            this.setGeneratorEnergy(energy - settings.cloakDrain());
            if (this.generatorEnergy() <= 0D) {
                this.setCloaked(false);
            }
        } else if (this.powered()) {
            this.setGeneratorEnergy(energy + settings.rechargeRate());
        } else {
            // Re-applying the same charge still clamps it to the current capacity and resyncs the
            // gauge if that capacity changed.
            this.setGeneratorEnergy(energy);
        }
    }

    /** Raises or lowers the shield; the refusal to show the player, or {@code null} when it took. */
    @Nullable
    public Component setShield(final boolean up) {
        if (up == this.shieldUp()) {
            return null;
        }
        if (up) {
            final Component refusal = this.generatorRefusal(true);
            if (refusal != null) {
                return refusal;
            }
            // Raising the shield drops the cloak; setCloak does the reverse, so the two are never
            // on together.
            this.setCloaked(false);   // shield and cloak never run together
        }
        this.entityData.set(SHIELD, up);
        this.playSound(up ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE, 0.6F, 1.6F);
        return null;
    }

    /** Engages or drops the cloak; the refusal to show the player, or {@code null} when it took. */
    @Nullable
    public Component setCloak(final boolean on) {
        if (on && !this.cloaked()) {
            final Component refusal = this.generatorRefusal(false);
            if (refusal != null) {
                return refusal;
            }
            this.setShield(false);
        }
        this.setCloaked(on);
        return null;
    }

    private void setCloaked(final boolean on) {
        if (on != this.cloaked()) {
            this.entityData.set(CLOAKED, on);
            this.playSound(on ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE, 0.5F, 0.7F);
        }
    }

    @Nullable
    private Component generatorRefusal(final boolean shield) {
        if (!this.powered()) {
            return Component.translatableWithFallback("message.sgcraft.puddle_jumper.generator_off", "The cloak generator needs the drive on").withStyle(ChatFormatting.RED);
        }
        if (shield && this.shieldDownTicks() > 0L) {
            return Component.translatableWithFallback(
                "message.sgcraft.puddle_jumper.shield_recovering", "The shield recovers in %s seconds", (this.shieldDownTicks() + 19L) / 20L)
                .withStyle(ChatFormatting.RED);
        }
        if (this.generatorEnergy() <= 0D) {
            return Component.translatableWithFallback("message.sgcraft.puddle_jumper.generator_empty", "The cloak generator is empty").withStyle(ChatFormatting.RED);
        }
        return null;
    }

    /** Drops the shield and keeps it down for the configured knockdown time. */
    private void knockDownShield(final ServerLevel level) {
        this.entityData.set(SHIELD, false);
        this.entityData.set(SHIELD_DOWN_UNTIL, SGClock.now(level) + JumperSettings.current().knockdownTicks());
        this.playSound(SoundEvents.BEACON_DEACTIVATE, 1F, 0.8F);
        this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 0.4F, 1.8F);
    }

    public void clearKnockdown() {
        this.entityData.set(SHIELD_DOWN_UNTIL, 0L);
    }

    /** The shield takes the hit out of the generator's charge; returns the damage that gets through. */
    private float shieldHit(final ServerLevel level, final Vec3 from, final float damage) {
        final var settings = JumperSettings.current();
        final double cost = damage * settings.hitCost();
        final double energy = this.generatorEnergy();
        // A hit that costs at least the remaining charge collapses the shield, even when it
        // exactly empties it.
        final boolean collapsed = cost >= energy;
        this.setGeneratorEnergy(energy - cost);
        // where on the shield it landed, in hull space
        final Vec3 middle = this.position().add(0D, SHIELD_MIDDLE, 0D);
        Vec3 way = JumperHull.toLocal(from.subtract(middle), this.getYRot());
        if (way.lengthSqr() < 1.0E-6) {
            // A hit exactly at the shield centre has no direction; it is shown as coming from
            // below.
            way = new Vec3(0D, -1D, 0D);
        }
        // how brightly the hit shows, by its share of the capacity
        final float strength = (float)Mth.clamp(cost / Math.max(1D, settings.generatorCapacity()) * 8D, 0.25D, 1D);
        SGNetwork.sendNear(this, new JumperPayloads.ShieldHit(this.getId(), way.normalize().toVector3f(), strength, collapsed));
        this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1F, 1.4F + this.random.nextFloat() * 0.3F);
        if (!collapsed) {
            return 0F;
        }
        this.knockDownShield(level);
        // what the charge could not cover, back in damage units
        return settings.hitCost() <= 0D ? 0F : (float)((cost - energy) / settings.hitCost());
    }

    @Override
    public void onRemoval(final Entity.RemovalReason reason) {
        super.onRemoval(reason);
        if (this.level() instanceof final ServerLevel level) {
            this.headlights.clear(level);
        }
    }

    /** whether a point is inside the cabin */
    public boolean interior(final Vec3 point) {
        return JumperHull.inside(JumperHull.toLocal(point.subtract(this.position()), this.getYRot()));
    }

    /** whether a point is within the hull */
    public boolean inside(final Vec3 point) {
        return JumperHull.within(JumperHull.toLocal(point.subtract(this.position()), this.getYRot()));
    }

    public List<VoxelShape> hull() {
        // The door counts as shut until 90% open.
        final boolean shut = this.hatch < 0.9F;   // a nearly shut cargo door still blocks
        // The shapes are only rebuilt when the position, heading or door state changes; any of the
        // three moves the hull.
        if (!this.position().equals(this.hullAt) || this.getYRot() != this.hullYaw || shut != this.hullShut) {
            final Vec3 at = this.position();
            this.hull = JumperHull.shapes(this.getYRot(), shut).stream()
                .map(shape -> shape.move(at.x, at.y, at.z))
                .toList();
            this.hullAt = at;
            this.hullYaw = this.getYRot();
            this.hullShut = shut;
        }
        return this.hull;
    }

    private void fly(final JumperInput input) {
        // held turns keep turning, released ones drain away
        final float commanded = Mth.clamp((input.left() ? 1 : 0) - (input.right() ? 1 : 0) + input.steer(), -1F, 1F);
        // Releasing the turn leaves the rate multiplied by 0.8 each tick; at full input it settles
        // at -0.6/(1-0.8) = -3 degrees a tick.
        this.turnRate = this.turnRate * TURN_DRAG - commanded * TURN;
        // Below 0.01 degrees the rate is zeroed so the decay ends instead of running on forever.
        if (Math.abs(this.turnRate) < 0.01F) {
            this.turnRate = 0F;
        }
        if (this.turnRate != 0F) {
            final float yaw = this.getYRot() + this.turnRate;
            // turn only where the hull fits
            if (this.fits(yaw)) {
                this.setYRot(yaw);
            } else {
                this.turnRate = 0F;
            }
        }
        final Vec3 forward = Vec3.directionFromRotation(0F, this.getYRot());
        final Vec3 motion = this.getDeltaMovement();
        // speed along the nose is kept; sideways drift bleeds off
        double along = motion.x * forward.x + motion.z * forward.z;
        final Vec3 across = new Vec3(motion.x - forward.x * along, 0D, motion.z - forward.z * along).scale(DRIFT);
        // Turbo only applies with the pods fully out, at 2.0 blocks a tick against 0.55.
        final double cap = input.turbo() && this.pods(1.0F) >= 1.0F ? TURBO_SPEED : TOP_SPEED;
        final double want = input.forward() == input.backward() ? 0D : input.forward() ? cap : -REVERSE_SPEED;
        final double eased;
        // Coasting covers no input and easing off toward a slower speed in the same direction;
        // braking covers reversing.
        if (want == 0D || (Math.abs(want) < Math.abs(along) && Math.signum(want) == Math.signum(along))) {
            eased = COAST;
        } else if (along != 0D && Math.signum(want) != Math.signum(along)) {
            eased = BRAKE;
        } else {
            eased = cap > TOP_SPEED ? TURBO_ACCELERATION : ACCELERATION;
        }
        along = approach(along, want, eased);
        // With up and down equal, the analogue pitch sets the climb; pressed alone, either key
        // gives the full rate.
        final double climb = input.up() == input.down() ? (CLIMB_SPEED * input.pitch()) : input.up() ? CLIMB_SPEED : -CLIMB_SPEED;
        final double vertical = approach(motion.y, climb, climb == 0D ? CLIMB_COAST : CLIMB_ACCELERATION);
        this.setDeltaMovement(forward.x * along + across.x, vertical, forward.z * along + across.z);
        // Motion under about 0.0003 blocks a tick is zeroed so the still checks and the engines
        // can settle.
        if (this.getDeltaMovement().lengthSqr() < 1.0E-7) {
            this.setDeltaMovement(Vec3.ZERO);
        }
    }

    /**
     * Unpowered: coasts to a stop and falls under gravity, up to {@link #FALL_SPEED}, until something is under it.
     */
    private void fall() {
        final var motion = this.getDeltaMovement();
        // Running fly with no input first bleeds off the horizontal speed and drift, then gravity
        // replaces the vertical part.
        this.fly(JumperInput.NONE);
        final var now = this.getDeltaMovement();
        // Gravity is applied to the vertical speed from before fly eased it, so the fall builds by
        // 0.08 a tick up to 3.
        this.setDeltaMovement(now.x, this.airborne() ? Math.max(motion.y - FALL_GRAVITY, -FALL_SPEED) : 0D, now.z);
    }

    private static double approach(final double from, final double to, final double step) {
        return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
    }

    /** the ship's own turn over the last tick */
    public float turned() {
        return this.turned;
    }

    public float bank(final float partialTick) {
        return Mth.lerp(partialTick, this.bankO, this.bank);
    }

    public float tilt(final float partialTick) {
        return Mth.lerp(partialTick, this.tiltO, this.tilt);
    }

    @Override
    public void move(final MoverType type, final Vec3 delta) {
        // the nose and tail collide too, not only the bounding box
        Vec3 movement = delta;
        if (!this.noPhysics && movement.lengthSqr() > 0D) {
            for (final AABB end : this.ends(this.getYRot(), this.position())) {
                // Each end box clips the movement in turn, so the shortest allowed move wins
                // before the main box moves.
                movement = Entity.collideBoundingBox(this, movement, end, this.level(), List.of());
            }
        }
        super.move(type, movement);
        // stopped dead by whatever cut the horizontal movement
        final boolean blocked = Math.abs(movement.x - delta.x) > 1.0E-7 || Math.abs(movement.z - delta.z) > 1.0E-7 || this.horizontalCollision;
        if (type == MoverType.SELF && blocked) {
            // Only self-driven moves lose their speed; other pushes keep their motion.
            this.setDeltaMovement(0D, this.getDeltaMovement().y, 0D);
        }
    }

    /** the nose and tail boxes of the hull, at the given heading and position */
    public List<AABB> ends(final float yaw, final Vec3 at) {
        final Vec3 ahead = Vec3.directionFromRotation(0F, yaw);
        final double half = NOSE_WIDTH / 2D;
        final double tailHalf = WIDTH / 2D;
        // The nose box reaches 2.3 blocks forward, past the 2.125 of the tail, and is narrower and
        // lower than the tail box.
        final Vec3 front = at.add(ahead.scale(2.3D));
        final Vec3 back = at.subtract(ahead.scale(END_OFFSET));
        return List.of(
            new AABB(front.x - half, at.y, front.z - half, front.x + half, at.y + NOSE_HEIGHT, front.z + half),
            new AABB(back.x - tailHalf, at.y, back.z - tailHalf, back.x + tailHalf, at.y + HEIGHT, back.z + tailHalf));
    }

    public boolean fits(final float yaw) {
        // The boxes are shrunk by 1e-7 so a hull resting flush against a block does not count as
        // blocked.
        if (!this.level().noCollision(this, this.getBoundingBox().deflate(1.0E-7))) {
            return false;
        }
        for (final AABB end : this.ends(yaw, this.position())) {
            if (!this.level().noCollision(this, end.deflate(1.0E-7))) {
                return false;
            }
        }
        return true;
    }

    public boolean isFlyingVehicle() {
        return true;
    }

    public float maxUpStep() {
        return 0F;
    }

    protected void checkFallDamage(final double ya, final boolean onGround, final BlockState onState, final BlockPos pos) {
        this.resetFallDistance();
    }

    public boolean canBeCollidedWith(@Nullable final Entity other) {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public void push(final Entity entity) {
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    public boolean canBePickedFromInside() {
        return true;
    }

    public float getPickRadius() {
        return this.level().isClientSide() && JumperHooks.viewerInside(this) ? (float) END_OFFSET : 0F;
    }

    protected boolean canAddPassenger(final Entity passenger) {
        // players only, one to a seat
        return passenger instanceof Player && this.getPassengers().size() < JumperSeat.values().length;
    }

    @Override
    protected void addPassenger(final Entity passenger) {
        super.addPassenger(passenger);
        // seating is decided on the server only
        if (this.level().isClientSide()) {
            return;
        }
        if (!this.seats.containsKey(passenger.getUUID())) {
            final JumperSeat free = this.freeSeat();
            if (free != null) {
                this.sit(passenger, free);
            }
        }
    }

    @Override
    protected void removePassenger(final Entity passenger) {
        super.removePassenger(passenger);
        // forget the look kept for the rider who left
        if (passenger.isLocalInstanceAuthoritative()) {
            this.riderLooking = false;
        }
    }

    /**
     * Frees seats held for riders who are gone, or have left the jumper and walked away from it.
     */
    private void forgetLeftSeats(final ServerLevel level) {
        final boolean forgot = this.seats.keySet().removeIf(id -> {
            final var rider = level.getEntity(id);
            // A seat held for someone who got off is kept until they are more than 8 blocks away,
            // so they can step out and back in.
            return rider == null || (rider.getVehicle() != this && rider.distanceToSqr(this) > 64D);
        });
        if (forgot) {
            this.syncSeats();
        }
    }

    private void sit(final Entity passenger, final JumperSeat seat) {
        // One seat belongs to one rider; taking it clears any other claim on it.
        this.seats.values().removeIf(seat::equals);
        this.seats.put(passenger.getUUID(), seat);
        this.syncSeats();
        // someone took the dialer seat, so the pilot's computer screen closes
        if (seat == JumperSeat.DIALER && this.occupant(JumperSeat.HELM) instanceof final ServerPlayer pilot && pilot != passenger) {
            SGNetwork.send(pilot, new ComputerPayloads.Screen(DialerRef.ABOARD, false));
        }
    }

    /** one string so every seat change reaches every screen in a single update */
    private void syncSeats() {
        this.entityData.set(SEATS, encodeSeats(this.seats));
    }

    /**
     * Encodes the seats as {@code uuid=seat;} entries.
     */
    private static String encodeSeats(final Map<UUID, JumperSeat> seats) {
        final var text = new StringBuilder();
        seats.forEach((id, seat) -> text.append(id).append('=').append(seat.getSerializedName()).append(';'));
        return text.toString();
    }

    private static Map<UUID, JumperSeat> decodeSeats(final String text) {
        final Map<UUID, JumperSeat> seats = new HashMap<>();
        for (final String entry : text.split(";")) {
            final int equals = entry.indexOf('=');
            // A key of zero length, or no '=', skips the entry; this also drops the empty piece
            // after the trailing ';'.
            if (equals <= 0) {
                continue;
            }
            final JumperSeat seat = JumperSeat.byName(entry.substring(equals + 1));
            try {
                if (seat != null) {
                    seats.put(UUID.fromString(entry.substring(0, equals)), seat);
                }
            } catch (final IllegalArgumentException ignored) {
                // a corrupt entry is dropped alone
            }
        }
        return seats;
    }

    @Nullable
    public Entity occupant(final JumperSeat seat) {
        for (final Entity passenger : this.getPassengers()) {
            if (this.seats.get(passenger.getUUID()) == seat) {
                return passenger;
            }
        }
        return null;
    }

    public JumperSeat seatOf(final Entity passenger) {
        final JumperSeat seat = this.seats.get(passenger.getUUID());
        if (seat != null) {
            return seat;
        }
        // not assigned yet: by passenger order
        final int index = Math.max(0, this.getPassengers().indexOf(passenger));
        return JumperSeat.values()[Math.min(index, JumperSeat.values().length - 1)];
    }

    /**
     * A seat with nobody in it, preferring those not held for a rider who stepped away.
     */
    @Nullable
    private JumperSeat freeSeat() {
        JumperSeat kept = null;
        for (final JumperSeat seat : JumperSeat.values()) {
            if (this.occupant(seat) == null) {
                // Seats with nobody sitting but still held for a rider who stepped off are used
                // only when no fully free seat is left.
                if (!this.seats.containsValue(seat)) {
                    return seat;
                }
                if (kept == null) {
                    kept = seat;
                }
            }
        }
        return kept;
    }

    public @Nullable LivingEntity getControllingPassenger() {
        // the pilot is the player at the helm
        return this.occupant(JumperSeat.HELM) instanceof final Player pilot ? pilot : null;
    }

    protected Vec3 getPassengerAttachmentPoint(final Entity passenger, final EntityDimensions dimensions, final float scale) {
        return this.seatOf(passenger).offset().yRot(-this.getYRot() * Mth.DEG_TO_RAD);
    }

    @Override
    protected void positionRider(final Entity passenger, final Entity.MoveFunction moveFunction) {
        super.positionRider(passenger, moveFunction);
        // on the rider's own instance, their look turns with the ship
        if (passenger.isLocalInstanceAuthoritative()) {
            final float turn = this.riderLooking ? Mth.wrapDegrees(this.getYRot() - this.riderYaw) : 0F;
            // More than 20 degrees of ship turn in one tick is taken as a snap or teleport, and
            // the look is set from the stored relative angle instead of turned along.
            if (this.riderLooking && Math.abs(turn) > JUMP_TURN) {
                // a jump rather than a turn: put the look back where it was against the ship
                passenger.setYRot(this.getYRot() + this.riderLook);
                passenger.setYHeadRot(this.getYRot() + this.riderLook);
            } else {
                passenger.setYRot(passenger.getYRot() + turn);
                passenger.setYHeadRot(passenger.getYHeadRot() + turn);
            }
        }
        this.clampRotation(passenger);
        // after the clamp, so it keeps the angle that actually arrived
        if (passenger.isLocalInstanceAuthoritative()) {
            this.riderYaw = this.getYRot();
            this.riderLook = Mth.wrapDegrees(passenger.getYRot() - this.getYRot());
            this.riderLooking = true;
        }
    }

    public void onPassengerTurned(final Entity passenger) {
        // The same correction goes into the previous yaw so the clamp does not show up as a jump
        // in the interpolated view.
        passenger.yRotO += this.clampRotation(passenger);
    }

    /** Turns the body with its seat and keeps the look within reach of it; returns the yaw correction applied. */
    private float clampRotation(final Entity passenger) {
        final float body = this.getYRot() + this.seatOf(passenger).facing();
        passenger.setYBodyRot(body);
        final float delta = Mth.wrapDegrees(passenger.getYRot() - body);
        // The look is kept within 105 degrees either side of the way the seat faces.
        final float clamped = Mth.clamp(delta, -105F, 105F);
        passenger.setYRot(passenger.getYRot() + clamped - delta);
        return clamped - delta;
    }

    @Override
    public Vec3 getDismountLocationForPassenger(final LivingEntity passenger) {
        // into the aisle beside the seat, inside the hull
        final JumperSeat seat = this.seatOf(passenger);
        final Vec3 aisle = seat.atComputer()
            ? new Vec3(0D, 0.25D, 0.55D)
            : new Vec3(seat.offset().x * 0.35D, 0.25D, seat.offset().z);
        return this.position().add(JumperHull.toWorld(aisle, this.getYRot() * Mth.DEG_TO_RAD));
    }

    /**
     * A safe place to stand outside the jumper: behind it, else either side, else on top.
     */
    private Vec3 outside(final Entity passenger) {
        final Vec3 forward = Vec3.directionFromRotation(0F, this.getYRot());
        final Vec3 left = forward.yRot(Mth.HALF_PI);
        final double out = 4.1D;
        final double side = 1.975D;
        for (final Vec3 place : new Vec3[]{ forward.scale(-out), left.scale(side), left.scale(-side) }) {
            final Vec3 spot = DismountHelper.findSafeDismountLocation(passenger.getType(), this.level(), BlockPos.containing(this.position().add(place).add(0D, 0.5D, 0D)), true);
            if (spot != null) {
                return spot;
            }
        }
        // If no spot behind or beside is safe, the player is put on top of the bounding box.
        return new Vec3(this.getX(), this.getBoundingBox().maxY, this.getZ());
    }

    public InteractionResult interact(final Player player, final InteractionHand hand, final Vec3 location) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // a rider works the controls and seats
        if (player.getVehicle() == this) {
            if (player instanceof final ServerPlayer serverPlayer) {
                this.useAboard(serverPlayer);
            }
            return InteractionResult.SUCCESS;
        }
        final var held = player.getItemInHand(hand);
        // a name tag names the jumper
        if (held.is(Items.NAME_TAG) && held.has(DataComponents.CUSTOM_NAME)) {
            if (!this.level().isClientSide()) {
                this.setCustomName(held.get(DataComponents.CUSTOM_NAME));
                held.consume(1, player);
            }
            return InteractionResult.SUCCESS;
        }
        // Inside the hull, including the open tail, clicks work the seats; outside they work the
        // door.
        final boolean aboard = this.inside(player.getEyePosition());
        // sneaking with an empty hand outside an empty jumper picks it up
        if (player.isSecondaryUseActive() && !aboard) {
            if (held.isEmpty() && !this.isVehicle()) {
                if (player instanceof final ServerPlayer serverPlayer) {
                    this.pickUp(serverPlayer);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        if (player instanceof final ServerPlayer serverPlayer) {
            if (aboard) {
                this.useStanding(serverPlayer);
            } else {
                this.toggleHatch(serverPlayer);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * A player standing inside takes the seat they look at, or works the hatch when looking back toward it.
     */
    private void useStanding(final ServerPlayer player) {
        final JumperSeat aimed = this.seatLookedAt(player, null);
        if (aimed != null) {
            // from outside the cabin, only a seat in plain sight
            if (!this.interior(player.getEyePosition()) && !this.seatInSight(player, aimed)) {
                return;
            }
            if (this.occupant(aimed) != null) {
                player.sendOverlayMessage(Component.translatableWithFallback(
                    "message.sgcraft.puddle_jumper.seat_taken", "Someone sits there"));
            } else if (player.startRiding(this)) {
                this.sit(player, aimed);
            }
            return;
        }
        final Vec3 back = Vec3.directionFromRotation(0F, this.getYRot() + 180F);
        // Looking more than 60 degrees toward the tail, a dot over 0.5, works the door.
        if (player.getViewVector(1F).dot(back) > 0.5D) {
            this.toggleHatch(player);
        }
    }

    /** the control buttons, as hull offsets */
    public enum Button {
        POWER(new Vec3(1.05D, 0.875D, 2.95D)),
        HEADLIGHTS(new Vec3(0.85D, 0.875D, 2.95D)),
        PODS(new Vec3(0.6D, 0.875D, 2.95D)),
        DOOR(new Vec3(0.35D, 0.875D, 2.95D)),
        WEAPONS(new Vec3(0.1D, 0.875D, 2.95D)),
        FRIENDLY_FIRE(new Vec3(-0.15D, 0.875D, 2.95D)),
        SHIELD(new Vec3(-0.4D, 0.875D, 2.95D)),
        CLOAK(new Vec3(-0.65D, 0.875D, 2.95D));

        private final Vec3 at;

        // worked by the weapons operator rather than the pilot
        public boolean weapons() {
            return this == WEAPONS || this == FRIENDLY_FIRE;
        }

        Button(final Vec3 at) {
            this.at = at;
        }

        public Vec3 at() {
            return this.at;
        }
    }

    /** weapon buttons answer the weapons operator, the rest the pilot */
    public void press(final ServerPlayer player, final Button button) {
        // The helm works all pilot buttons; weapon buttons go to whoever weaponsOperator names,
        // which is the pilot only while the dialer seat is empty.
        if (player.getVehicle() != this || (button.weapons() ? this.weaponsOperator() != player : this.seatOf(player) != JumperSeat.HELM)) {
            return;
        }
        switch (button) {
            case POWER -> this.setPowered(!this.powered());
            case HEADLIGHTS -> this.setHeadlights(!this.headlights());
            case PODS -> {
                // This sets the pilot's choice against what shows now; a pending wantPods(true)
                // still overrides it.
                this.podsChosen = !this.podsOut();
            }
            case DOOR -> this.toggleHatch(player);
            case WEAPONS -> {
                // arming needs power
                this.entityData.set(ARMED, !this.armed() && this.powered());
                this.entityData.set(TARGET, -1);
            }
            case FRIENDLY_FIRE -> this.entityData.set(FRIENDLY_FIRE, !this.friendlyFire());
            case SHIELD -> this.refuse(player, this.setShield(!this.shieldUp()));
            case CLOAK -> this.refuse(player, this.setCloak(!this.cloaked()));
        }
        this.playSound(SoundEvents.STONE_BUTTON_CLICK_ON, 0.6F, 1.4F);
    }

    private void refuse(final ServerPlayer player, @Nullable final Component refusal) {
        if (refusal != null) {
            player.sendOverlayMessage(refusal);
        }
    }

    /** the button nearest the player's line of sight, within a narrow cone */
    @Nullable
    private Button buttonLookedAt(final Player player) {
        final Vec3 eye = player.getEyePosition();
        final Vec3 look = player.getViewVector(1F);
        Button best = null;
        // The cone starts at 9 degrees; each closer button raises the bar, so the best-aimed one
        // is kept.
        double nearest = Math.cos(BUTTON_AIM * Mth.DEG_TO_RAD);
        for (final Button button : Button.values()) {
            final Vec3 at = this.position().add(JumperHull.toWorld(button.at(), this.getYRot() * Mth.DEG_TO_RAD));
            final double facing = at.subtract(eye).normalize().dot(look);
            if (facing > nearest) {
                nearest = facing;
                best = button;
            }
        }
        return best;
    }

    // a seated rider: the pilot presses the button looked at, anyone may move to another seat looked at
    private void useAboard(final ServerPlayer player) {
        if (this.seatOf(player) == JumperSeat.HELM) {
            final Button button = this.buttonLookedAt(player);
            if (button != null) {
                this.press(player, button);
                return;
            }
        }
        final JumperSeat aimed = this.seatLookedAt(player, this.seatOf(player));
        if (aimed != null) {
            if (this.occupant(aimed) != null) {
                player.sendOverlayMessage(Component.translatableWithFallback(
                    "message.sgcraft.puddle_jumper.seat_taken", "Someone sits there"));
            } else {
                this.sit(player, aimed);
            }
        }
    }

    /**
     * Opens the dialing computer for a rider who may use it, or tells them why not.
     */
    public void openComputer(final ServerPlayer player) {
        if (player.getVehicle() != this) {
            return;
        }
        final JumperSeat own = this.seatOf(player);
        if (!this.powered()) {
            player.sendOverlayMessage(Component.translatableWithFallback(
                "message.sgcraft.puddle_jumper.computer_off", "The computer is dark with the drive off")
                .withStyle(ChatFormatting.RED));
            return;
        }
        if (!this.mayUseComputer(player)) {
            player.sendOverlayMessage(own == JumperSeat.HELM
                ? Component.translatableWithFallback(
                    "message.sgcraft.puddle_jumper.dialer_taken", "The computer is worked from the seat beside you")
                : Component.translatableWithFallback(
                    "message.sgcraft.puddle_jumper.no_computer", "The computer is worked from the front seats"));
            return;
        }
        this.dialer.gate();
        SGNetwork.send(player, new ComputerPayloads.Screen(DialerRef.ABOARD, true));
    }

    /** the seat nearest the player's line of sight, other than their own */
    @Nullable
    private JumperSeat seatLookedAt(final Player player, @Nullable final JumperSeat own) {
        final var eye = player.getEyePosition();
        final var look = player.getViewVector(1F);
        JumperSeat best = null;
        double nearest = Math.cos(SEAT_AIM * Mth.DEG_TO_RAD);
        for (final JumperSeat seat : JumperSeat.values()) {
            if (seat != own) {
                final var at = this.position().add(seat.offset().add(0D, 0.5D, 0D).yRot(-this.getYRot() * Mth.DEG_TO_RAD));
                final double facing = at.subtract(eye).normalize().dot(look);
                if (facing > nearest) {
                    nearest = facing;
                    best = seat;
                }
            }
        }
        return best;
    }

    /** whether nothing of the hull stands between the player's eye and the seat */
    private boolean seatInSight(final Player player, final JumperSeat seat) {
        final var eye = player.getEyePosition();
        final var at = this.position().add(seat.offset().add(0D, 0.5D, 0D).yRot(-this.getYRot() * Mth.DEG_TO_RAD));
        for (final VoxelShape shape : this.hull()) {
            if (shape.clip(eye, at, BlockPos.ZERO) != null) {
                return false;
            }
        }
        return true;
    }

    private boolean mayUseComputer(final Player player) {
        if (player.getVehicle() != this) {
            return false;
        }
        final JumperSeat seat = this.seatOf(player);
        // the dialer seat, or the helm while nobody sits at the dialer
        return seat == JumperSeat.DIALER ||
            (seat == JumperSeat.HELM && !(this.occupant(JumperSeat.DIALER) instanceof Player));
    }

    /**
     * Performs a computer action for a rider who may use the computer while the jumper is powered.
     */
    public void dialerAction(final ServerPlayer player, final ComputerPayloads.Action action) {
        // CLOSE is never passed on; with the drive off or the seat not allowed, every other action
        // is ignored.
        if (action.kind() != ComputerPayloads.Action.Kind.CLOSE && this.powered() && this.mayUseComputer(player)) {
            DialingComputers.perform(player, DialerRef.ABOARD, this.dialer, this, action);
        }
    }

    private void pickUp(final ServerPlayer player) {
        final var item = new ItemStack(SGItems.PUDDLE_JUMPER);
        // the item keeps the jumper's name
        item.set(DataComponents.CUSTOM_NAME, this.getCustomName());
        if (!player.getInventory().add(item)) {
            this.spawnAtLocation(player.level(), item);
        }
        this.discard();
    }

    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float damage) {
        return this.hurtFrom(level, source, damage, null);
    }

    /** As {@link #hurtServer}, but with the point the blow came from, when the caller knows it. */
    public boolean hurtFrom(final ServerLevel level, final DamageSource source, final float damage, @Nullable final Vec3 from) {
        final Entity attacker = source.getEntity();
        // nothing aboard can hurt the jumper
        if (attacker != null && (attacker.getVehicle() == this || this.inside(attacker.getEyePosition()))) {
            return false;
        }
        float through = damage;
        // Damage that bypasses invulnerability and creative players go straight past the shield.
        if (this.shieldUp() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !(attacker instanceof Player player && player.getAbilities().instabuild)) {
            // without a known origin, the hit is taken from below
            final Vec3 struck = from != null ? from
                : source.getSourcePosition() != null ? source.getSourcePosition()
                : attacker != null ? attacker.getEyePosition() : this.position().add(0D, -1D, 0D);
            through = this.shieldHit(level, struck, damage);
            if (through <= 0F) {
                return false;
            }
        }
        // Whatever gets through is cut by TOUGHNESS, so 10 through becomes 2.
        return super.hurtServer(level, source, through / TOUGHNESS);
    }

    protected Item getDropItem() {
        return SGItems.PUDDLE_JUMPER;
    }

    public ItemStack getPickResult() {
        return new ItemStack(SGItems.PUDDLE_JUMPER);
    }

    protected void readAdditionalSaveData(final ValueInput input) {
        this.seats.clear();
        this.seats.putAll(input.read("seats", SEATS_CODEC).orElse(Map.of()));
        // The map is resynced after load so clients get the restored seats.
        this.syncSeats();
        this.entityData.set(DIALER_LINKED, input.read("dialer_linked", BlockPos.CODEC));
        this.entityData.set(DIALER_MODE, input.read("dialer_mode", ComputerDialMode.CODEC).orElse(ComputerDialMode.GATE).getSerializedName());
        this.entityData.set(DIALER_ALARM_OFF, input.getBooleanOr("dialer_alarm_off", false));
        this.dialer.setHistory(input.read("dialer_history", DialingComputerBlockEntity.Dialed.CODEC.listOf()).orElse(List.of()));
        this.entityData.set(POWERED, input.getBooleanOr("powered", false));
        this.entityData.set(DRONES_LEFT, input.getIntOr("drones", DRONES));
        // A saved armed, shielded or cloaked state only comes back if the jumper is powered, and
        // the cloak only if the shield is down.
        this.entityData.set(ARMED, input.getBooleanOr("armed", false) && this.powered());
        this.entityData.set(FRIENDLY_FIRE, input.getBooleanOr("friendly_fire", false));
        this.entityData.set(HEADLIGHTS, input.getBooleanOr("headlights", false));
        this.setGeneratorEnergy(input.getDoubleOr("generator", JumperSettings.current().generatorCapacity()));
        this.entityData.set(SHIELD, input.getBooleanOr("shield", false) && this.powered());
        this.entityData.set(CLOAKED, input.getBooleanOr("cloaked", false) && this.powered() && !this.shieldUp());
        // The cloak fade starts at its end state so a loaded jumper does not fade in or out.
        this.cloak = this.cloaked() ? 1F : 0F;
        this.cloakO = this.cloak;
        this.headlights.remember(input.read("lights", BlockPos.CODEC.listOf()).orElse(List.of()));
    }

    protected void addAdditionalSaveData(final ValueOutput output) {
        output.store("seats", SEATS_CODEC, Map.copyOf(this.seats));
        this.dialer.linked().ifPresent(pos -> output.store("dialer_linked", BlockPos.CODEC, pos));
        output.store("dialer_mode", ComputerDialMode.CODEC, this.dialer.mode());
        output.putBoolean("dialer_alarm_off", this.dialer.alarmOff());
        output.store("dialer_history", DialingComputerBlockEntity.Dialed.CODEC.listOf(), this.dialer.history());
        output.putBoolean("powered", this.powered());
        output.putInt("drones", this.drones());
        output.putBoolean("armed", this.armed());
        output.putBoolean("friendly_fire", this.friendlyFire());
        output.putBoolean("headlights", this.headlights());
        output.putDouble("generator", this.generatorEnergy());
        output.putBoolean("shield", this.shieldUp());
        output.putBoolean("cloaked", this.cloaked());
        output.store("lights", BlockPos.CODEC.listOf(), this.headlights.placed());
    }

    /**
     * The jumper's dialing computer: its state lives in the jumper's synced data, and its gate is the one
     * linked, else the nearest in reach.
     */
    private final class Dialer implements DialingTerminal {

        /** the last text decoded, so an unchanged string is not decoded again */
        private String historyText = "";
        private List<DialingComputerBlockEntity.Dialed> history = List.of();

        @Override
        public Optional<BlockPos> linked() {
            return PuddleJumperEntity.this.entityData.get(DIALER_LINKED);
        }

        @Override
        public ComputerDialMode mode() {
            final String name = PuddleJumperEntity.this.entityData.get(DIALER_MODE);
            for (final ComputerDialMode mode : ComputerDialMode.values()) {
                if (mode.getSerializedName().equals(name)) {
                    return mode;
                }
            }
            return ComputerDialMode.GATE;
        }

        @Override
        public boolean alarmOff() {
            return PuddleJumperEntity.this.entityData.get(DIALER_ALARM_OFF);
        }

        @Override
        public List<DialingComputerBlockEntity.Dialed> history() {
            final String text = PuddleJumperEntity.this.entityData.get(DIALER_HISTORY);
            if (!text.equals(this.historyText)) {
                final List<DialingComputerBlockEntity.Dialed> history = new ArrayList<>();
                for (final String line : text.split("\n")) {
                    // Lines of one character or fewer carry no address and are skipped, which also
                    // drops the empty piece after the last '\n'.
                    if (line.length() > 1) {
                        history.add(new DialingComputerBlockEntity.Dialed(line.substring(1), line.charAt(0) == '1'));
                    }
                }
                this.history = List.copyOf(history);
                this.historyText = text;
            }
            return this.history;
        }

        /** One line per entry: '1' or '0' for connected, then the address. */
        void setHistory(final List<DialingComputerBlockEntity.Dialed> history) {
            final StringBuilder text = new StringBuilder();
            for (final DialingComputerBlockEntity.Dialed dialed : history) {
                text.append(dialed.connected() ? '1' : '0').append(dialed.address()).append('\n');
            }
            PuddleJumperEntity.this.entityData.set(DIALER_HISTORY, text.toString());
        }

        @Override
        public String pictureName() {
            return "jumper_" + PuddleJumperEntity.this.getUUID();
        }

        @Override
        public boolean gone() {
            return PuddleJumperEntity.this.isRemoved();
        }

        @Override
        public Optional<Stargate> gate() {
            if (PuddleJumperEntity.this.level() instanceof final ServerLevel level) {
                final BlockPos at = PuddleJumperEntity.this.blockPosition();
                final Optional<Stargate> linked = GateLinks.inReach(level, this.linked().orElse(null), at, GATE_REACH);
                // a linked gate that is busy stays linked
                if (linked.isPresent() && linked.get().state() != GateState.IDLE) {
                    return linked;
                }
                // otherwise link to the nearest gate in reach
                final BlockPos nearest = GateLinks.nearest(level, at, GATE_REACH);
                // The nearest gate replaces the link, including clearing it when none is in reach.
                PuddleJumperEntity.this.entityData.set(DIALER_LINKED, Optional.ofNullable(nearest));
                return GateLinks.inReach(level, nearest, at, GATE_REACH);
            }
            return Optional.empty();
        }

        @Override
        public void setMode(final ComputerDialMode mode) {
            PuddleJumperEntity.this.entityData.set(DIALER_MODE, mode.getSerializedName());
        }

        @Override
        public void setAlarmOff(final boolean off) {
            PuddleJumperEntity.this.entityData.set(DIALER_ALARM_OFF, off);
        }

        @Override
        public void remember(final String address, final boolean connected) {
            this.setHistory(DialingTerminal.remembering(this.history(), address, connected));
        }
    }
}
