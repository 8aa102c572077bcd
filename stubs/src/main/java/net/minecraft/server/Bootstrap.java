// Stand-in for Minecraft's net.minecraft.server.Bootstrap: only the members the launcher calls.
package net.minecraft.server;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Registers the game's own content before any mod or data file refers to it. */
public final class Bootstrap {

    private Bootstrap() {
    }

    /**
     * Only loads three holder classes; unlike the game, it keeps no once-only flag and freezes no
     * registries.
     */
    public static void bootStrap() {
        // Touching each holder class runs its registrations; data files name these by id.
        Blocks.AIR.getClass();
        Items.AIR.getClass();
        EntityTypes.PLAYER.getClass();
    }
}
