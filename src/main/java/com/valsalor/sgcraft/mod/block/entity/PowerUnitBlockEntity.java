package com.valsalor.sgcraft.mod.block.entity;

import com.valsalor.sgcraft.api.energy.EnergyBridge;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.energy.FeRate;
import com.valsalor.sgcraft.mod.energy.FeSink;
import com.valsalor.sgcraft.mod.energy.GeStore;
import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpSettings;
import com.valsalor.sgcraft.mod.power.PowerUnitMenu;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Power Unit: a GE store that takes Forge Energy in and charges a battery
 * in its slot from the reserve every tick. Removing the unit drops the
 * battery; its stored GE travels on the item as a data component.
 */
public final class PowerUnitBlockEntity extends BlockEntity implements GeStore, FeSink {

    /** GE per FE: the inverse of the configured FE per GE, or of the defaults without a server. */
    public static final EnergyBridge FORGE_ENERGY =
        () -> 1.0 / (double) SGServer.current().map(s -> s.config().fePerGeIn()).orElse(SGConfig.DEFAULTS.fePerGeIn());

    /**
     * One slot, index 0, that accepts only batteries; every other method reads and writes slot 0.
     */
    private final SimpleContainer battery = new SimpleContainer(1) {
        @Override public boolean stillValid(final Player player) {
            return Container.stillValidBlockEntity(PowerUnitBlockEntity.this, player);
        }

        @Override public boolean canPlaceItem(final int slot, final ItemStack stack) {
            return stack.is(SGItems.BATTERY);
        }

        // A change to the slot also marks the unit dirty, so the battery is saved with the block.
        @Override public void setChanged() {
            super.setChanged();
            PowerUnitBlockEntity.this.setChanged();
        }
    };

    private double energy;

    /** Lazily created handler, made once by the first caller's factory. */
    private @Nullable Object handler;

    public PowerUnitBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.POWER_UNIT, pos, state);
    }

    @Override
    public double stored() {
        return this.energy;
    }

    // From the server's config, or 50000 GE without a server.
    public static long capacity() {
        return SGServer.current().map(s -> s.config().powerUnitCapacity()).orElse(SGConfig.DEFAULTS.powerUnitCapacity());
    }

    @Override
    public void setStored(final double energy) {
        // Clamps to between 0 and the current capacity. Because capacity comes from config, a
        // lowered limit trims the reserve the next time it is set.
        final double kept = Math.max(0, Math.min(energy, capacity()));
        if (kept != this.energy) {
            this.energy = kept;
            this.setChanged();
        }
    }

    public long feStored() { return FeRate.toFeIn(this.energy); }

    public static long feCapacity() { return FeRate.toFeIn(capacity()); }

    @Override
    public long insertFe(final long fe, final boolean simulate) {
        // Room left is turned into FE before taking the minimum, and a negative request gives 0.
        // Suppose the capacity is 50000 GE, the reserve 49990 GE and the configured FE per GE is
        // 4: room is 10 GE, so at most 40 FE is taken.
        final long taken = Math.max(0L, Math.min(fe, FeRate.toFeIn(capacity() - this.energy)));
        // A simulated insert reports the amount without storing anything.
        if (!simulate && taken > 0L) this.setStored(this.energy + FeRate.toGeIn(taken));
        return taken;
    }

    @Override public long feAmount() { return this.feStored(); }
    @Override public long feLimit() { return feCapacity(); }

    /** The reserve rounded down to whole GE. */
    public long available() {
        // Whole-GE draws ignore the fractional part; a reserve of 12.7 GE gives 12.
        return (long) Math.floor(this.energy);
    }

    /**
     * Draws up to {@code wanted} whole GE out of the reserve.
     *
     * @return what was given out
     */
    public long draw(final long wanted, final boolean simulate) {
        // The result is never negative and never more than the whole GE held.
        final long given = Math.max(0L, Math.min(wanted, this.available()));
        if (!simulate && given > 0L) this.setStored(this.energy - given);
        return given;
    }

    // Fractional GE draw.

    @Override
    public double givable() {
        return this.energy;
    }

    @Override
    public double give(final double wanted) {
        // Unlike draw, this can hand out fractions and has no simulate mode.
        final double given = Math.max(0.0, Math.min(wanted, this.energy));
        if (given > 0.0) this.setStored(this.energy - given);
        return given;
    }

    /** The handler, created once by {@code make} and reused afterwards. */
    public <T> T handler(final Function<PowerUnitBlockEntity, T> make) {
        // The first caller's factory decides the type; later calls cast to whatever T they ask
        // for, with no check that it matches.
        if (this.handler == null) this.handler = make.apply(this);
        return (T) this.handler;
    }

    public Container battery() {
        return this.battery;
    }

    public static void serverTick(final ServerLevel level, final BlockPos pos, final PowerUnitBlockEntity unit) {
        // Charges the battery slot from the reserve, at most the configured
        // charge rate per tick.
        final double rate = Math.min(MalpSettings.current().powerUnitChargeRate(), unit.energy);
        // Only the amount the battery actually takes comes off the reserve.
        final double taken = BatteryItem.insert(unit.battery.getItem(0), rate, false);
        if (taken > 0) {
            unit.battery.setChanged();
            unit.setStored(unit.energy - taken);
        }
    }

    /**
     * Opens the GUI; the reserve and capacity (three parts each) and the
     * battery's percentage go to the client as seven data slots.
     */
    public void open(final ServerPlayer player) {
        final ContainerData data = new ContainerData() {
            @Override
            public int get(final int index) {
                // Slot 6 is the battery percentage, or -1 when the slot is empty so the client can
                // tell "no battery" from 0%.
                if (index == PowerUnitMenu.BATTERY) {
                    final ItemStack stack = PowerUnitBlockEntity.this.battery.getItem(0);
                    return stack.isEmpty() ? -1 : BatteryItem.percent(stack);
                }
                // Slots 0 to 2 split the whole-GE reserve and slots 3 to 5 the capacity into three
                // parts each, since a single data slot holds only an int.
                return PowerUnitMenu.part(index < PowerUnitMenu.CAPACITY ? PowerUnitBlockEntity.this.available() : capacity(),
                    index % PowerUnitMenu.PARTS);
            }

            @Override
            public void set(final int index, final int value) {
            }

            @Override
            public int getCount() {
                return PowerUnitMenu.BATTERY + 1;
            }
        };
        player.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> new PowerUnitMenu(id, inv, PowerUnitBlockEntity.this.battery, data),
            Component.translatableWithFallback("container.sgcraft.power_unit", "Stargate Power Unit")));
    }

    /** Drops the battery when the block is removed. */
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        if (this.level != null) {
            // Without a level nothing is dropped.
            Containers.dropContents(this.level, pos, this.battery);
        }
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // Loaded energy is not clamped; a saved value above a lowered capacity stays until the
        // next setStored.
        this.energy = input.getDoubleOr("energy", 0.0);
        this.battery.setItem(0, input.read("battery", ItemStack.CODEC).orElse(ItemStack.EMPTY));
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putDouble("energy", this.energy);
        if (!this.battery.getItem(0).isEmpty()) {
            output.store("battery", ItemStack.CODEC, this.battery.getItem(0));
        }
    }

    // The stored GE rides on the item as SGDataComponents.ENERGY.
    @Override
    protected void applyImplicitComponents(final DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // A placed unit takes its stored GE from the item, and an item without the component
        // starts at 0.
        this.energy = components.getOrDefault(SGDataComponents.ENERGY, 0.0);
    }

    @Override
    protected void collectImplicitComponents(final DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // A unit at 0 GE gives an item without the component, so it can stack with unused units.
        if (this.energy > 0.0) components.set(SGDataComponents.ENERGY, this.energy);
    }

    @Override
    public void removeComponentsFromTag(final ValueOutput output) {
        // The "energy" value travels as an item component, so it is removed from the block data
        // copied to the item to avoid storing it twice.
        output.discard("energy");
    }
}
