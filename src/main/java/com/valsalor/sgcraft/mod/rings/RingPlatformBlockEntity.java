/*
 * Keeps one ring platform's state: a link to another position in the same dimension, an access
 * list, an energy store backed by a four-slot naquadah bank, and the state of a running transport.
 * start() begins a run by fixing the floor height and start time and sending them to clients.
 * serverTick then counts runTicks; on the initiating end it has Rings step both ends on the ticks
 * Rings.steps picks, and it ends the run at DONE_TICKS or once overdue. Costs go through pay,
 * which burns naquadah only while stored energy falls short of the cost. The control menu reads
 * energy, capacity, uses left and the link flag through a ContainerData packed with
 * RingPlatformMenu.part.
 */
package com.valsalor.sgcraft.mod.rings;

import com.valsalor.sgcraft.mod.SGClock;
import com.valsalor.sgcraft.mod.block.entity.SGBlockEntityTypes;
import com.valsalor.sgcraft.mod.energy.FeRate;
import com.valsalor.sgcraft.mod.energy.FeSink;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.obelisk.ConfigurableTransport;
import com.valsalor.sgcraft.mod.obelisk.ObeliskAccess;
import com.valsalor.sgcraft.mod.obelisk.TransportAccess;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The ring platform's data: a linked destination, a four-slot naquadah fuel bank, an energy
 * store for Forge Energy, and the state of a running transport. Clients receive only the run's
 * start time and floor height.
 */
public final class RingPlatformBlockEntity extends BlockEntity implements ConfigurableTransport, FeSink,
        WorldlyContainer {
    /**
     * Shared with RingPlatformMenu, which builds one slot per fuel stack.
     */
    public static final int SLOTS = 4;
    /**
     * Every face exposes all slots. Only insertion is allowed through them, because
     * canTakeItemThroughFace refuses every extraction.
     */
    private static final int[] ALL_SLOTS = IntStream.range(0, SLOTS).toArray();

    /**
     * Half of Long.MIN_VALUE, so SGClock.now - startTime in overdue stays in range for clock
     * values below 2^62 and comes out huge and positive. An idle platform therefore reads as
     * overdue. Long.MIN_VALUE itself would wrap to a negative difference.
     */
    private static final long IDLE = Long.MIN_VALUE / 2;

    private final NonNullList<ItemStack> fuel = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    private final TransportAccess access = new TransportAccess();
    /**
     * Null when unlinked. link() pairs it with this platform's own dimension.
     */
    private @Nullable BlockPos link;
    /**
     * Internal energy units, not FE; setStored and pay keep it at or above zero.
     */
    private double energy;

    /**
     * -1 when no run is active, otherwise the number of server ticks since start.
     */
    private int runTicks = -1;
    /**
     * Chooses the run length in overdue, and whether serverTick drives the steps.
     */
    private boolean initiator;
    /**
     * Clock time from SGClock. On the receiving end it is set HALF_TICKS ahead of the real start.
     */
    private long startTime = IDLE;
    /**
     * Captured once by start so the transport volume does not move during a run.
     */
    private double floorY;

    /**
     * Holds whatever the first handler(...) call built. It is untyped, so every caller has to ask
     * for the same type.
     */
    private @Nullable Object handlers;

    public RingPlatformBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.RING_PLATFORM, pos, state);
    }

    /** Whether the platform hangs from a ceiling: a ceiling block, or nothing but air below it. */
    public boolean ceiling() {
        // A platform block that declares itself a ceiling counts at once, whatever lies below it.
        if (this.getBlockState().getBlock() instanceof RingPlatformBlock block && block.ceiling()) {
            return true;
        }
        // Air directly below also counts, so a platform placed over a drop is treated as hanging.
        return this.level != null && this.level.getBlockState(this.worldPosition.below()).isAir();
    }

    /**
     * Floor height: for a ceiling platform the nearest sturdy top within 12 blocks below, else
     * 12 blocks down; otherwise just above the platform.
     */
    public double findFloor() {
        // Floor-standing platforms, and a platform with no level, stand on their own top face.
        if (!this.ceiling() || this.level == null) {
            return this.worldPosition.getY() + 1;
        }
        // Example: a ceiling platform at y=70 with sturdy stone at y=66 stops at below=4 and
        // returns 67, the stone's top. If nothing sturdy is found within MAX_DROP, the result is
        // 70 - MAX_DROP.
        for (int below = 1; below <= Rings.MAX_DROP; below++) {
            final BlockPos pos = this.worldPosition.below(below);
            if (this.level.getBlockState(pos).isFaceSturdy(this.level, pos, Direction.UP)) {
                return pos.getY() + 1;
            }
        }
        return this.worldPosition.getY() - Rings.MAX_DROP;
    }

    /** The floor: fixed while a transport runs, measured afresh otherwise. */
    public double floor() {
        // While running, volume, floorCenter and center all use the floor fixed at start, even if
        // the blocks below change.
        return this.running() ? this.floorY : this.findFloor();
    }

    /** The region the transport acts on, starting at the floor. */
    public AABB volume() {
        return Rings.volume(this.worldPosition, this.floor());
    }

    /** The platform's center at floor level. */
    public Vec3 floorCenter() {
        return new Vec3(this.worldPosition.getX() + 0.5, this.floor(), this.worldPosition.getZ() + 0.5);
    }

    /** The platform's center, 1.2 above the floor. */
    public Vec3 center() {
        return this.floorCenter().add(0, 1.2, 0);
    }

    public boolean running() {
        // A run whose time has passed reads as stopped even before serverTick resets runTicks.
        return this.runTicks >= 0 && !this.overdue();
    }

    // The initiator's run lasts 282 ticks; the receiver's 141.
    private boolean overdue() {
        // With no level this is never overdue. Example: an initiator started at clock 1000 is
        // overdue after 1000 + DONE_TICKS. A receiver started at 500 has startTime 500 +
        // HALF_TICKS, so it is overdue only once the clock passes 500 + 2·HALF_TICKS.
        return this.level != null && SGClock.now(this.level) - this.startTime > (this.initiator ? Rings.DONE_TICKS : Rings.HALF_TICKS);
    }

    public long startTime() {
        return this.startTime;
    }

    public double runFloor() {
        return this.floorY;
    }

    /** Begins a run; the receiving end's start time lies 141 ticks ahead. */
    void start(final boolean initiator) {
        // runTicks restarts at 0 even if a run was already in progress.
        this.runTicks = 0;
        this.initiator = initiator;
        // The floor is measured before sync, so clients receive the same floor_y the server uses.
        this.floorY = this.findFloor();
        this.startTime = SGClock.now(this.level) + (initiator ? 0 : Rings.HALF_TICKS);
        if (initiator) {
            this.playSound();
        }
        // sync pushes start_time and floor_y to clients through the update tag.
        this.sync();
    }

    void playSound() {
        if (this.level != null) {
            final Vec3 at = this.center();
            // The sound plays at center(), 1.2 above the floor, at volume 1.5. Passing null as the
            // player sends it to every player in range.
            this.level.playSound(null, at.x, at.y, at.z, SGSounds.RING_TRANSPORT, SoundSource.BLOCKS, 1.5f, 1.0f);
        }
    }

    public static void serverTick(final ServerLevel level, final BlockPos pos, final BlockState state,
            final RingPlatformBlockEntity ring) {
        // Idle platforms skip the rest of the tick.
        if (ring.runTicks < 0) {
            return;
        }
        // Clearing an overdue run and marking it changed means the saved data no longer carries a
        // stale run.
        if (ring.overdue()) {
            ring.runTicks = -1;
            ring.setChanged();
            return;
        }
        // Pre-incremented, so the first tick after start is 1 and Rings.steps never sees 0.
        final int tick = ++ring.runTicks;
        // Only the initiator drives the steps, passing both ends. If Rings.partner finds no
        // partner, the steps are skipped but the run keeps counting.
        if (ring.initiator && Rings.steps(tick)) {
            Rings.partner(ring).ifPresent(partner -> Rings.step(ring, partner, tick));
        }
        // A receiver also stops here at DONE_TICKS, unless overdue has already ended its run.
        if (tick >= Rings.DONE_TICKS) {
            ring.runTicks = -1;
            ring.setChanged();
        }
    }

    public Optional<BlockPos> linkPos() {
        return Optional.ofNullable(this.link);
    }

    void setLink(@Nullable final BlockPos link) {
        // Stored through immutable(), so later changes to a mutable position passed in cannot move
        // the link.
        this.link = link == null ? null : link.immutable();
        this.setChanged();
    }

    @Override
    public Optional<GlobalPos> link() {
        return this.level != null && this.link != null
                ? Optional.of(GlobalPos.of(this.level.dimension(), this.link))
                : Optional.empty();
    }

    // --- ConfigurableTransport --------------------------------------------------------------

    @Override
    public void unlinkBoth() {
        Rings.unlink(this);
    }

    public boolean mayUse(final Player player) {
        // Permission checks are delegated to TransportAccess. The setters below call setChanged so
        // changes are saved.
        return this.access.mayUse(player);
    }

    public void setOwner(final UUID owner, final String name) {
        this.access.setOwner(owner, name);
        this.setChanged();
    }

    @Override
    public TransportAccess transportAccess() {
        return this.access;
    }

    @Override
    public void setAccess(final boolean everyone, final List<ObeliskAccess> entries) {
        this.access.set(everyone, entries);
        this.setChanged();
    }

    @Override
    public void refuseConfigure(final ServerPlayer player) {
        Rings.tell(player, "no_configure",
                "Only these rings' owner or their admins may link or configure them", true);
    }

    // --- Energy -----------------------------------------------------------------------------

    public static double capacity() {
        // Read from the current settings on every call, so a settings change applies at once to
        // all platforms.
        return RingSettings.current().capacity();
    }

    @Override
    public double stored() {
        return this.energy;
    }

    @Override
    public void setStored(final double energy) {
        // Negative values are clamped to zero. The block is marked changed only when the value
        // actually changes.
        final double kept = Math.max(0, energy);
        if (kept != this.energy) {
            this.energy = kept;
            this.setChanged();
        }
    }

    @Override
    public long feAmount() {
        return FeRate.toFeIn(this.energy);
    }

    @Override
    public long feLimit() {
        return FeRate.toFeIn(capacity());
    }

    @Override
    public long insertFe(final long fe, final boolean simulate) {
        // Room is counted in internal units, then converted to FE. Example: capacity 1000 and
        // energy 900 leave 100 units of room, and at most that many FE (after conversion) are
        // taken.
        final double room = Math.max(0, capacity() - this.energy);
        // A negative fe offer clamps to 0. A simulated insert reports the same amount but leaves
        // energy untouched.
        final long taken = Math.max(0L, Math.min(fe, FeRate.toFeIn(room)));
        if (!simulate && taken > 0L) {
            this.setStored(this.energy + FeRate.toGeIn(taken));
        }
        return taken;
    }

    /** Lazily built and reused. */
    public <T> T handler(final Function<RingPlatformBlockEntity, T> make) {
        // The first make wins and is reused. Later calls never run their make argument.
        if (this.handlers == null) {
            this.handlers = make.apply(this);
        }
        return (T) this.handlers;
    }

    /** Total naquadah ready to burn in the bank. */
    @Override
    public int naquadah() {
        int count = 0;
        for (final ItemStack stack : this.fuel) {
            // Only stacks that pass isFuel count toward the total.
            if (isFuel(stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /** Everything the bank can spend: stored energy plus the value of the naquadah. */
    public double energyAvailable() {
        // Example: energy 50 with 3 naquadah at 100 each gives 350.
        return this.energy + this.naquadah() * RingSettings.naquadahEnergy();
    }

    /** Spends [cost], burning naquadah down to where stored energy covers it. */
    void pay(final double cost) {
        // Slots are drained in order, one item at a time. Example: energy 50, cost 220, 100 per
        // naquadah: two items burn (50 to 150 to 250), leaving 250 - 220 = 30.
        for (final ItemStack stack : this.fuel) {
            while (this.energy < cost && isFuel(stack)) {
                stack.shrink(1);
                this.energy += RingSettings.naquadahEnergy();
            }
        }
        // If the bank cannot cover the cost, all naquadah has burned by now and energy clamps to
        // 0.
        this.energy = Math.max(0, this.energy - cost);
        this.setChanged();
    }

    /** Power-gauge hooks: the platform always counts as powered. */
    @Override
    public boolean powered() {
        return true;
    }

    @Override
    public long energy() {
        // Rounded down for the gauge, so a partial unit shows as the lower whole number.
        return (long) Math.floor(this.energy);
    }

    @Override
    public long energyCapacity() {
        return (long) capacity();
    }

    /** Transports left from the banked fuel (stored energy included). */
    @Override
    public long usesLeft() {
        // The cost follows the straight-line distance to the link, including height. Unlinked
        // platforms use energyPerUse.
        final double cost = this.link == null ? RingSettings.current().energyPerUse()
                : RingSettings.current().cost(Math.sqrt(this.worldPosition.distSqr(this.link)));
        // A zero or negative cost gives unlimited uses instead of dividing by it. Example: 350
        // available at a cost of 100 each gives 3.
        return cost <= 0 ? Long.MAX_VALUE : (long) (this.energyAvailable() / cost);
    }

    /** Opens this ring's control-panel menu on [player]. */
    public void open(final ServerPlayer player) {
        final ContainerData data = new ContainerData() {
            @Override
            public int get(final int index) {
                // Indexes 0-2 carry energy, 3-5 capacity, 6-8 uses left and 9 the link flag; part
                // picks the 16-bit piece with index % PARTS. Example: index 4 gives capacity bits
                // 16-31. The values are recomputed on every read, so the menu follows live
                // changes.
                return switch (index / RingPlatformMenu.PARTS) {
                    case 0 -> RingPlatformMenu.part(RingPlatformBlockEntity.this.energy(), index);
                    case 1 -> RingPlatformMenu.part(RingPlatformBlockEntity.this.energyCapacity(), index);
                    case 2 -> RingPlatformMenu.part(RingPlatformBlockEntity.this.usesLeft(), index);
                    default -> RingPlatformBlockEntity.this.link == null ? 0 : 1;
                };
            }

            // Ignored, so the client cannot write any of these values.
            @Override
            public void set(final int index, final int value) {
            }

            @Override
            public int getCount() {
                return RingPlatformMenu.DATA;
            }
        };
        // The menu gets this block entity itself as its fuel Container, so its slots edit the real
        // bank.
        player.openMenu(new SimpleMenuProvider((id, inventory, ignored) ->
                new RingPlatformMenu(id, inventory, this, data), this.getBlockState().getBlock().getName()));
    }

    // --- Fuel container ---------------------------------------------------------------------

    public static boolean isFuel(final ItemStack stack) {
        return stack.is(SGItems.NAQUADAH);
    }

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    public boolean isEmpty() {
        return this.fuel.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(final int slot) {
        return this.fuel.get(slot);
    }

    @Override
    public ItemStack removeItem(final int slot, final int amount) {
        // Marked changed only when something was actually removed.
        final ItemStack removed = ContainerHelper.removeItem(this.fuel, slot, amount);
        if (!removed.isEmpty()) {
            this.setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(final int slot) {
        // Unlike removeItem, this takes the whole stack without marking the block changed.
        return ContainerHelper.takeItem(this.fuel, slot);
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        this.fuel.set(slot, stack);
        // The stack is trimmed after storing it, so the slot never holds more than getMaxStackSize
        // allows.
        stack.limitSize(this.getMaxStackSize(stack));
        this.setChanged();
    }

    @Override
    public boolean canPlaceItem(final int slot, final ItemStack stack) {
        return isFuel(stack);
    }

    @Override
    public boolean stillValid(final Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        this.fuel.clear();
    }

    @Override
    public int[] getSlotsForFace(final Direction side) {
        return ALL_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(final int slot, final ItemStack stack, @Nullable final Direction side) {
        // Hoppers and pipes on any face may insert fuel only, since canPlaceItem checks isFuel.
        return this.canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(final int slot, final ItemStack stack, final Direction side) {
        return false;
    }

    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        // Runs only on the server: the fuel drops into the world and the link is undone before
        // removal.
        if (this.level != null && !this.level.isClientSide()) {
            Containers.dropContents(this.level, pos, this);
            Rings.unlink(this);
        }
    }

    // --- NBT --------------------------------------------------------------------------------

    private void sync() {
        this.setChanged();
        if (this.level != null) {
            // The block update makes the server send getUpdatePacket to nearby clients.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // Clients get only start_time and floor_y; fuel, energy, link and access stay on the
        // server.
        final CompoundTag tag = new CompoundTag();
        tag.putLong("start_time", this.startTime);
        tag.putDouble("floor_y", this.floorY);
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // The bank is cleared first, so slots missing from the saved data load as empty instead of
        // keeping old stacks.
        this.fuel.clear();
        ContainerHelper.loadAllItems(input, this.fuel);
        this.access.load(input);
        // Missing keys fall back to their defaults: no link, zero energy, runTicks -1, initiator
        // false, start time IDLE.
        this.link = input.read("link", BlockPos.CODEC).orElse(null);
        this.energy = input.getDoubleOr("energy", 0.0);
        this.runTicks = input.getIntOr("run_ticks", -1);
        this.initiator = input.getBooleanOr("initiator", false);
        this.startTime = input.getLongOr("start_time", IDLE);
        this.floorY = input.getDoubleOr("floor_y", 0.0);
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, this.fuel);
        this.access.save(output);
        // Written only when set, so an unlinked platform loads with a null link.
        if (this.link != null) {
            output.store("link", BlockPos.CODEC, this.link);
        }
        output.putDouble("energy", this.energy);
        output.putInt("run_ticks", this.runTicks);
        output.putBoolean("initiator", this.initiator);
        output.putLong("start_time", this.startTime);
        output.putDouble("floor_y", this.floorY);
    }
}
