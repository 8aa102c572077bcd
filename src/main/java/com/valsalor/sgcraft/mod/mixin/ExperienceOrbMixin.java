/*
 * Cancels an experience orb's player touch at its start whenever the player's vehicle is a puddle
 * jumper, leaving the orb in place.
 */
package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Players riding a jumper do not pick up experience orbs. */
@Mixin(ExperienceOrb.class)
abstract class ExperienceOrbMixin {

  @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
  private void sgcraft$notWhileSeated(final Player player, final CallbackInfo callback) {
    // Only the direct vehicle is checked, not the root vehicle.
    if (player.getVehicle() instanceof PuddleJumperEntity) callback.cancel();
  }
}
