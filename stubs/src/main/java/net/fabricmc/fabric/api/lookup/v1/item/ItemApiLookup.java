// Stand-in for Fabric API's net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup: only the members the mod calls.
package net.fabricmc.fabric.api.lookup.v1.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/** Finds an API (of type A) offered by an item stack, given a context C such as the slot it is in. */
public final class ItemApiLookup<A, C> {

    /** Providers by the item they serve. */
    private final Map<Item, ItemApiProvider<A, C>> providers = new ConcurrentHashMap<>();

    private ItemApiLookup() {
    }

    /** The lookup named {@code id}. */
    public static <A, C> ItemApiLookup<A, C> get(final Identifier id, final Class<A> apiClass, final Class<C> contextClass) {
        // New lookup each call, id ignored; Fabric API returns one shared lookup per id.
        return new ItemApiLookup<>();
    }

    public void registerForItems(final ItemApiProvider<A, C> provider, final ItemLike... items) {
        for (final ItemLike item : items) {
            this.providers.put(item.asItem(), provider);
        }
    }

    /** The API the stack offers, or null when its item offers none. */
    public @Nullable A find(final ItemStack stack, final C context) {
        final ItemApiProvider<A, C> provider = this.providers.get(stack.getItem());
        return provider == null ? null : provider.find(stack, context);
    }

    /** Makes the API for one stack. */
    @FunctionalInterface
    public interface ItemApiProvider<A, C> {
        @Nullable A find(ItemStack stack, C context);
    }
}
