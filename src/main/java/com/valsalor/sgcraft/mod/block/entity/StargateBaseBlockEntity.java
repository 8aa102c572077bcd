/*
 * Holds the saved and client-visible state of a stargate base and drives it from two tickers. On
 * the server, serverTick first keeps iris plate entities in step with the iris aperture, then, for
 * a formed base once every CHECK_TICKS game ticks, either syncs the registered gate or registers
 * it through GateFormation. On the client, clientTick advances the event horizon from the dial
 * phase and sprays any fluid spill while connected. Setters ignore unchanged values, mark the
 * entity dirty when the value is saved, and push a block update so the update tag reaches clients.
 * The dial view, transparency, iris and spill travel only on that tag, not with the saved world
 * data.
 */
package com.valsalor.sgcraft.mod.block.entity;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.mod.ClientTicks;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.DhdBlock;
import com.valsalor.sgcraft.mod.block.RingBlock;
import com.valsalor.sgcraft.mod.block.StargateBaseBlock;
import com.valsalor.sgcraft.mod.entity.IrisPlateEntity;
import com.valsalor.sgcraft.mod.gate.DialPhase;
import com.valsalor.sgcraft.mod.gate.DialView;
import com.valsalor.sgcraft.mod.gate.EventHorizon;
import com.valsalor.sgcraft.mod.gate.FluidSpill;
import com.valsalor.sgcraft.mod.gate.GateFormation;
import com.valsalor.sgcraft.mod.gate.GateFrame;
import com.valsalor.sgcraft.mod.gate.GateOrientation;
import com.valsalor.sgcraft.mod.gate.GateShape;
import com.valsalor.sgcraft.mod.gate.IrisView;
import com.valsalor.sgcraft.mod.gate.SGIris;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.gate.SGStargates;
import com.valsalor.sgcraft.mod.item.GateTypeUpgradeItem;
import com.valsalor.sgcraft.mod.item.IrisUpgradeItem;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.zpm.ZpmItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Block entity of a stargate base. Holds the gate's type, shape, orientation, chevrons, camouflage,
 * ZPMs, iris and dial state, and syncs what the client renders.
 */
public final class StargateBaseBlockEntity extends BlockEntity {

    /** Chevrons a gate has without upgrades. */
    private static final int DEFAULT_CHEVRONS = 7;

    /** Ticks between checks that a formed gate is registered. */
    private static final int CHECK_TICKS = 20;

    /** Reach for using the base's containers, before adding the gate's size. */
    private static final float REACH_SLACK = 4.0F;

    /** Number of camouflage slots. */
    public static final int CAMOUFLAGE_SLOTS = 5;

    /** Number of ZPM slots. */
    public static final int ZPM_SLOTS = 3;

    /** Whether the gate structure is formed. Only a formed base registers its gate. */
    private boolean formed;

    /** Blocks the gate is camouflaged with, one per slot. */
    private final Camouflage camouflage = new Camouflage();

    /** ZPMs; only a supergate base accepts them. */
    private final SimpleContainer zpms = new SimpleContainer(ZPM_SLOTS) {

        // Limits each ZPM slot to a single item.
        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean canPlaceItem(final int slot, final ItemStack stack) {
            // Placement needs both a ZPM stack and a base whose block is a supergate; on any other
            // base every ZPM slot refuses items.
            return ZpmItem.is(stack) && StargateBaseBlockEntity.this.takesZpms();
        }

        @Override
        public boolean stillValid(final Player player) {
            // The container stays usable only while the player is within the reach that inReach
            // derives from the gate's radius.
            return StargateBaseBlockEntity.this.inReach(player);
        }

        @Override
        public void setChanged() {
            // Forwarding marks the block entity dirty so ZPM changes are saved; unlike the
            // camouflage container, no client update is pushed here.
            super.setChanged();
            StargateBaseBlockEntity.this.setChanged();
        }
    };

    /**
     * Starts from the base block in the constructor, can be replaced later, and is saved under
     * "gate_type".
     */
    private ResourceKey<GateType> gateType;
    /**
     * Every setter and the loader pass this through keptChevrons, so it stays between one and the
     * maximum.
     */
    private int chevrons = DEFAULT_CHEVRONS;

    /**
     * Chevrons that came with the gate rather than from upgrades. Chevrons above this (and above the
     * default) are dropped as upgrades when the base is removed.
     */
    private int includedChevrons = DEFAULT_CHEVRONS;

    /** Whether the iris came with the gate, so that it is not dropped as an upgrade. */
    private boolean irisIncluded;

    /** Whether the gate type was fitted by an upgrade item, which is dropped when the base is removed. */
    private boolean typeFitted;
    /**
     * Saved only as its radius and rebuilt with GateShape.ofRadius on load.
     */
    private GateShape shape = GateShape.STANDARD;
    private GateOrientation orientation = GateOrientation.STANDING;
    /**
     * Null when there is no spill; not saved with the world, only sent on the update tag.
     */
    private @Nullable FluidSpill spill;
    /**
     * Sent on the update tag; clientTick reads its phase to drive the event horizon and the spray.
     */
    private DialView dialView = DialView.IDLE;
    /**
     * Null when no iris is fitted; irisPlates reads its type, state and start time to work out the
     * aperture.
     */
    private @Nullable IrisView iris;
    /**
     * Not saved; irisPlates rebuilds it while the iris is shut, and holdsPlate checks against it.
     */
    private final List<IrisPlateEntity> plates = new ArrayList<>();
    /**
     * Saved, but in this class only setPowered reads or writes it.
     */
    private boolean powered;
    /**
     * Not saved or synced; a change only notifies the neighbouring blocks so they read it again.
     */
    private boolean signal;
    /**
     * Defaults to true both here and when the update tag lacks the key.
     */
    private boolean transparent = true;
    /**
     * Client-side only; tickHorizon creates it while the phase shows a horizon and clears it
     * otherwise.
     */
    private @Nullable EventHorizon horizon;
    /**
     * The phase seen on the previous tickHorizon call, compared against the current one to detect
     * a transition.
     */
    private DialPhase horizonPhase = DialPhase.IDLE;
    /**
     * The iris counts as shut, and plates are spawned, once its aperture is at or below this
     * value.
     */
    private static final float IRIS_STOPS = 0.5F;

    /** Largest size of an iris plate, and its offset in front of the gate plane. */
    private static final double PLATE = 2.0;
    private static final double PLATE_DEPTH = 0.05;

    /**
     * A block that is not a StargateBaseBlock falls back to the Milky Way type; saved data read by
     * loadAdditional may still replace it.
     */
    public StargateBaseBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.STARGATE_BASE, pos, state);
        this.gateType = state.getBlock() instanceof StargateBaseBlock base ? base.gateType() : GateTypes.MILKY_WAY;
    }

    public ResourceKey<GateType> gateType() {
        return this.gateType;
    }

    /**
     * An unchanged type is ignored; otherwise the entity is marked dirty and a full block update
     * sends the new type to clients.
     */
    public void setGateType(final ResourceKey<GateType> gateType) {
        if (this.gateType.equals(gateType)) {
            return;
        }
        this.gateType = gateType;
        this.setChanged();

        // Without a level there is nobody to notify yet; the change is still kept and saved.
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    public boolean typeFitted() {
        return this.typeFitted;
    }

    /**
     * Only marked dirty, with no client update, since the flag matters only when the base is
     * removed.
     */
    public void setTypeFitted(final boolean typeFitted) {
        if (this.typeFitted != typeFitted) {
            this.typeFitted = typeFitted;
            this.setChanged();
        }
    }

    public GateShape shape() {
        return this.shape;
    }

    public void setShape(final GateShape shape) {
        if (this.shape == shape) {
            return;
        }
        this.shape = shape;
        this.setChanged();
        this.sendUpdate();
    }

    public GateOrientation orientation() {
        return this.orientation;
    }

    /**
     * Changing the orientation moves the plane of the opening, so existing plates are discarded;
     * the next server tick spawns new ones if the iris is still shut.
     */
    public void setOrientation(final GateOrientation orientation) {
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        this.removePlates();
        this.setChanged();
        this.sendUpdate();
    }

    /**
     * Built fresh on each call from the position, the FACING property of the block state, the
     * orientation and the shape.
     */
    public GateFrame frame() {
        return new GateFrame(
            this.worldPosition,
            this.getBlockState().getValue(HorizontalDirectionalBlock.FACING),
            this.orientation,
            this.shape
        );
    }

    public Optional<FluidSpill> spill() {
        return Optional.ofNullable(this.spill);
    }

    /**
     * Spills count as the same when the fluid matches and the amounts differ by less than 0.05.
     * With 0.50 stored, 0.53 is ignored and not stored, while 0.56 is stored and sent, so slow
     * drift accumulates until it passes the threshold. Not marked dirty, as spills are not saved.
     */
    public void setSpill(final @Nullable FluidSpill spill) {
        final boolean same = spill == null
            ? this.spill == null
            : this.spill != null
                && this.spill.fluid() == spill.fluid()
                && Math.abs(this.spill.amount() - spill.amount()) < 0.05F;
        if (same) {
            return;
        }
        this.spill = spill;
        this.sendUpdate();
    }

    public int chevrons() {
        return this.chevrons;
    }

    /** Clamps a chevron count to between one and nine. */
    private static int keptChevrons(final int chevrons) {
        // For example keptChevrons(0) gives 1 and keptChevrons(12) gives SGStargates.MAX_CHEVRONS.
        return Math.clamp(chevrons, 1, SGStargates.MAX_CHEVRONS);
    }

    /** Sets the chevron count without changing how many came with the gate. */
    public void setChevrons(final int chevrons) {
        // Clamping first means repeated out-of-range calls settle on the bound and stop sending
        // updates.
        final int kept = keptChevrons(chevrons);
        if (this.chevrons == kept) {
            return;
        }
        this.chevrons = kept;
        this.setChanged();
        this.sendUpdate();
    }

    /**
     * Sets the chevron count as coming with the gate, keeping chevrons fitted by upgrades counted as
     * such so that they still drop.
     */
    public void giveChevrons(final int count) {
        final int chevrons = keptChevrons(count);
        if (this.chevrons == chevrons) {
            return;
        }
        // Chevrons fitted by upgrades are those above both the default and the included count.
        final int fitted = Math.max(0, this.chevrons - Math.max(DEFAULT_CHEVRONS, this.includedChevrons));
        // Upgrades stay counted as such only up to the number the new total leaves above the
        // default. With seven included and nine fitted, giveChevrons(8) keeps one upgrade, leaves
        // seven included, and one chevron upgrade drops on removal; with seven included and eight
        // fitted, giveChevrons(9) keeps the one upgrade and makes eight included.
        final int kept = Math.min(fitted, Math.max(0, chevrons - DEFAULT_CHEVRONS));
        this.includedChevrons = chevrons - kept;
        this.setChevrons(chevrons);
    }

    /**
     * Read only by preRemoveSideEffects to decide whether the iris drops as an upgrade.
     */
    public void setIrisIncluded(final boolean included) {
        this.irisIncluded = included;
    }

    public DialView dialView() {
        return this.dialView;
    }

    public void setDialView(final DialView view) {
        // Compared with equals; not marked dirty, as the dial view travels only on the update tag.
        if (this.dialView.equals(view)) {
            return;
        }
        this.dialView = view;
        this.sendUpdate();
    }

    /** Answers whether the powered state changed. */
    public boolean setPowered(final boolean powered) {
        // Marked dirty because the flag is saved, but no client update is sent.
        if (this.powered == powered) {
            return false;
        }
        this.powered = powered;
        this.setChanged();
        return true;
    }

    public boolean signal() {
        return this.signal;
    }

    /** Sets the redstone signal and notifies the neighbours. */
    public void setSignal(final boolean signal) {
        // Not saved and not synced; neighbours read the new value through signal().
        if (this.signal == signal) {
            return;
        }
        this.signal = signal;
        if (this.level != null) {
            this.level.updateNeighborsAt(this.worldPosition, this.getBlockState().getBlock());
        }
    }

    /** Whether the gate renders transparent. Synced to the client on the update tag. */
    public boolean transparent() {
        return this.transparent;
    }

    /**
     * Not marked dirty because transparency is not saved; the block update carries it on the
     * update tag.
     */
    public void setTransparent(final boolean transparent) {
        if (this.transparent == transparent) {
            return;
        }
        this.transparent = transparent;

        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    public @Nullable IrisView iris() {
        return this.iris;
    }

    public void setIris(final @Nullable IrisView iris) {
        // Objects.equals handles null on either side; no dirty mark, as the iris travels only on
        // the update tag. Plates follow the new iris on the next server tick.
        if (Objects.equals(this.iris, iris)) {
            return;
        }
        this.iris = iris;
        this.sendUpdate();
    }

    public Container camouflage() {
        return this.camouflage;
    }

    /**
     * The block state a camouflage slot shows.
     *
     * <p>Answers empty when the slot holds no block item.</p>
     */
    public Optional<BlockState> camouflageState(final int slot) {
        final ItemStack stack = this.camouflage.getItem(slot);
        // Shows the block's default state, whatever state the block was in when it was picked up.
        return stack.getItem() instanceof BlockItem item
            ? Optional.of(item.getBlock().defaultBlockState())
            : Optional.empty();
    }

    /** Whether a stack may be used as camouflage: any block item except rings, stargate bases and DHDs. */
    public static boolean isCamouflage(final ItemStack stack) {
        return stack.getItem() instanceof BlockItem item
            && !(item.getBlock() instanceof RingBlock)
            && !(item.getBlock() instanceof StargateBaseBlock)
            && !(item.getBlock() instanceof DhdBlock);
    }

    /**
     * Removes the iris plates and drops the camouflage, the ZPMs and the fitted upgrades before the
     * block is removed. Chevrons and the iris that came with the gate are not dropped.
     */
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        // Plates are discarded even without a level, since they are entities this base owns.
        this.removePlates();
        if (this.level != null) {
            Containers.dropContents(this.level, pos, this.camouflage);
            Containers.dropContents(this.level, pos, this.zpms);
            // The type upgrade drops only when the type was fitted and an upgrade item exists for
            // it.
            if (this.typeFitted) {
                GateTypeUpgradeItem.forType(this.gateType).ifPresent(upgrade ->
                    Containers.dropItemStack(this.level, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(upgrade))
                );
            }
            // One chevron upgrade drops for each chevron above both the default and the included
            // count: with seven included and nine chevrons, i takes 7 and 8, so two drop; with
            // nine included, none drop.
            for (int i = Math.max(DEFAULT_CHEVRONS, this.includedChevrons); i < this.chevrons; i++) {
                Containers.dropItemStack(this.level, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(SGItems.CHEVRON_UPGRADE));
            }

            // An iris that came with the gate, or one with no matching upgrade item, drops
            // nothing.
            if (this.iris != null && !this.irisIncluded) {
                IrisUpgradeItem.forType(this.iris.type()).ifPresent(upgrade ->
                    Containers.dropItemStack(this.level, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(upgrade))
                );
            }
        }
    }

    public Container zpms() {
        return this.zpms;
    }

    /** Only a supergate base takes ZPMs. */
    public boolean takesZpms() {
        // Depends on the block in the current block state, not on the stored gate type.
        return this.getBlockState().getBlock() instanceof StargateBaseBlock block && block.isSupergate();
    }

    /** Camouflage slots, each holding a single block. */
    private final class Camouflage extends SimpleContainer {

        Camouflage() {
            super(CAMOUFLAGE_SLOTS);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean canPlaceItem(final int slot, final ItemStack stack) {
            // Uses the same rule as isCamouflage, so rings, stargate bases and DHDs are refused in
            // every slot.
            return StargateBaseBlockEntity.isCamouflage(stack);
        }

        @Override
        public boolean stillValid(final Player player) {
            return StargateBaseBlockEntity.this.inReach(player);
        }

        @Override
        public void setChanged() {
            // Unlike the ZPM container, this also sends a block update so clients get the new
            // camouflage on the update tag.
            super.setChanged();
            StargateBaseBlockEntity.this.setChanged();
            StargateBaseBlockEntity.this.sendUpdate();
        }
    }

    /** Sends the block entity's data to the clients. */
    private void sendUpdate() {
        if (this.level != null) {
            // Old and new states are the same, so the block itself is unchanged and the packet
            // from getUpdatePacket carries the new data.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    public static void serverTick(final ServerLevel level, final BlockPos pos, final StargateBaseBlockEntity base) {
        // Plates are checked on every tick; the registration check below runs only for a formed
        // base, on game times that are multiples of CHECK_TICKS (0, 20, 40 with a value of 20).
        irisPlates(level, pos, base);
        if (!base.formed || level.getGameTime() % CHECK_TICKS != 0L) {
            return;
        }

        // Nothing happens while SGServer.current() is empty; otherwise a gate registered at this
        // dimension and position is synced, and an unregistered one is registered.
        SGServer.current().ifPresent(server -> {
            final GlobalPos position = GlobalPos.of(level.dimension(), pos);
            final Optional<SGStargate> gate = server.stargates().gate(position);
            if (gate.isPresent()) {
                gate.get().sync();
            } else {
                GateFormation.register(level, pos, base);
            }
        });
    }

    /**
     * Spawns iris plate entities across the opening while the iris is shut, and removes them once it
     * opens.
     */
    private static void irisPlates(final ServerLevel level, final BlockPos pos, final StargateBaseBlockEntity base) {
        final IrisView iris = base.iris;
        // Only a formed base with an iris can be shut; the aperture is computed against the
        // overworld's game time, not this level's.
        final boolean shut = base.formed
            && iris != null
            && SGIris.aperture(iris.type(), iris.state(), iris.since(), level.getServer().overworld().getGameTime()) <= IRIS_STOPS;
        // True only when at least one plate exists and none has been removed.
        final boolean standing = !base.plates.isEmpty() && base.plates.stream().noneMatch(Entity::isRemoved);
        // Nothing to do when shut with every plate standing, or open with no plates; any removed
        // plate causes the whole set to be discarded and spawned again.
        if (shut ? standing : base.plates.isEmpty()) {
            return;
        }

        base.removePlates();
        if (!shut) {
            return;
        }

        final GateShape shape = base.shape();
        final GateFrame frame = base.frame();
        final double width = 2.0 * shape.openingHalfWidth();
        final double height = shape.openingTop() - shape.openingFloor();
        // The opening is split into a grid of plates no larger than PLATE: an opening five wide
        // and five high gives ceil(2.5) = 3 plates each way, each about 1.67 across.
        final int across = (int) Math.ceil(width / PLATE);
        final int up = (int) Math.ceil(height / PLATE);
        for (int i = 0; i < across; i++) {
            for (int j = 0; j < up; j++) {
                // Each plate is centred in its grid cell in frame coordinates, PLATE_DEPTH in
                // front of the gate plane, then moved into the world.
                final Vec3 middle = frame.toWorld(new Vec3(
                    -shape.openingHalfWidth() + (i + 0.5) * width / across,
                    shape.openingFloor() + (j + 0.5) * height / up,
                    PLATE_DEPTH
                ));
                // The half-extents are half a cell, about 0.83 in the example above, and the plate
                // is given this base's position.
                final IrisPlateEntity plate = IrisPlateEntity.create(level, middle, frame.front(), frame.top(), width / across / 2.0, height / up / 2.0, pos);
                level.addFreshEntity(plate);
                base.plates.add(plate);
            }
        }
    }

    /** Whether the plate was spawned by this base. */
    public boolean holdsPlate(final IrisPlateEntity plate) {
        // Checks only the plates spawned since the list was last cleared.
        return this.plates.contains(plate);
    }

    private void removePlates() {
        // Clearing after discarding keeps holdsPlate from matching plates that are gone.
        this.plates.forEach(Entity::discard);
        this.plates.clear();
    }

    public static void clientTick(final Level level, final BlockPos pos, final StargateBaseBlockEntity base) {
        ClientTicks.gate(base);

        // Spray needs a shown horizon, a spill and the CONNECTED phase, so none is sprayed while
        // the horizon opens or closes.
        if (tickHorizon(base, level.getRandom()) && base.spill != null && base.dialView.phase() == DialPhase.CONNECTED) {
            base.spill.spray(level, base.frame(), level.getRandom());
        }
    }

    /**
     * Opens the event horizon when the dial turns transient and closes it when it starts
     * disconnecting. Answers whether a horizon is shown.
     */
    public static boolean tickHorizon(final StargateBaseBlockEntity base, final RandomSource random) {
        // Going from IDLE to TRANSIENT creates and opens the horizon; TRANSIENT to CONNECTED only
        // records the phase; CONNECTED to DISCONNECTING closes it; any phase outside the three
        // clears it. A horizon first seen in CONNECTED is created without being opened.
        final DialPhase phase = base.dialView.phase();
        if (!showsHorizon(phase)) {
            base.horizon = null;
            base.horizonPhase = phase;
            return false;
        }
        if (base.horizon == null) {
            base.horizon = new EventHorizon();
        }
        if (phase != base.horizonPhase) {
            if (phase == DialPhase.TRANSIENT) {
                base.horizon.open(random);
            } else if (phase == DialPhase.DISCONNECTING) {
                base.horizon.close(random);
            }
            base.horizonPhase = phase;
        }
        base.horizon.tick(random);
        return true;
    }

    public static boolean showsHorizon(final DialPhase phase) {
        return phase == DialPhase.TRANSIENT || phase == DialPhase.CONNECTED || phase == DialPhase.DISCONNECTING;
    }

    public @Nullable EventHorizon horizon() {
        return this.horizon;
    }

    public boolean isFormed() {
        return this.formed;
    }

    /**
     * The flag is saved and synced, and serverTick checks registration only while it is set.
     */
    public void setFormed(final boolean formed) {
        if (this.formed == formed) {
            return;
        }
        this.formed = formed;
        this.setChanged();

        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    private boolean inReach(final Player player) {
        // Reach grows with the gate: with a radius of 3 it is 4 + 2 × 3 = 10 blocks.
        return Container.stillValidBlockEntity(this, player, REACH_SLACK + 2 * this.shape.radius());
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // Each key falls back to its default when absent, so data without a key resets that field
        // rather than keeping the old value.
        this.formed = input.getBooleanOr("formed", false);

        // absent when never set, which keeps the type the block was built for
        input.read("gate_type", ResourceKey.codec(SGCraftRegistries.GATE_TYPE)).ifPresent(type -> this.gateType = type);
        this.chevrons = keptChevrons(input.getIntOr("chevrons", DEFAULT_CHEVRONS));
        this.includedChevrons = input.getIntOr("included_chevrons", DEFAULT_CHEVRONS);
        this.typeFitted = input.getBooleanOr("type_fitted", false);
        this.shape = GateShape.ofRadius(input.getIntOr("radius", GateShape.STANDARD.radius()));
        this.orientation = input.read("orientation", GateOrientation.CODEC).orElse(GateOrientation.STANDING);
        // A missing, malformed or unknown fluid id leaves no spill; a missing amount reads as
        // zero.
        this.spill = input.getString("spill_fluid")
            .flatMap(id -> Optional.ofNullable(Identifier.tryParse(id)))
            .flatMap(BuiltInRegistries.FLUID::getOptional)
            .map(fluid -> new FluidSpill(fluid, input.getFloatOr("spill", 0.0F)))
            .orElse(null);
        this.powered = input.getBooleanOr("powered", false);
        this.transparent = input.getBooleanOr("transparent", true);
        // The dial and iris come only from the update tag, so loading saved world data resets them
        // to idle and none.
        this.dialView = input.read("dial", CompoundTag.CODEC).map(DialView::load).orElse(DialView.IDLE);
        this.iris = input.read("iris", CompoundTag.CODEC).flatMap(IrisView::load).orElse(null);

        // Every slot is overwritten, with empty stacks for slots absent from the data, so stale
        // contents do not survive a load.
        final NonNullList<ItemStack> items = NonNullList.withSize(CAMOUFLAGE_SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        for (int i = 0; i < items.size(); i++) {
            this.camouflage.getItems().set(i, items.get(i));
        }

        final NonNullList<ItemStack> zpms = NonNullList.withSize(ZPM_SLOTS, ItemStack.EMPTY);
        // ZPMs are read from their own "zpms" child, keeping them apart from the camouflage items
        // at the root.
        ContainerHelper.loadAllItems(input.childOrEmpty("zpms"), zpms);
        for (int i = 0; i < zpms.size(); i++) {
            this.zpms.getItems().set(i, zpms.get(i));
        }
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("formed", this.formed);
        // Always stored, so a type fitted by an upgrade survives a reload over the constructor's
        // block type.
        output.store("gate_type", ResourceKey.codec(SGCraftRegistries.GATE_TYPE), this.gateType);
        output.putInt("chevrons", this.chevrons);
        output.putInt("included_chevrons", this.includedChevrons);
        output.putBoolean("type_fitted", this.typeFitted);
        output.putInt("radius", this.shape.radius());
        output.store("orientation", GateOrientation.CODEC, this.orientation);
        output.putBoolean("powered", this.powered);
        ContainerHelper.saveAllItems(output, this.camouflage.getItems());
        ContainerHelper.saveAllItems(output.child("zpms"), this.zpms.getItems());
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // Starts from the saved fields, then adds state that is not saved. The iris and spill are
        // left out when null, and the loader turns a missing key into null, so clearing them still
        // reaches the client.
        final CompoundTag tag = this.saveCustomOnly(registries);

        // state the client needs that is not saved with the world
        tag.put("dial", this.dialView.save());
        tag.putBoolean("transparent", this.transparent);

        if (this.iris != null) {
            tag.put("iris", this.iris.save());
        }

        if (this.spill != null) {
            tag.putString("spill_fluid", BuiltInRegistries.FLUID.getKey(this.spill.fluid()).toString());
            tag.putFloat("spill", this.spill.amount());
        }
        return tag;
    }

}
