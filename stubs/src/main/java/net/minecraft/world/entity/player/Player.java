// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: only the members the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

/** A player. */
public abstract class Player extends LivingEntity {
}
