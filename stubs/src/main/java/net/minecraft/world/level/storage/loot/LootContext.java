// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContext: only the members the mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.HolderGetter;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/** One roll of loot: its level, its random, and the registries tables are looked up in. */
public class LootContext {

    private final LootParams params;
    private final RandomSource random;

    public LootContext(final LootParams params, final RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public ServerLevel getLevel() {
        return this.params.getLevel();
    }

    public RandomSource getRandom() {
        return this.random;
    }

    /** The registries of the level (loot tables among them). */
    public HolderGetter.Provider getResolver() {
        return this.params.getLevel().registryAccess();
    }
}
