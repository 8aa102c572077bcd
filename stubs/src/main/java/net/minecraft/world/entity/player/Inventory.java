// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: only the members the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's inventory: slots 0-8 are the hotbar, 9-35 the main rows, 36-39 armour and 40 the
 * offhand. The selected hotbar slot is the main hand.
 */
public class Inventory implements Container {

    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_OFFHAND + 1, ItemStack.EMPTY);
    private int selected;

    public Inventory(final Player player) {
        this.player = player;
    }

    /** The hotbar slot in the main hand. */
    public int getSelectedSlot() {
        return this.selected;
    }

    /**
     * Adds as much of the stack as fits: onto matching stacks first (selected slot, offhand, then
     * in order), then into free main slots. Returns whether any of it went in; a creative player
     * takes it all.
     */
    public boolean add(final ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        final int before = stack.getCount();
        this.merge(stack, this.selected);
        this.merge(stack, SLOT_OFFHAND);
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            this.merge(stack, slot);
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (this.items.get(slot).isEmpty()) {
                this.items.set(slot, stack.split(Math.min(stack.getCount(), this.getMaxStackSize(stack))));
            }
        }
        if (stack.getCount() == before && this.player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    /** Moves what fits of {@code stack} onto the same stack in a slot. */
    private void merge(final ItemStack stack, final int slot) {
        final ItemStack there = this.items.get(slot);
        if (stack.isEmpty() || there.isEmpty() || !ItemStack.isSameItemSameComponents(there, stack)) {
            return;
        }
        final int room = this.getMaxStackSize(there) - there.getCount();
        if (room > 0) {
            final int moved = Math.min(room, stack.getCount());
            there.grow(moved);
            stack.shrink(moved);
        }
    }

    /** Puts a stack back; the prediction only says which side tells the client, of which there is none. */
    public void placeItemBackInInventory(final ItemStack stack, final Prediction prediction) {
        this.placeItemBackInInventory(stack);
    }

    /** Puts a stack back, dropping what does not fit at the player's feet. */
    public void placeItemBackInInventory(final ItemStack stack) {
        this.add(stack);
        if (!stack.isEmpty()) {
            this.player.drop(stack, false);
        }
    }

    @Override
    public int getContainerSize() {
        return this.items.size();
    }

    @Override
    public boolean isEmpty() {
        for (final ItemStack stack : this.items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(final int slot) {
        return slot >= 0 && slot < this.items.size() ? this.items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(final int slot, final int count) {
        final ItemStack there = this.getItem(slot);
        return there.isEmpty() ? ItemStack.EMPTY : there.split(count);
    }

    @Override
    public ItemStack removeItemNoUpdate(final int slot) {
        final ItemStack there = this.getItem(slot);
        this.items.set(slot, ItemStack.EMPTY);
        return there;
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        this.items.set(slot, stack);
    }

    /**
     * Does nothing; the game's inventory counts its changes here.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(final Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        this.items.clear();
    }
}
