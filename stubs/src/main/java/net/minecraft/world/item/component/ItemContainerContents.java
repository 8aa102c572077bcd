// Stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents: only the members the mod calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The stacks an item carries inside it (a shulker box's, a MALP's battery), kept as copies. */
public final class ItemContainerContents {

    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    /** A stack with its slot, as the game saves container contents. */
    private record Slot(int index, ItemStack item) {
        /**
         * Any int is read as a slot here, and a negative one then fails when the list is filled;
         * the game's codec takes only slots 0 to 255.
         */
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("slot").forGetter(Slot::index),
                ItemStack.CODEC.fieldOf("item").forGetter(Slot::item)
        ).apply(instance, Slot::new));
    }

    public static final Codec<ItemContainerContents> CODEC = Slot.CODEC.listOf().xmap(ItemContainerContents::fromSlots,
            ItemContainerContents::asSlots);

    private final List<ItemStack> items;

    private ItemContainerContents(final List<ItemStack> items) {
        this.items = items;
    }

    /** Copies the stacks, dropping empty ones at the end. */
    public static ItemContainerContents fromItems(final List<ItemStack> items) {
        int last = items.size();
        while (last > 0 && items.get(last - 1).isEmpty()) {
            last--;
        }
        if (last == 0) {
            return EMPTY;
        }
        final List<ItemStack> copies = new ArrayList<>();
        for (int slot = 0; slot < last; slot++) {
            copies.add(items.get(slot).copy());
        }
        return new ItemContainerContents(List.copyOf(copies));
    }

    private static ItemContainerContents fromSlots(final List<Slot> slots) {
        int size = 0;
        for (final Slot slot : slots) {
            size = Math.max(size, slot.index() + 1);
        }
        final List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(ItemStack.EMPTY);
        }
        for (final Slot slot : slots) {
            items.set(slot.index(), slot.item());
        }
        return ItemContainerContents.fromItems(items);
    }

    private List<Slot> asSlots() {
        final List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            if (!this.items.get(i).isEmpty()) {
                slots.add(new Slot(i, this.items.get(i)));
            }
        }
        return slots;
    }

    /** A copy of the first stack, or empty. */
    public ItemStack copyOne() {
        return this.items.isEmpty() ? ItemStack.EMPTY : this.items.getFirst().copy();
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof final ItemContainerContents contents) || contents.items.size() != this.items.size()) {
            return false;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (!ItemStack.matches(this.items.get(i), contents.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the size feeds the hash here, while the game hashes the stacks too; contents that
        // are equal still get equal hashes.
        return this.items.size();
    }
}
