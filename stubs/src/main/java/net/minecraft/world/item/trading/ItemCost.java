// Stand-in for Minecraft's net.minecraft.world.item.trading.ItemCost: only what trade data needs.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What a trade asks for: a number of an item. */
public record ItemCost(Holder<Item> item, int count) {

    /** {@code {"id": "<item id>", "count": n}}; the count may be left out for one. */
    public static final Codec<ItemCost> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemCost::item),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("count", 1).forGetter(ItemCost::count)
    ).apply(instance, ItemCost::new));

    /** The cost as a stack, as the trading screen shows it. */
    public ItemStack itemStack() {
        // Bare item and count; the game's cost also carries required components.
        return new ItemStack(this.item.value(), this.count);
    }
}
