package com.valsalor.sgcraft.mod.generator;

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
 * A Naquadah Generator's UI: four fuel slots, an on/off switch and readouts.
 */
public final class NaquadahGeneratorMenu extends AbstractContainerMenu {

    /** Parts per synced long -- a vanilla sync value only carries a short. */
    public static final int PARTS = 3;

    /** Synced data slot count: four longs in thirds, then the on flag. */
    public static final int DATA = 4 * PARTS + 1;

    /** Menu button id for the on/off switch. */
    public static final int TOGGLE = 0;

    /** Left edge of the fuel grid. */
    public static final int FUEL_X = 26;

    /** Top edge of the fuel grid. */
    public static final int FUEL_Y = 25;

    /** Top edge of the player inventory. */
    public static final int INVENTORY_Y = 84;

    /** The menu type, set at registration. */
    public static MenuType<NaquadahGeneratorMenu> TYPE;

    /**
     * One third of a long, shipped as an int sync value.
     *
     * @param value the long
     * @param index the data slot
     * @return the part
     */
    public static int part(final long value, final int index) {
        // Each part holds 16 bits, so a long round-trips only up to 48 bits; index 4 gives part 1,
        // bits 16-31.
        return (int) (value >>> 16 * (index % PARTS) & 0xFFFF);
    }

    private final Container fuel;
    private final ContainerData data;

    /**
     * Client-side constructor for the vanilla menu factory.
     *
     * @param id the container id
     * @param inventory the player inventory
     */
    public NaquadahGeneratorMenu(final int id, final Inventory inventory) {
        this(id, inventory, new SimpleContainer(NaquadahGeneratorBlockEntity.SLOTS), new SimpleContainerData(DATA));
    }

    /**
     * Server-side constructor.
     *
     * @param id the container id
     * @param inventory the player inventory
     * @param fuel the fuel slots
     * @param data the synced data
     */
    public NaquadahGeneratorMenu(final int id, final Inventory inventory, final Container fuel, final ContainerData data) {
        super(TYPE, id);
        this.fuel = fuel;
        this.data = data;

        for (int slot = 0; slot < NaquadahGeneratorBlockEntity.SLOTS; slot++) {
            // Fuel slots form a 2x2 grid with an 18-pixel step: slot 3 sits at (44, 43).
            addSlot(new Slot(fuel, slot, FUEL_X + (slot % 2) * 18, FUEL_Y + (slot / 2) * 18) {
                @Override
                public boolean mayPlace(final ItemStack stack) {
                    return NaquadahGeneratorBlockEntity.fuelValue(stack) > 0;
                }
            });
        }
        // Player slots follow the fuel slots, so menu indexes 0-3 are fuel and the rest are the
        // player's, which quickMoveStack relies on.
        addStandardInventorySlots(inventory, 8, INVENTORY_Y);
        addDataSlots(data);
    }

    private long read(final int number) {
        long value = 0;
        for (int part = 0; part < PARTS; part++) {
            // The mask drops the sign extension of each short-sized value before shifting it into
            // place.
            value |= (long) (this.data.get(number * PARTS + part) & 0xFFFF) << 16 * part;
        }
        return value;
    }

    public long stored() {
        return read(0);
    }

    public long capacity() {
        return read(1);
    }

    /**
     * @return the yield, in energy per game tick
     */
    public double perTick() {
        return read(2) / 100.0;
    }

    public long ticksLeft() {
        return read(3);
    }

    public boolean on() {
        return this.data.get(4 * PARTS) != 0;
    }

    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        // Only the server-side menu holds the real block entity; on the client the container is a
        // SimpleContainer and the toggle does nothing.
        if (id == TOGGLE && this.fuel instanceof NaquadahGeneratorBlockEntity generator) {
            generator.setOn(!generator.on());
            return true;
        }
        return false;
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
        final int fuelSlots = NaquadahGeneratorBlockEntity.SLOTS;
        if (index < fuelSlots) {
            // Moves from fuel into the player's slots, filling from the end first.
            if (!moveItemStackTo(stack, fuelSlots, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        }
        else if (NaquadahGeneratorBlockEntity.fuelValue(stack) <= 0 || !moveItemStackTo(stack, 0, fuelSlots, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        }
        else {
            slot.setChanged();
        }
        return moved;
    }
}
