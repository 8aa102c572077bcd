// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable: only the members the mod and the stand-in use.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** Pools of weighted entries that a roll draws items from. */
public class LootTable {

    public static final LootTable EMPTY = new LootTable(List.of());

    /** One entry of {@code data/<ns>/loot_table/}: {@code {"pools": [pools]}}. */
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            LootPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(table -> table.pools)
    ).apply(instance, LootTable::new));

    private final List<LootPool> pools;

    public LootTable(final List<LootPool> pools) {
        this.pools = pools;
    }

    /** Rolls every pool into {@code output}, with no event (what listeners use to add a table of their own). */
    public void getRandomItemsRaw(final LootContext context, final Consumer<ItemStack> output) {
        for (final LootPool pool : this.pools) {
            pool.addRandomItems(output, context);
        }
    }

    /**
     * Rolls the table with the level's random, then lets Fabric's {@code MODIFY_DROPS} listeners
     * change the drops; the table is handed to them as its registered holder when it has one.
     */
    public ObjectArrayList<ItemStack> getRandomItems(final LootParams params) {
        final LootContext context = new LootContext(params, params.getLevel().getRandom());
        final ObjectArrayList<ItemStack> drops = new ObjectArrayList<>();
        this.getRandomItemsRaw(context, createStackSplitter(params.getLevel(), drops::add));
        LootTableEvents.MODIFY_DROPS.invoker().modifyLootTableDrops(
                params.getLevel().registryAccess().lookupOrThrow(Registries.LOOT_TABLE).wrapAsHolder(this), context, drops);
        return drops;
    }

    /** Passes stacks on, split into stacks no bigger than their item allows. */
    public static Consumer<ItemStack> createStackSplitter(final ServerLevel level, final Consumer<ItemStack> output) {
        return stack -> {
            // Every stack is passed on here; the game's splitter first drops stacks whose item is
            // not enabled in the level's features.
            if (stack.getCount() <= stack.getMaxStackSize()) {
                output.accept(stack);
                return;
            }
            int left = stack.getCount();
            while (left > 0) {
                final ItemStack part = stack.copyWithCount(Math.min(stack.getMaxStackSize(), left));
                left -= part.getCount();
                output.accept(part);
            }
        };
    }
}
