/*
 * Builds both sides of the DHD fuel menu: five fuel slots that accept only naquadah, then the
 * player's inventory, then eight synced data slots. Two percentages take one slot each, and three
 * amounts are each split into 16-bit halves by half and rejoined by wide. The short constructor
 * gives a side its own empty container and data for the sync to fill. The constructor's startOpen
 * is paired with stopOpen in removed.
 */
package com.valsalor.sgcraft.mod.dhd;

import com.valsalor.sgcraft.mod.item.SGItems;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The DHD's five naquadah fuel slots, with the energy readouts carried as container data.
 */
public final class DhdFuelMenu extends AbstractContainerMenu {
    public static final int SLOTS = 5;

    /**
     * Must be assigned before any menu is built, since the constructor hands it to super.
     */
    public static MenuType<DhdFuelMenu> TYPE;

    /** Indices into the {@link ContainerData}; a wide value spans two slots, read with {@link #wide}. */
    public static final int GATE_PERCENT = 0;
    public static final int BUFFER_PERCENT = 1;
    /**
     * Wide values: fuel energy in slots 2 and 3, gate energy in 4 and 5, capacity in 6 and 7; DATA
     * is the total of eight.
     */
    public static final int FUEL_ENERGY = 2;
    public static final int GATE_ENERGY = 4;
    public static final int GATE_CAPACITY = 6;
    public static final int DATA = 8;

    private final Container fuel;
    private final ContainerData data;

    /** Reassembles a value split across two data slots by {@link #half}. */
    public static int wide(final ContainerData data, final int index) {
        // Example: 70000 is stored as low 4464 and high 1, so (4464 & 0xFFFF) | (1 << 16) gives
        // 70000 again.
        return (data.get(index) & 0xFFFF) | (data.get(index + 1) << 16);
    }

    /**
     * One 16-bit half of an amount clamped to {@code 0..Integer.MAX_VALUE}, since a data slot
     * carries no more than that.
     */
    public static int half(final long value, final boolean high) {
        // Negatives become 0 and anything above Integer.MAX_VALUE is capped, so the high half
        // never exceeds 0x7FFF.
        final int clamped = (int) Math.max(0, Math.min(Integer.MAX_VALUE, value));
        return high ? clamped >>> 16 : clamped & 0xFFFF;
    }

    public DhdFuelMenu(final int id, final Inventory inventory) {
        this(id, inventory, new SimpleContainer(SLOTS), new SimpleContainerData(DATA));
    }

    public DhdFuelMenu(final int id, final Inventory inventory, final Container fuel, final ContainerData data) {
        super(TYPE, id);
        // Throws if the container has fewer than five slots.
        AbstractContainerMenu.checkContainerSize(fuel, SLOTS);
        this.fuel = fuel;
        this.data = data;
        fuel.startOpen(inventory.player);
        for (int i = 0; i < SLOTS; i++) {
            this.addSlot(new Slot(fuel, i, 44 + i * 18, 20) {
                @Override
                public boolean mayPlace(final ItemStack stack) {
                    return stack.is(SGItems.NAQUADAH);
                }
            });
        }
        // Player slots come after the fuel slots, at index 5 onward, which quickMoveStack's index
        // split depends on.
        this.addStandardInventorySlots(inventory, 8, 51);
        this.addDataSlots(data);
    }

    public ContainerData data() {
        return this.data;
    }

    @Override
    public boolean stillValid(final Player player) {
        return this.fuel.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        final Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        final ItemStack stack = slot.getItem();
        final ItemStack moved = stack.copy();
        // Fuel slots empty into the player inventory from its end; player stacks move into fuel
        // slots only if they are naquadah.
        if (index < SLOTS) {
            if (!this.moveItemStackTo(stack, SLOTS, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!stack.is(SGItems.NAQUADAH) || !this.moveItemStackTo(stack, 0, SLOTS, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returns the untouched copy to report a move, while EMPTY reports nothing moved.
        return moved;
    }

    @Override
    public void removed(final Player player) {
        super.removed(player);
        this.fuel.stopOpen(player);
    }
}
