// Stand-in for Minecraft's net.minecraft.world.inventory.Slot: only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, showing one slot of a container at a place on the screen. */
public class Slot {

    private final int slot;
    public final Container container;
    /** This slot's number in its menu, set when the menu adds it. */
    public int index;
    public final int x;
    public final int y;

    public Slot(final Container container, final int slot, final int x, final int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** The container slot this menu slot shows. */
    public int getContainerSlot() {
        return this.slot;
    }

    public ItemStack getItem() {
        return this.container.getItem(this.slot);
    }

    public boolean hasItem() {
        return !this.getItem().isEmpty();
    }

    public boolean mayPlace(final ItemStack stack) {
        return true;
    }

    public boolean mayPickup(final Player player) {
        return true;
    }

    /** Whether the slot shows and takes clicks. */
    public boolean isActive() {
        return true;
    }

    public int getMaxStackSize() {
        return this.container.getMaxStackSize();
    }

    public int getMaxStackSize(final ItemStack stack) {
        return Math.min(this.getMaxStackSize(), stack.getMaxStackSize());
    }

    public void set(final ItemStack stack) {
        this.container.setItem(this.slot, stack);
        this.setChanged();
    }

    /** Set by a player's click; the same as {@link #set} here. */
    public void setByPlayer(final ItemStack stack) {
        this.set(stack);
    }

    public void setChanged() {
        this.container.setChanged();
    }

    /** Takes up to {@code amount} out. */
    public ItemStack remove(final int amount) {
        return this.container.removeItem(this.slot, amount);
    }

    public void onTake(final Player player, final ItemStack stack) {
        this.setChanged();
    }

    /** Puts as much of {@code stack} in as fits and the slot allows; returns what is left. */
    public ItemStack safeInsert(final ItemStack stack, final int amount) {
        if (stack.isEmpty() || !this.mayPlace(stack)) {
            return stack;
        }
        final ItemStack current = this.getItem();
        final int room = Math.min(Math.min(amount, stack.getCount()), this.getMaxStackSize(stack) - current.getCount());
        if (room <= 0) {
            return stack;
        }
        if (current.isEmpty()) {
            this.setByPlayer(stack.split(room));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(room);
            current.grow(room);
            this.setByPlayer(current);
        }
        return stack;
    }

    public ItemStack safeInsert(final ItemStack stack) {
        return this.safeInsert(stack, stack.getCount());
    }
}
