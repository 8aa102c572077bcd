// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootItem: only what loot data needs.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;

/** An entry yielding one of an item, before its functions. */
public class LootItem extends LootPoolEntryContainer {

    static final Identifier TYPE = Identifier.withDefaultNamespace("item");

    /**
     * Unlike Minecraft's item entry, this codec has no quality or conditions field, so such keys
     * are left unread and the entry can always be drawn.
     */
    static final MapCodec<LootItem> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("name").forGetter(entry -> entry.item),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(LootPoolEntryContainer::getWeight),
            LootItemFunctions.ROOT_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(entry -> entry.functions)
    ).apply(instance, LootItem::new));

    private final Item item;

    private LootItem(final Item item, final int weight, final List<LootItemFunction> functions) {
        super(weight, functions);
        this.item = item;
    }

    @Override
    public void createItemStack(final Consumer<ItemStack> output, final LootContext context) {
        output.accept(LootItemFunction.applyAll(this.functions, new ItemStack(this.item), context));
    }

    @Override
    protected Identifier type() {
        return TYPE;
    }
}
