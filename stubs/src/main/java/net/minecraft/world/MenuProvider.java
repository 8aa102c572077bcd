// Stand-in for Minecraft's net.minecraft.world.MenuProvider: only the members the mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Makes the menu a player opens, and names its screen. */
public interface MenuProvider extends MenuConstructor {

    Component getDisplayName();
}
