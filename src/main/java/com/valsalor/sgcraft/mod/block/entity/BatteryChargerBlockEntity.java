package com.valsalor.sgcraft.mod.block.entity;

import com.valsalor.sgcraft.mod.energy.FeRate;
import com.valsalor.sgcraft.mod.energy.FeSink;
import com.valsalor.sgcraft.mod.energy.GeStore;
import com.valsalor.sgcraft.mod.item.BatteryItem;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpSettings;
import com.valsalor.sgcraft.mod.power.BatteryChargerMenu;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Battery Charger: a GE store filled by burning the naquadah in its fuel slot, or by Forge
 * Energy, that charges the battery in its other slot every tick. Removing the charger drops both
 * slots.
 */
public final class BatteryChargerBlockEntity extends BlockEntity implements GeStore, FeSink {

    /** Slot of the battery being charged, as in {@link BatteryChargerMenu}. */
    private static final int BATTERY = 0;
    /** Slot of the naquadah burnt into the store. */
    private static final int FUEL = 1;

    /** The battery slot takes only batteries and the fuel slot only naquadah. */
    private final SimpleContainer items = new SimpleContainer(2) {
        @Override public boolean stillValid(final Player player) {
            return Container.stillValidBlockEntity(BatteryChargerBlockEntity.this, player);
        }

        @Override public boolean canPlaceItem(final int slot, final ItemStack stack) {
            return stack.is(slot == BATTERY ? SGItems.BATTERY : SGItems.NAQUADAH);
        }

        // A change to a slot also marks the charger dirty, so the slots are saved with the block.
        @Override public void setChanged() {
            super.setChanged();
            BatteryChargerBlockEntity.this.setChanged();
        }
    };

    /**
     * GE held in the store. setStored keeps it between 0 and capacity(), but loadAdditional reads
     * it back as saved.
     */
    private double energy;

    /** Lazily created handler, made once by the first caller's factory. */
    private @Nullable Object handler;

    public BatteryChargerBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.BATTERY_CHARGER, pos, state);
    }

    /**
     * The store holds one piece of naquadah's worth, so a piece is burnt once the store is empty
     * enough to take all of it and none is wasted.
     */
    public static long capacity() {
        // Rounded up so one whole piece always fits in an empty store. For example, 2500.5 GE a
        // piece gives a capacity of 2501. With a setting of zero or below, the capacity is 0 or
        // less and setStored holds the store at 0.
        return (long) Math.ceil(MalpSettings.naquadahEnergy());
    }

    @Override
    public double stored() {
        return this.energy;
    }

    @Override
    public void setStored(final double energy) {
        // Clamped to between 0 and the current capacity, which follows the config.
        final double kept = Math.max(0, Math.min(energy, capacity()));
        // Only a real change marks the block dirty, so clamping at full or empty costs no save.
        if (kept != this.energy) {
            this.energy = kept;
            this.setChanged();
        }
    }

    public long feStored() { return FeRate.toFeIn(this.energy); }

    public static long feCapacity() { return FeRate.toFeIn(capacity()); }

    @Override
    public long insertFe(final long fe, final boolean simulate) {
        // As on the power unit: the room left is turned into FE, and a negative request gives 0.
        final long taken = Math.max(0L, Math.min(fe, FeRate.toFeIn(capacity() - this.energy)));
        // setStored clamps again, so rounding in the FE to GE conversion can't take the store past
        // capacity.
        if (!simulate && taken > 0L) this.setStored(this.energy + FeRate.toGeIn(taken));
        return taken;
    }

    @Override public long feAmount() { return this.feStored(); }
    @Override public long feLimit() { return feCapacity(); }

    @Override
    public double givable() {
        return this.energy;
    }

    @Override
    public double give(final double wanted) {
        // A negative request gives 0, and never more than is held comes out.
        final double given = Math.max(0.0, Math.min(wanted, this.energy));
        if (given > 0.0) this.setStored(this.energy - given);
        return given;
    }

    /** The handler, created once by {@code make} and reused afterwards. */
    public <T> T handler(final Function<BatteryChargerBlockEntity, T> make) {
        // The first caller's factory decides the type, as on the power unit.
        if (this.handler == null) this.handler = make.apply(this);
        // Unchecked, so every caller must ask for the type the first factory made.
        return (T) this.handler;
    }

    /**
     * The burn comes before the charge, so a piece burnt this tick can already go into the
     * battery.
     */
    public static void serverTick(final ServerLevel level, final BlockPos pos, final BatteryChargerBlockEntity charger) {
        // Burns one piece of naquadah whenever the store has room for all it gives.
        final ItemStack fuel = charger.items.getItem(FUEL);
        final double piece = MalpSettings.naquadahEnergy();
        // The piece > 0 check keeps naquadah from being used up for nothing when the setting is
        // zero or below. With 1000 GE a piece and capacity 1000, a piece burns only once the store
        // is empty.
        if (fuel.is(SGItems.NAQUADAH) && piece > 0 && charger.energy + piece <= capacity()) {
            fuel.shrink(1);
            // shrink changes the stack in place and bypasses setItem, so the container is marked
            // by hand and the slot gets saved.
            charger.items.setChanged();
            charger.setStored(charger.energy + piece);
        }
        // Charges the battery from the store, at most the configured charge rate per tick; only
        // what the battery takes comes off the store.
        final double rate = Math.min(MalpSettings.current().chargerChargeRate(), charger.energy);
        final double taken = BatteryItem.insert(charger.items.getItem(BATTERY), rate, false);
        if (taken > 0) {
            // The battery stack was changed in place, so the container is marked by hand here too.
            charger.items.setChanged();
            charger.setStored(charger.energy - taken);
        }
    }

    /** Opens the GUI; the store's and the battery's percentages go to the client as two data slots. */
    public void open(final ServerPlayer player) {
        final ContainerData data = new ContainerData() {
            @Override
            public int get(final int index) {
                if (index == BatteryChargerMenu.BATTERY_PERCENT) {
                    // -1 when the slot is empty, so the client can tell "no battery" from 0%.
                    final ItemStack stack = BatteryChargerBlockEntity.this.items.getItem(BATTERY);
                    return stack.isEmpty() ? -1 : BatteryItem.percent(stack);
                }
                final long capacity = capacity();
                // Truncated, so 750 of 1000 shows 75 and 99.9% shows 99. A capacity of 0 or less
                // shows 0 and avoids dividing by it.
                return capacity <= 0 ? 0 : (int) (100 * BatteryChargerBlockEntity.this.energy / capacity);
            }

            // Client writes are ignored; both values are always computed from the server's state.
            @Override
            public void set(final int index, final int value) {
            }

            @Override
            public int getCount() {
                // Any index other than BATTERY_PERCENT reads the store's percentage.
                return 2;
            }
        };
        player.openMenu(new SimpleMenuProvider(
            (id, inv, p) -> new BatteryChargerMenu(id, inv, BatteryChargerBlockEntity.this.items, data),
            Component.translatableWithFallback("container.sgcraft.battery_charger", "Battery Charger")));
    }

    /** Drops the battery and the fuel when the block is removed. */
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        // level is null until the block entity is placed in a world, and then there is nothing to
        // drop.
        if (this.level != null) {
            Containers.dropContents(this.level, pos, this.items);
        }
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // A save without "energy" loads as an empty store.
        this.energy = input.getDoubleOr("energy", 0.0);
        // Read into a list of fixed size, so slots that were not saved come back empty.
        final NonNullList<ItemStack> loaded = NonNullList.withSize(2, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, loaded);
        // Each slot is replaced in place, so the container object the menu holds stays the same.
        for (int i = 0; i < loaded.size(); i++) {
            this.items.getItems().set(i, loaded.get(i));
        }
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putDouble("energy", this.energy);
        ContainerHelper.saveAllItems(output, this.items.getItems());
    }
}
