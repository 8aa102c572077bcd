// Stand-in for Minecraft's net.minecraft.world.inventory.MenuConstructor: only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** Builds a menu for a player, given the id the player's screen will answer to. */
@FunctionalInterface
public interface MenuConstructor {

    @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
