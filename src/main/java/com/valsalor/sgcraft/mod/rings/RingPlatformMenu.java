/*
 * The control-panel menu holds four fuel slots in a 2×2 grid, then the player's inventory, then
 * ten data slots. On the server it gets the platform as its container and the platform's live
 * ContainerData. On the client it gets an empty SimpleContainer and SimpleContainerData that the
 * server fills. Energy, capacity and uses left are long values split into three 16-bit parts by
 * part, and read joins them back together.
 */
package com.valsalor.sgcraft.mod.rings;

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

/** Ring control panel: four naquadah slots plus the energy readout. */
public final class RingPlatformMenu extends AbstractContainerMenu {
    /** Parts per encoded value, 16 bits each, since data slots travel as shorts. */
    public static final int PARTS = 3;

    /** energy(3) + capacity(3) + uses left(3) + linked flag(1). */
    public static final int DATA = 10;

    /**
     * Top-left corner of the fuel grid; each further slot is placed 18 pixels along.
     */
    public static final int FUEL_X = 26;
    public static final int FUEL_Y = 25;
    public static final int INVENTORY_Y = 84;

    /**
     * super(TYPE, id) reads this, so it has to be assigned before any menu is built.
     */
    public static MenuType<RingPlatformMenu> TYPE;

    private final Container fuel;
    private final ContainerData data;

    /** Client-side factory: slots and data are filled from the server. */
    public RingPlatformMenu(final int id, final Inventory playerInv) {
        // Placeholders sized like the server's, so slot and data indexes match on both sides.
        this(id, playerInv, new SimpleContainer(RingPlatformBlockEntity.SLOTS),
                new SimpleContainerData(DATA));
    }

    public RingPlatformMenu(final int id, final Inventory playerInv, final Container fuel,
            final ContainerData data) {
        super(TYPE, id);
        this.fuel = fuel;
        this.data = data;
        for (int slot = 0; slot < RingPlatformBlockEntity.SLOTS; slot++) {
            // Example: slot 3 sits at (26 + 18, 25 + 18) = (44, 43).
            this.addSlot(new Slot(fuel, slot, FUEL_X + slot % 2 * 18, FUEL_Y + slot / 2 * 18) {
                @Override
                public boolean mayPlace(final ItemStack stack) {
                    return RingPlatformBlockEntity.isFuel(stack);
                }
            });
        }
        // Player slots follow the four fuel slots, which is why quickMoveStack treats index <
        // SLOTS as fuel.
        this.addStandardInventorySlots(playerInv, 8, INVENTORY_Y);
        // Registers all DATA values for syncing to the client.
        this.addDataSlots(data);
    }

    /** One 16-bit part of [value], capped at 48 bits; the block entity's ContainerData encodes with it too. */
    public static int part(final long value, final int index) {
        // Larger values are capped at 48 bits first. Example: 0x000100020003 at index 4 (4 % 3 =
        // 1) shifts right 16 bits and gives 0x0002.
        return (int) ((Math.min(value, 0xFFFFFFFFFFFFL) >>> 16 * (index % PARTS)) & 0xFFFF);
    }

    private long read(final int number) {
        long value = 0;
        for (int part = 0; part < PARTS; part++) {
            // The 0xFFFF mask drops any sign bits from a synced part, so each part stays between 0
            // and 65535 before it is shifted into place.
            value |= (long) (this.data.get(number * PARTS + part) & 0xFFFF) << (16 * part);
        }
        return value;
    }

    public long stored() {
        return this.read(0);
    }

    public long capacity() {
        return this.read(1);
    }

    public long usesLeft() {
        return this.read(2);
    }

    public boolean linked() {
        // Index PARTS * PARTS (9) is the flag stored after the three 3-part values.
        return this.data.get(PARTS * PARTS) != 0;
    }

    @Override
    public boolean stillValid(final Player player) {
        // The container decides validity. On the server that is the platform's distance check.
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
        final int slots = RingPlatformBlockEntity.SLOTS;
        if (index < slots) {
            // Shift-clicking a fuel slot sends the stack to the player slots, scanning from the
            // last one backwards.
            if (!this.moveItemStackTo(stack, slots, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (RingPlatformBlockEntity.isFuel(stack)) {
            // Only fuel moves from the player inventory into the bank; anything else is left where
            // it is.
            if (!this.moveItemStackTo(stack, 0, slots, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        // An emptied slot is cleared through setByPlayer; a partly moved one is only marked
        // changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved;
    }
}
