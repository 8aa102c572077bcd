package com.valsalor.sgcraft.mod.worldgen;

import com.valsalor.sgcraft.mod.SGCraft;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Puts our finds into vanilla chests.
 *
 * <p>Rather than replacing a vanilla table, the matching table of ours is rolled and
 * its items are appended to the drops.
 */
public final class ChestLoot {

    /** Which of our tables supplements which vanilla one. */
    private static final Map<ResourceKey<LootTable>, ResourceKey<LootTable>> ADDITIONS = Map.ofEntries(
            Map.entry(vanilla("chests/simple_dungeon"), sgcraft("simple_dungeon")),
            Map.entry(vanilla("chests/spawn_bonus_chest"), sgcraft("spawn_bonus_chest")),
            Map.entry(vanilla("chests/stronghold_library"), sgcraft("stronghold_library")),
            Map.entry(vanilla("chests/village/village_weaponsmith"), sgcraft("village_blacksmith")),
            Map.entry(vanilla("chests/village/village_toolsmith"), sgcraft("village_blacksmith")),
            Map.entry(vanilla("chests/abandoned_mineshaft"), sgcraft("abandoned_mineshaft")),
            Map.entry(vanilla("chests/desert_pyramid"), sgcraft("desert_pyramid")),
            Map.entry(vanilla("chests/jungle_temple"), sgcraft("jungle_temple")));

    private ChestLoot() {}

    /**
     * Roll the supplementary table into {@code drops}, if {@code table} is one we care about.
     */
    public static void addTo(Holder<LootTable> table, LootContext context, List<ItemStack> drops) {
        // Several vanilla tables may map to one of ours, as both village smith chests do, but each
        // vanilla table matches at most one entry.
        ADDITIONS.entrySet().stream()
                .filter(entry -> table.is(entry.getKey()))
                .findFirst()
                .flatMap(entry -> context.getResolver()
                        .lookupOrThrow(Registries.LOOT_TABLE)
                        // A datapack could remove it; a missing table adds nothing.
                        .get(entry.getValue()))
                .ifPresent(extra -> extra.value()
                        .getRandomItemsRaw(context, LootTable.createStackSplitter(context.getLevel(), drops::add)));
    }

    private static ResourceKey<LootTable> vanilla(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace(path));
    }

    private static ResourceKey<LootTable> sgcraft(String name) {
        // Our tables all live under the chests folder of the mod's namespace.
        return ResourceKey.create(Registries.LOOT_TABLE, SGCraft.id("chests/" + name));
    }
}
