// Stand-in for Fabric API's net.fabricmc.fabric.api.transfer.v1.item.ItemVariant: only the members the mod calls.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item together with its component changes, without a count: what a stack holds. */
public final class ItemVariant {

    /**
     * No equals: Fabric API's variants are equal when item and components match.
     */
    private final Item item;
    private final DataComponentPatch components;

    private ItemVariant(final Item item, final DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    /** The variant a stack holds. */
    public static ItemVariant of(final ItemStack stack) {
        return new ItemVariant(stack.getItem(), stack.getComponentsPatch());
    }

    public boolean isOf(final Item item) {
        return this.item == item;
    }

    /** The changes to the item's default components. */
    public DataComponentPatch getComponents() {
        return this.components;
    }

    /** This item with {@code changes} applied on top of its current changes. */
    public ItemVariant withComponents(final DataComponentPatch changes) {
        final ItemStack stack = new ItemStack(this.item);
        stack.applyComponents(this.components);
        stack.applyComponents(changes);
        return of(stack);
    }
}
