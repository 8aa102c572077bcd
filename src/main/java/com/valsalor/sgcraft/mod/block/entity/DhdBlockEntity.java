package com.valsalor.sgcraft.mod.block.entity;

import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.block.DhdBlock;
import com.valsalor.sgcraft.mod.dhd.DhdFuelMenu;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Per-block DHD state: links to a nearby {@link Stargate} and holds {@link SGItems#NAQUADAH} fuel the gate draws
 * power from. The linked gate is the nearest one within its DHD range that
 * {@linkplain GateType#acceptsDhd accepts this DHD's style}.
 */
public final class DhdBlockEntity extends BlockEntity {
    /** Default distance between a DHD and a stargate for them to link, when the gate sets no DHD range. */
    public static final double LINK_RANGE = 6;

    /** Ticks between re-resolving the linked gate. */
    private static final int CHECK_TICKS = 20;

    private @Nullable BlockPos linked;
    /**
     * Five slots, matching the five-entry list used by load and save; only naquadah may be placed,
     * and any slot change also marks this block entity dirty so the fuel is saved.
     */
    private final SimpleContainer fuel = new SimpleContainer(DhdFuelMenu.SLOTS) {
        @Override
        public boolean stillValid(final Player player) {
            return Container.stillValidBlockEntity(DhdBlockEntity.this, player);
        }

        @Override
        public boolean canPlaceItem(final int slot, final ItemStack stack) {
            return stack.is(SGItems.NAQUADAH);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            DhdBlockEntity.this.setChanged();
        }
    };
    /** GE already extracted from a fuel piece but not yet handed to the gate. */
    private long buffer;

    public DhdBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.DHD, pos, state);
    }

    /** The fuel slots. */
    public Container fuel() {
        return this.fuel;
    }

    /** Opens the fuel menu for a player. */
    public void openFuel(final ServerPlayer player) {
        final ContainerData data = new ContainerData() {
            @Override
            public int get(final int slot) {
                return switch (slot) {
                    // Slot 0 is the gate's charge in percent, 100 when the capacity is zero or
                    // less, and -1 when no gate is linked so the menu can tell "no gate" apart
                    // from empty.
                    case DhdFuelMenu.GATE_PERCENT -> DhdBlockEntity.this.gate()
                        .map(gate -> gate.energy().capacity() <= 0 ? 100
                            : (int) (100 * gate.energy().stored() / gate.energy().capacity()))
                        .orElse(-1);
                    case DhdFuelMenu.BUFFER_PERCENT -> {
                        // Slot 1 is how much of one piece is still buffered, in percent, capped at
                        // 100; e.g. a buffer of 250 against 1000 per piece shows 25.
                        final double perPiece = DhdBlockEntity.this.energyPerPiece();
                        yield perPiece <= 0 ? 0
                            : (int) Math.min(100, 100 * DhdBlockEntity.this.buffer / perPiece);
                    }
                    // ContainerData carries ints only, so each long is sent as two halves, the
                    // lower-numbered slot first, and rejoined by DhdFuelMenu.
                    case DhdFuelMenu.FUEL_ENERGY, DhdFuelMenu.FUEL_ENERGY + 1 ->
                        DhdFuelMenu.half(DhdBlockEntity.this.available(), slot != DhdFuelMenu.FUEL_ENERGY);
                    case DhdFuelMenu.GATE_ENERGY, DhdFuelMenu.GATE_ENERGY + 1 -> DhdFuelMenu.half(
                        DhdBlockEntity.this.gate().map(gate -> gate.energy().stored()).orElse(0L),
                        slot != DhdFuelMenu.GATE_ENERGY);
                    case DhdFuelMenu.GATE_CAPACITY, DhdFuelMenu.GATE_CAPACITY + 1 -> DhdFuelMenu.half(
                        DhdBlockEntity.this.gate().map(gate -> gate.energy().capacity()).orElse(0L),
                        slot != DhdFuelMenu.GATE_CAPACITY);
                    default -> 0;
                };
            }

            // The menu only displays these values, so client writes are ignored.
            @Override
            public void set(final int slot, final int value) {
                // GUI reads only.
            }

            @Override
            public int getCount() {
                return DhdFuelMenu.DATA;
            }
        };
        player.openMenu(new SimpleMenuProvider(
            (id, playerInventory, viewer) -> new DhdFuelMenu(id, playerInventory, this.fuel, data),
            Component.translatableWithFallback("container.sgcraft.dhd_fuel", "DHD Fuel")
        ));
    }

    /** GE a single naquadah piece powers the linked gate for, or the configured rate when unlinked. */
    private double energyPerPiece() {
        // With no running server this is 0, so available() counts only the buffer and burn() adds
        // nothing.
        return SGServer.current().map(server -> this.linkedGate()
            .map(server.config()::energyPerNaquadah)
            .orElse(server.config().energyPerNaquadah())
        ).orElse(0D);
    }

    /** Total GE the loaded fuel could supply: the buffer plus {@link SGItems#NAQUADAH} in the slots. */
    public long available() {
        long pieces = 0;
        for (final ItemStack stack : this.fuel) {
            if (stack.is(SGItems.NAQUADAH)) {
                pieces += stack.getCount();
            }
        }
        // Pieces are valued at the current rate, so the total shifts with the linked gate; e.g. 3
        // pieces at 1000 GE plus a buffer of 200 gives 3200.
        return this.buffer + (long) (pieces * this.energyPerPiece());
    }

    /** Draws up to {@code wanted} GE from the buffer, burning fuel as needed. */
    public long draw(final long wanted, final boolean simulate) {
        // A simulated draw burns no fuel and leaves the buffer and slots untouched.
        if (simulate) {
            return Math.min(wanted, this.available());
        }
        long given = 0;
        // The loop ends once the request is met or burn() adds nothing, so a zero rate cannot spin
        // forever; an actual draw may return less than requested.
        while (given < wanted && (this.buffer > 0 || this.burn())) {
            final long take = Math.min(this.buffer, wanted - given);
            this.buffer -= take;
            given += take;
        }
        this.setChanged();
        return given;
    }

    /** Consumes one naquadah piece into the buffer; whether any GE is now available. */
    private boolean burn() {
        // Fuel is taken from the last slot first.
        for (int i = this.fuel.getContainerSize() - 1; i >= 0; i--) {
            final ItemStack stack = this.fuel.getItem(i);
            if (stack.is(SGItems.NAQUADAH)) {
                stack.shrink(1);
                this.fuel.setChanged();
                // The fractional part of the per-piece rate is dropped here, so a rate below 1
                // burns a piece and adds nothing.
                this.buffer += (long) this.energyPerPiece();
                return this.buffer > 0;
            }
        }
        return false;
    }

    /** Drops the fuel when the DHD is broken. */
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        if (this.level != null) {
            Containers.dropContents(this.level, pos, this.fuel);
        }
    }

    /** Style this DHD addresses for; only gates that {@link GateType#acceptsDhd accept it} may link.
     * Follows the block's {@linkplain DhdBlock#style style} and defaults to Milky Way. */
    public ResourceKey<GateType> style() {
        return this.getBlockState().getBlock() instanceof final DhdBlock dhd ? dhd.style() : GateTypes.MILKY_WAY;
    }

    /** The linked gate's position, if any. */
    public Optional<BlockPos> linked() {
        return Optional.ofNullable(this.linked);
    }

    /** The linked gate, re-resolving the nearest matching gate when the link is unset, stale, or out of range. */
    public Optional<Stargate> gate() {
        // Links are resolved only on the server; clients get an empty result and read the synced
        // position through linked().
        if (!(this.level instanceof final ServerLevel serverLevel)) {
            return Optional.empty();
        }
        final Optional<Stargate> linked = this.linkedGate();
        if (linked.isPresent()) {
            return linked;
        }
        // Even when relink finds nothing, the stored link is set to null and clients are told.
        this.relink(serverLevel); // Re-point at the nearest in-range gate; re-validates the (cleared) link.
        return this.linkedGate();
    }

    /** The linked gate, if it still exists, accepts this DHD's {@link #style addressed type}, and is within its
     * {@link GateProperties#DHD_RANGE DHD range}. */
    private Optional<Stargate> linkedGate() {
        // The gate must still be registered, still accept this style and still be in its own
        // range; failing any of these counts as unlinked.
        if (this.linked == null || this.level == null) {
            return Optional.empty();
        }
        return SGServer.current()
            .flatMap(server -> server.stargates().gate(GlobalPos.of(this.level.dimension(), this.linked)))
            .filter(gate -> gate.type().value().acceptsDhd(this.style()))
            .filter(gate -> gate.position().pos().closerThan(this.worldPosition, range(gate)))
            .map(Stargate.class::cast);
    }

    /** Re-resolves the linked gate on the default cadence. */
    public static void serverTick(final ServerLevel level, final BlockPos pos, final DhdBlockEntity dhd) {
        // Relinking scans every gate in the dimension, so it runs only once per CHECK_TICKS rather
        // than every tick.
        if (level.getGameTime() % CHECK_TICKS == 0) {
            dhd.gate();
        }
    }

    /** Selects the nearest gate that accepts this DHD's style and has it within range. */
    private void relink(final ServerLevel level) {
        final BlockPos pos = this.worldPosition;
        // Of the in-range gates that accept this style, the one with the smallest squared distance
        // is picked.
        final @Nullable BlockPos nearest = SGServer.current()
            .flatMap(server -> server.stargates().in(level.dimension()).stream()
                .filter(gate -> gate.type().value().acceptsDhd(this.style()))
                .filter(gate -> gate.position().pos().closerThan(pos, range(gate)))
                .map(gate -> gate.position().pos())
                .min(Comparator.comparingDouble(other -> other.distSqr(pos)))
            ).orElse(null);
        this.setLinked(nearest);
    }

    /** Distance a DHD may be from the given gate to link with it: its {@link GateProperties#DHD_RANGE}, or
     * {@link #LINK_RANGE}. */
    public static double range(final Stargate gate) {
        return gate.get(GateProperties.DHD_RANGE).orElse(LINK_RANGE);
    }

    private void setLinked(final @Nullable BlockPos linked) {
        // Skipping an unchanged link avoids marking dirty and sending a block update every check.
        if (Objects.equals(this.linked, linked)) {
            return;
        }
        this.linked = linked;
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        this.linked = input.read("linked", BlockPos.CODEC).orElse(null);
        // Slots are cleared first so a slot that is absent from the save ends up empty.
        this.fuel.clearContent();
        final NonNullList<ItemStack> items = NonNullList.withSize(DhdFuelMenu.SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        for (int i = 0; i < items.size(); i++) {
            this.fuel.setItem(i, items.get(i));
        }
        this.buffer = input.getLongOr("buffer", 0);
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        if (this.linked != null) {
            output.store("linked", BlockPos.CODEC, this.linked);
        }
        final NonNullList<ItemStack> items = NonNullList.withSize(DhdFuelMenu.SLOTS, ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) {
            items.set(i, this.fuel.getItem(i));
        }
        ContainerHelper.saveAllItems(output, items);
        output.putLong("buffer", this.buffer);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // Clients receive only the link; fuel and buffer stay on the server and reach the player
        // through the fuel menu.
        final CompoundTag tag = new CompoundTag();
        if (this.linked != null) {
            tag.store("linked", BlockPos.CODEC, this.linked);
        }
        return tag;
    }
}
