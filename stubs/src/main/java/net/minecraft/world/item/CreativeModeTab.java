// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: only the members the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** A tab of the creative inventory: a title, an icon and the stacks it lists. */
public class CreativeModeTab {

    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    public CreativeModeTab(final Component displayName, final Supplier<ItemStack> iconGenerator,
                           final DisplayItemsGenerator displayItemsGenerator)
    {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public Component getDisplayName() {
        return this.displayName;
    }

    public ItemStack getIconItem() {
        return this.iconGenerator.get();
    }

    /** The stacks the tab lists, as its generator gives them. */
    public Collection<ItemStack> getDisplayItems() {
        final List<ItemStack> items = new ArrayList<>();
        this.displayItemsGenerator.accept(new ItemDisplayParameters(), new Output() {
            @Override
            public void accept(final ItemStack stack, final TabVisibility visibility) {
                // Every stack is kept whatever its visibility, count or repeats; the game hides
                // search-only stacks and throws on repeats or counts other than one.
                items.add(stack);
            }
        });
        return items;
    }

    /** Fills a tab. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What a tab's contents may depend on. */
    public static final class ItemDisplayParameters {
    }

    /** Takes the stacks a tab lists. */
    public interface Output {

        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(final ItemStack stack) {
            this.accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void acceptAll(final Collection<ItemStack> stacks) {
            stacks.forEach(this::accept);
        }
    }

    /** Where a listed stack shows. */
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }
}
