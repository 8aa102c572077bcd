package com.valsalor.sgcraft.mod.shield;

import com.valsalor.sgcraft.api.energy.EnergySource;
import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.sound.SGSounds;
import com.valsalor.sgcraft.mod.zpm.ZpmDeviceBlockEntity;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;
import com.valsalor.sgcraft.mod.zpm.ZpmSettings;
import com.valsalor.sgcraft.mod.zpm.Zpms;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The city shield generator. An ellipsoid barrier around itself — {@code width} out on both horizontal axes,
 * {@code above} up and {@code below} down — with a power draw that grows with the volume it covers.
 *
 * <p>Living things crossing into the barrier are put back where they stood, and projectiles crossing it are removed.
 * Nothing inside is pushed out, and things can walk out.</p>
 */
public final class CityShieldBlockEntity extends BlockEntity {

    /** The ticket the shield's chunks are held with. */
    public static final TicketType TICKET = new TicketType(0, 15);

    /** Chunks held past the barrier's width while it is up. */
    private static final int TICKET_MARGIN = 2;

    /** Ticks of draw the sources must hold for the shield to be raised. */
    private static final int RAISE_TICKS = 200;

    /** How far past the barrier's bounds the entity scan reaches. */
    private static final double LOOK_PAST = 2;

    /** Blocks a thing may have travelled between two server ticks and still be turned away. */
    private static final double MOST_MOVED = 10;

    /** Volume the raise and lower sounds play at. */
    private static final float VOLUME = 4;

    /** Ticks between re-counts of where the energy is coming from. */
    private static final int SOURCES_TICKS = 20;

    private boolean active;
    /**
     * These defaults match the fallbacks in loadAdditional, so a generator saved without a size
     * loads at the same size.
     */
    private int width = 32;
    private int above = 24;
    private int below = 8;
    private @Nullable UUID owner;

    /** Fractional energy not yet taken off the sources, so a draw of less than one per tick is not lost to rounding. */
    private double owed;

    /** The radius, in chunks, the held chunks were added at; 0 when none are held. */
    private int ticket;

    /** How far the dome has grown on the client, easing from 0 to 1 as it rises and back as it falls. */
    private float spread;

    /** Where each entity near the shield stood last tick, to put it back there if it crosses in. */
    private Map<UUID, Vec3> lastSeen = new HashMap<>();

    /** The sources being drawn from, counted again after a short while rather than every tick. */
    private List<EnergySource> paying = List.of();

    /** The game time the paying list was counted at. */
    private long payingFound = Long.MIN_VALUE;

    private final SimpleContainer zpms = new SimpleContainer(CityShieldMenu.SLOTS) {
        @Override
        public int getMaxStackSize() {
            // One zpm per slot.
            return 1;
        }

        @Override
        public boolean canPlaceItem(final int slot, final ItemStack stack) {
            // Only zpms may go in, the same rule the menu's slots keep.
            return ZpmItem.is(stack);
        }

        @Override
        public boolean stillValid(final Player player) {
            // The usual block entity reach check, so the menu closes when the player walks away or
            // the block goes.
            return Container.stillValidBlockEntity(CityShieldBlockEntity.this, player);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            CityShieldBlockEntity.this.payingFound = Long.MIN_VALUE;
            CityShieldBlockEntity.this.setChanged();
        }
    };

    public CityShieldBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.CITY_SHIELD, pos, state);
    }

    public boolean active() {
        return this.active;
    }

    public int width() {
        return this.width;
    }

    public int above() {
        return this.above;
    }

    public int below() {
        return this.below;
    }

    public Optional<UUID> owner() {
        return Optional.ofNullable(this.owner);
    }

    void setOwner(final UUID owner) {
        this.owner = owner;
        // Marks the generator changed so the owner is saved.
        this.setChanged();
    }

    /**
     * @return how much of a full swell the dome has grown to, from 0 to 1
     */
    public float spread() {
        return this.spread;
    }

    /** @return the centre of the generator's block, the centre the shield spreads from */
    public Vec3 center() {
        return Vec3.atCenterOf(this.worldPosition);
    }

    /** @return whether a point is inside the barrier */
    public boolean inside(final Vec3 point) {
        return inside(this.center(), this.width, this.above, this.below, point);
    }

    /**
     * Whether a point is inside an ellipsoid of a given size.
     *
     * @param center where the generator stands
     * @param width blocks out on both horizontal axes
     * @param above blocks up
     * @param below blocks down
     * @param point the point asked about
     * @return whether it is inside
     */
    public static boolean inside(final Vec3 center, final int width, final int above, final int below, final Vec3 point) {
        final double dy = point.y - center.y;
        // Each half is scaled on its own, making two half-ellipsoids. With above 24 and below 8, a
        // point 12 up gives y 0.5 (inside), while 12 down gives 1.5 (outside). A point exactly on
        // the wall counts as inside.
        final double y = dy / (dy >= 0 ? above : below);
        final double x = (point.x - center.x) / width;
        final double z = (point.z - center.z) / width;
        return x * x + y * y + z * z <= 1;
    }

    /**
     * @param width blocks out on both horizontal axes
     * @param above blocks up
     * @param below blocks down
     * @return the ellipsoid's volume, which the shield's energy draw is worked out from
     */
    public static double volume(final int width, final int above, final int below) {
        // Two half-ellipsoids, 2/3·π·w²·above plus 2/3·π·w²·below. The defaults 32, 24, 8 give
        // 2/3·π·1024·32 ≈ 68,629 blocks.
        return 2.0 / 3.0 * Math.PI * width * width * (above + below);
    }

    /**
     * @param width blocks out on both horizontal axes
     * @param above blocks up
     * @param below blocks down
     * @return the energy such a shield draws, per tick
     */
    public static double energyPerTick(final int width, final int above, final int below) {
        // Usually a fraction. The defaults draw about 0.0686 × the configured per-million rate
        // each tick, and pay() carries the remainder in owed.
        return volume(width, above, below) / 1_000_000 * ShieldSettings.current().cityEnergyPerMillionBlocks();
    }

    /** @return the energy this shield draws, per tick */
    public double energyPerTick() {
        return energyPerTick(this.width, this.above, this.below);
    }

    /**
     * Every loaded power unit within the configured reach, nearest first.
     *
     * @return the units
     */
    public List<PowerUnitBlockEntity> powerUnits() {
        final List<PowerUnitBlockEntity> units = new ArrayList<>();
        if (this.level == null) {
            return units;
        }
        final int reach = ShieldSettings.current().cityPowerReach();
        // Scans a cube of (2·reach+1)³ positions, for example 35,937 at a reach of 16. Every call
        // to sources() pays this.
        for (final BlockPos pos : BlockPos.betweenClosed(
                this.worldPosition.offset(-reach, -reach, -reach),
                this.worldPosition.offset(reach, reach, reach)
        )) {
            // isLoaded is checked first so the scan never loads a chunk.
            if (this.level.isLoaded(pos) && this.level.getBlockEntity(pos) instanceof final PowerUnitBlockEntity unit) {
                units.add(unit);
            }
        }
        units.sort(Comparator.comparingDouble(unit -> unit.getBlockPos().distSqr(this.worldPosition)));
        return units;
    }

    /**
     * The generator's own three zpm slots, drawn from before any other source.
     *
     * @return the slots, as a container for a menu to show
     */
    public Container zpms() {
        return this.zpms;
    }

    /**
     * Every energy source within reach: the generator's own zpm slots first, then the power units, then the loaded
     * zpm devices, each nearest first.
     *
     * @return the sources
     */
    public List<EnergySource> sources() {
        final List<EnergySource> sources = new ArrayList<>();

        // The slots count as a source only if a zpm held charge when the list was made.
        if (!Zpms.charged(this.zpms).isEmpty()) {
            sources.add(new EnergySource() {
                @Override
                public long available() {
                    return Zpms.available(Zpms.charged(CityShieldBlockEntity.this.zpms));
                }

                @Override
                public long draw(final long wanted, final boolean simulate) {
                    if (simulate) {
                        // A simulated draw reports what could be given without touching the zpms.
                        return Math.max(0, Math.min(wanted, this.available()));
                    }
                    final long given = Zpms.drawEnergy(Zpms.charged(CityShieldBlockEntity.this.zpms), wanted);
                    // The container's setChanged also saves the generator and resets payingFound.
                    CityShieldBlockEntity.this.zpms.setChanged();
                    Zpms.showViewers(CityShieldBlockEntity.this.level, CityShieldBlockEntity.this.zpms);
                    return given;
                }
            });
        }

        for (final PowerUnitBlockEntity unit : this.powerUnits()) {
            sources.add(new EnergySource() {
                @Override
                public long available() {
                    // The list is kept for up to SOURCES_TICKS, so a unit removed in the meantime
                    // gives nothing instead of being drawn from.
                    return unit.isRemoved() ? 0 : unit.available();
                }

                @Override
                public long draw(final long wanted, final boolean simulate) {
                    return unit.isRemoved() ? 0 : unit.draw(wanted, simulate);
                }
            });
        }

        if (this.level != null) {
            final int reach = ZpmSettings.current().searchRange();
            final List<ZpmDeviceBlockEntity> devices = new ArrayList<>();
            for (final BlockPos pos : BlockPos.betweenClosed(
                    this.worldPosition.offset(-reach, -reach, -reach),
                    this.worldPosition.offset(reach, reach, reach)
            )) {
                if (!this.level.isLoaded(pos)) {
                    continue;
                }
                // Devices with nothing loaded are left out when the list is made.
                if (!(this.level.getBlockEntity(pos) instanceof final ZpmDeviceBlockEntity device) || device.loaded() <= 0) {
                    continue;
                }
                devices.add(device);
            }
            devices.sort(Comparator.comparingDouble(device -> device.getBlockPos().distSqr(this.worldPosition)));
            for (final ZpmDeviceBlockEntity device : devices) {
                sources.add(new EnergySource() {
                    @Override
                    public long available() {
                        return device.isRemoved() ? 0 : device.available();
                    }

                    @Override
                    public long draw(final long wanted, final boolean simulate) {
                        return device.isRemoved() ? 0 : device.draw(wanted, simulate);
                    }
                });
            }
        }
        return sources;
    }

    /** @return the energy all of {@link #sources()} hold, together */
    public long available() {
        // Collects every source again, including both block scans, on each call.
        long available = 0;
        for (final EnergySource source : this.sources()) {
            available += source.available();
        }
        return available;
    }

    /**
     * Set how large the barrier is, clamped between 3 and the config's cap.
     *
     * @param width blocks out on both horizontal axes
     * @param above blocks up
     * @param below blocks down
     */
    public void resize(final int width, final int above, final int below) {
        final int most = ShieldSettings.current().cityMaxRadius();
        // min is applied before max, so a configured cap below 3 still gives 3.
        this.width = Math.max(ShieldSettings.CITY_MIN_RADIUS, Math.min(most, width));
        this.above = Math.max(ShieldSettings.CITY_MIN_RADIUS, Math.min(most, above));
        this.below = Math.max(ShieldSettings.CITY_MIN_RADIUS, Math.min(most, below));
        // While up, the chunk radius follows the new width.
        if (this.active) {
            this.holdChunks();
        }
        this.changed();
    }

    /**
     * Raise the shield, if the sources hold enough energy for {@link #RAISE_TICKS} ticks of its draw; raising one
     * that is already up does nothing.
     *
     * @return whether the shield is up
     */
    public boolean raise() {
        if (this.active) {
            return true;
        }
        // The sources must hold 200 ticks of draw. At 0.25 per tick that is ceil(50) = 50.
        if (this.available() < Math.ceil(this.energyPerTick() * RAISE_TICKS)) {
            return false;
        }
        this.active = true;
        this.holdChunks();
        this.play(SGSounds.CITY_SHIELD_UP);
        // Registers the shield so CityShields.protects can see it.
        CityShields.raised(this);
        this.changed();
        return true;
    }

    /** Lower the shield and let its chunks go. */
    public void lower() {
        if (!this.active) {
            return;
        }
        this.active = false;
        // Old positions are dropped, so the next raise does not bounce anything based on where it
        // stood before.
        this.lastSeen = new HashMap<>();
        this.releaseChunks();
        this.play(SGSounds.CITY_SHIELD_DOWN);
        CityShields.lowered(this);
        this.changed();
    }

    /** Pay for the shield and turn back whatever crosses into it, once a server tick. */
    public static void serverTick(final ServerLevel level, final BlockPos pos, final CityShieldBlockEntity shield) {
        if (!shield.active) {
            return;
        }
        // Re-registers every tick. A shield loaded as active never went through raise(), and this
        // is what adds it back.
        CityShields.raised(shield);
        if (!shield.pay()) {
            shield.lower();
            return;
        }
        // The held chunks follow the config setting while the shield is up.
        if (shield.ticket == 0 && ShieldSettings.current().cityKeepsChunksLoaded()) {
            shield.holdChunks();
        } else if (shield.ticket != 0 && !ShieldSettings.current().cityKeepsChunksLoaded()) {
            shield.releaseChunks();
        }
        // Entities are turned back only once the tick's energy has been paid.
        shield.stopEntering(level);
    }

    /**
     * Step the dome's rise and fall, once a client tick. Carries no game logic.
     *
     * @param shield the shield
     */
    public static void clientTick(final CityShieldBlockEntity shield) {
        // Taller shields take longer to spread, never less than half of RAISE_TICKS.
        final int span = Math.max(shield.above, shield.below);
        // The divisor works out to 100·span/128 in whole numbers, so any span up to 128 takes 100
        // ticks. A span of 256 takes 200 ticks, with a step of 0.005.
        final float step = 1F / Math.max(RAISE_TICKS / 2, RAISE_TICKS / 2 * span / 128);
        shield.spread = shield.active
                ? Math.min(1F, shield.spread + step)
                : Math.max(0F, shield.spread - step);
    }

    /**
     * Take this tick's draw off the sources, or say there was not enough.
     *
     * @return whether the energy was paid
     */
    private boolean pay() {
        // The fraction builds up across ticks. At 0.25 per tick, 1 is taken on every fourth tick.
        this.owed += this.energyPerTick();
        final long due = (long) Math.floor(this.owed);
        // No whole unit is due yet, so no source is touched and the tick counts as paid.
        if (due <= 0) {
            return true;
        }
        // Collect the sources again only every SOURCES_TICKS ticks.
        final long now = this.level == null ? 0 : this.level.getGameTime();
        if (now - this.payingFound >= SOURCES_TICKS || now < this.payingFound) {
            this.paying = this.sources();
            this.payingFound = now;
        }
        long available = available(this.paying);
        // If the cached sources fall short, collect them again before giving up.
        if (available < due && this.payingFound != now) {
            this.paying = this.sources();
            this.payingFound = now;
            available = available(this.paying);
        }
        // Nothing is drawn unless the total covers the whole amount due.
        if (available < due) {
            return false;
        }
        long left = due;
        for (final EnergySource source : this.paying) {
            if (left <= 0) {
                break;
            }
            // A source may give less than asked; whatever is left carries on to the next source.
            left -= source.draw(left, false);
        }
        // Only what was actually taken comes off owed. The rest stays owed, and false is returned
        // if anything was short.
        this.owed -= due - left;
        return left <= 0;
    }

    /**
     * The energy a set of sources hold, together.
     *
     * @param sources the sources
     * @return how much energy
     */
    private static long available(final List<EnergySource> sources) {
        long available = 0;
        for (final EnergySource source : sources) {
            available += source.available();
        }
        return available;
    }

    /**
     * Send back whatever has crossed into the barrier since last tick, to where it stood last tick.
     *
     * @param level the level
     */
    private void stopEntering(final ServerLevel level) {
        final Vec3 center = this.center();
        // The box reaches LOOK_PAST beyond the bounds, so things just outside have a position
        // recorded before they cross.
        final AABB around = new AABB(
                center.x - this.width - LOOK_PAST,
                center.y - this.below - LOOK_PAST,
                center.z - this.width - LOOK_PAST,
                center.x + this.width + LOOK_PAST,
                center.y + this.above + LOOK_PAST,
                center.z + this.width + LOOK_PAST
        );
        // This replaces lastSeen each tick, so anything that leaves the box or is skipped is
        // forgotten.
        final Map<UUID, Vec3> seen = new HashMap<>();
        // (1 - reach) × least is at most the distance to the wall. With a smallest half-size of 8
        // this never exceeds 10, so nothing is ever skipped.
        final double least = Math.min(this.width, Math.min(this.above, this.below));
        for (final Entity entity : level.getEntities((Entity) null, around, Entity::isAlive)) {
            if (entity.isPassenger()) {
                // Riders are left to their mount.
                continue;
            }
            final double reach = this.reach(
                    entity.getX(),
                    entity.getY() + entity.getBbHeight() / 2,
                    entity.getZ()
            );
            // Skip things deep inside; only those near the wall can have crossed it since last tick.
            if ((1 - reach) * least > MOST_MOVED + entity.getBbHeight()) {
                continue;
            }
            final Vec3 feet = entity.position();
            // Something not seen last tick falls back to its own previous-tick position.
            final Vec3 last = this.lastSeen.getOrDefault(entity.getUUID(), new Vec3(entity.xo, entity.yo, entity.zo));
            seen.put(entity.getUUID(), feet);
            // Test the middle of the body rather than the feet.
            final double middle = entity.getBbHeight() / 2;
            final Vec3 now = feet.add(0, middle, 0);
            final Vec3 before = last.add(0, middle, 0);
            // Only things inside now that were outside last tick are turned back. Things leaving,
            // or already inside, are let be.
            if (!this.inside(now) || this.inside(before)) {
                continue;
            }
            // A jump this large between two ticks is a teleport, not a crossing.
            if (now.distanceTo(before) > MOST_MOVED) {
                continue;
            }
            // Projectiles are removed, not moved.
            if (entity instanceof Projectile) {
                entity.discard();
                continue;
            }
            // Bounce the motion back outward, at half strength.
            final Vec3 motion = entity.getDeltaMovement();
            // Horizontal motion is reversed at half strength. Falling turns into a small upward
            // push, and upward motion is cancelled.
            entity.setDeltaMovement(motion.x * -0.5, Math.min(motion.y, 0) * -0.5, motion.z * -0.5);
            // Stops fall distance built before the bounce from turning into damage.
            entity.resetFallDistance();
            if (entity instanceof final ServerPlayer player) {
                // The client drives a player's own movement, so the player is moved through the
                // connection.
                player.connection.teleport(last.x, last.y, last.z, entity.getYRot(), entity.getXRot());
            } else {
                entity.teleportTo(last.x, last.y, last.z);
            }
            entity.needsSync = true;
            // It is standing at `last` now.
            seen.put(entity.getUUID(), last);
        }
        this.lastSeen = seen;
    }

    /**
     * How far a point is from the generator, as a fraction of the shield's size: 1 on the wall, less the nearer in
     * it is, more the further out.
     *
     * @param x a coordinate
     * @param y a coordinate
     * @param z a coordinate
     * @return how far out, as a fraction of the shield
     */
    private double reach(final double x, final double y, final double z) {
        final Vec3 center = this.center();
        final double dy = y - center.y;
        // The same half-ellipsoid scaling as inside(), so reach ≤ 1 exactly when inside() is true.
        final double up = dy / (dy >= 0 ? this.above : this.below);
        final double across = (x - center.x) / this.width;
        final double along = (z - center.z) / this.width;
        return Math.sqrt(across * across + up * up + along * along);
    }

    /** Hold the shield's chunks at the radius it needs, if the config asks for it. */
    private void holdChunks() {
        if (!(this.level instanceof final ServerLevel level)) {
            return;
        }
        final int radius = ShieldSettings.current().cityKeepsChunksLoaded()
                ? (this.width + 15) / 16 + TICKET_MARGIN
                : 0;
        // The same radius means the ticket already held stays as it is.
        if (radius == this.ticket) {
            return;
        }
        // The old ticket must be removed at its own radius before one is added at the new radius.
        this.releaseChunks();
        if (radius > 0) {
            level.getChunkSource().addTicketWithRadius(TICKET, ChunkPos.containing(this.worldPosition), radius);
            this.ticket = radius;
            this.setChanged();
        }
    }

    /** Let the held chunks go. */
    private void releaseChunks() {
        // The ticket is removed at the radius it was added at, even if the shield has been resized since.
        if (this.ticket > 0 && this.level instanceof final ServerLevel level) {
            level.getChunkSource().removeTicketWithRadius(
                    TICKET,
                    ChunkPos.containing(this.worldPosition),
                    this.ticket
            );
        }
        // Marks the generator changed only when a ticket was actually held.
        if (this.ticket != 0) {
            this.ticket = 0;
            this.setChanged();
        }
    }

    /** Play a sound at the shield's centre. */
    private void play(final SoundEvent sound) {
        if (this.level == null) {
            return;
        }
        final Vec3 center = this.center();
        this.level.playSound(null, center.x, center.y, center.z, sound, SoundSource.BLOCKS, VOLUME, 1F);
    }

    /** Save it and tell the clients, after a resize or a raise or a lower. */
    private void changed() {
        this.setChanged();
        if (this.level != null) {
            // Sends getUpdatePacket to the clients, so they see the new size and state for the
            // dome.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        // Lets the chunks go, unregisters the shield and drops its zpms before the block goes.
        this.releaseChunks();
        CityShields.lowered(this);
        if (this.level != null) {
            Containers.dropContents(this.level, pos, this.zpms);
        }
    }

    /**
     * Open this generator's menu for a player.
     *
     * @param player who opened it
     */
    public void open(final ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, opener) -> new CityShieldMenu(containerId, inventory, this.zpms),
                this.getBlockState().getBlock().getName()
        ));
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Also covers chunk unloads, so a shield that is no longer loaded stops protecting.
        CityShields.lowered(this);
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        this.active = input.getBooleanOr("active", false);
        this.width = input.getIntOr("width", 32);
        this.above = input.getIntOr("above", 24);
        this.below = input.getIntOr("below", 8);
        this.owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        this.owed = input.getDoubleOr("owed", 0);
        this.ticket = input.getIntOr("ticket", 0);
        // Exactly three slots. Items saved for slots past these are not read.
        final NonNullList<ItemStack> items = NonNullList.withSize(CityShieldMenu.SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        for (int slot = 0; slot < items.size(); slot++) {
            this.zpms.getItems().set(slot, items.get(slot));
        }
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("active", this.active);
        output.putInt("width", this.width);
        output.putInt("above", this.above);
        output.putInt("below", this.below);
        // With no owner, nothing is written, and loading gives null again, which lets anyone work
        // the shield.
        if (this.owner != null) {
            output.store("owner", UUIDUtil.CODEC, this.owner);
        }
        output.putDouble("owed", this.owed);
        output.putInt("ticket", this.ticket);
        ContainerHelper.saveAllItems(output, this.zpms.getItems());
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // Clients receive the full saved state, slots included.
        return this.saveCustomOnly(registries);
    }

}
