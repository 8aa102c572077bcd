// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.VillagerProfession: only the members the mod uses.
package net.minecraft.world.entity.npc.villager;

import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * A villager's trade.
 *
 * @param name              shown above the trading screen
 * @param heldJobSite       the points of interest a villager of this profession keeps as its job site
 * @param acquirableJobSite the points of interest that give a jobless villager this profession
 * @param requestedItems    items the villager picks up
 * @param secondaryPoi      other blocks it works at
 * @param workSound         played while it works, if any
 * @param tradeSetsByLevel  the trade set of each villager level
 */
public record VillagerProfession(Component name, Predicate<Holder<PoiType>> heldJobSite, Predicate<Holder<PoiType>> acquirableJobSite,
        ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi, @Nullable SoundEvent workSound,
        Int2ObjectMap<ResourceKey<TradeSet>> tradeSetsByLevel) {

    /** A villager with no trade, which every villager starts as. */
    public static final ResourceKey<VillagerProfession> NONE =
            ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace("none"));

    static {
        // Only none is registered, so lookups of any other profession key fail here; the game
        // registers every profession.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, NONE, new VillagerProfession(
                Component.translatable("entity.minecraft.villager"), poi -> false, poi -> false,
                ImmutableSet.of(), ImmutableSet.of(), null, Int2ObjectMaps.emptyMap()));
    }
}
