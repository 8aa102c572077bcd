// Stand-in for Minecraft's net.minecraft.world.Container: only the members the mod calls.
package net.minecraft.world;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Numbered slots of item stacks: block inventories, a player's inventory, menus' backing stores. */
public interface Container extends Iterable<ItemStack> {

    /** The usual reach from a block for using it, in blocks. */
    float DEFAULT_DISTANCE_BUFFER = 4.0F;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    /** Takes up to {@code count} from a slot and returns what was taken. */
    ItemStack removeItem(int slot, int count);

    /** Empties a slot without telling anyone, returning what it held. */
    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    /** The most items one slot holds. */
    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(final ItemStack stack) {
        return Math.min(this.getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    boolean stillValid(Player player);

    default void startOpen(final Player player) {
    }

    default void stopOpen(final Player player) {
    }

    default boolean canPlaceItem(final int slot, final ItemStack stack) {
        return true;
    }

    default boolean canTakeItem(final Container target, final int slot, final ItemStack stack) {
        return true;
    }

    void clearContent();

    /** The stacks slot by slot, the empty ones included. */
    @Override
    default Iterator<ItemStack> iterator() {
        return new Iterator<>() {
            private int slot;

            @Override
            public boolean hasNext() {
                return this.slot < Container.this.getContainerSize();
            }

            @Override
            public ItemStack next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                return Container.this.getItem(this.slot++);
            }
        };
    }

    /** Whether a block entity's container is still usable: it is still there, and the player is near it. */
    static boolean stillValidBlockEntity(final BlockEntity blockEntity, final Player player) {
        return Container.stillValidBlockEntity(blockEntity, player, DEFAULT_DISTANCE_BUFFER);
    }

    static boolean stillValidBlockEntity(final BlockEntity blockEntity, final Player player, final float distance) {
        final var level = blockEntity.getLevel();
        final var pos = blockEntity.getBlockPos();
        return level != null && level.getBlockEntity(pos) == blockEntity && player.isWithinBlockInteractionRange(pos, distance);
    }
}
