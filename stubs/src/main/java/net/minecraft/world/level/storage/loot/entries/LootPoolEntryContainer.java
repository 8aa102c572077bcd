// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer: only what loot data needs.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.DispatchCodec;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/**
 * One weighted choice of a loot pool, with functions for what it yields. The stand-in knows the
 * kinds {@code minecraft:item} ({@link LootItem}) and {@code minecraft:empty} ({@link EmptyLootItem}).
 */
public abstract class LootPoolEntryContainer {

    /** {@code {"type": "minecraft:item", "name": "<item id>", "weight": n, "functions": [...]}} or {@code {"type": "minecraft:empty", "weight": n}}. */
    public static final Codec<LootPoolEntryContainer> CODEC = DispatchCodec.of("type", Identifier.CODEC, LootPoolEntryContainer::type,
            type -> type.equals(LootItem.TYPE) ? LootItem.CODEC : type.equals(EmptyLootItem.TYPE) ? EmptyLootItem.CODEC : null);

    /**
     * No "conditions" or "quality" are read; the game tests conditions and adds quality times luck
     * to weight.
     */
    protected final int weight;
    protected final List<LootItemFunction> functions;

    protected LootPoolEntryContainer(final int weight, final List<LootItemFunction> functions) {
        this.weight = weight;
        this.functions = functions;
    }

    public int getWeight() {
        return this.weight;
    }

    /** Yields this entry's items, each run through the entry's functions. */
    public abstract void createItemStack(Consumer<ItemStack> output, LootContext context);

    /** The id of this kind of entry, the data's {@code "type"}. */
    protected abstract Identifier type();
}
