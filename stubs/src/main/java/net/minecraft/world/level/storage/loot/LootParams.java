// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams: only what rolling a table needs.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

/** Where a loot table is rolled. (The game also passes the looter, tool, origin, ...; the stand-in's loot reads none of them.) */
public record LootParams(ServerLevel level) {

    public ServerLevel getLevel() {
        return this.level;
    }
}
