// Stand-in for Fabric API's net.fabricmc.fabric.api.loot.v3.LootTableEvents: only the members the game calls.
package net.fabricmc.fabric.api.loot.v3;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

/** Loot tables at work; the loot stand-in fires them. */
public final class LootTableEvents {

    /** A table has rolled its drops; listeners may add to or change the list before it is used. */
    public static final Event<ModifyDrops> MODIFY_DROPS = EventFactory.createArrayBacked(ModifyDrops.class, listeners -> (table, context, drops) -> {
        for (final ModifyDrops listener : listeners) {
            listener.modifyLootTableDrops(table, context, drops);
        }
    });

    private LootTableEvents() {
    }

    @FunctionalInterface
    public interface ModifyDrops {
        void modifyLootTableDrops(Holder<LootTable> table, LootContext context, List<ItemStack> drops);
    }
}
