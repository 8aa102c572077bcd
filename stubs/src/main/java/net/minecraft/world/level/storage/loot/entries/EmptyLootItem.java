// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.EmptyLootItem: only what loot data needs.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** An entry yielding nothing, so a pool can roll nothing with its weight. */
public class EmptyLootItem extends LootPoolEntryContainer {

    static final Identifier TYPE = Identifier.withDefaultNamespace("empty");

    /**
     * Reads only weight; Minecraft's empty entry also reads quality, conditions and functions,
     * which this stub's codec leaves unread.
     */
    static final MapCodec<EmptyLootItem> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.optionalFieldOf("weight", 1).forGetter(LootPoolEntryContainer::getWeight)
    ).apply(instance, EmptyLootItem::new));

    private EmptyLootItem(final int weight) {
        super(weight, List.of());
    }

    @Override
    public void createItemStack(final Consumer<ItemStack> output, final LootContext context) {
    }

    @Override
    protected Identifier type() {
        return TYPE;
    }
}
