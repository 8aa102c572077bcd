/*
 * Takes over a mob's despawn check when a MALP is nearer than any player, passing the squared MALP
 * distance to MalpPresence and skipping the rest of vanilla's check.
 */
package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.malp.MalpPresence;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
abstract class MobMixin {

  /**
   * Runs just before checkDespawn asks for the nearest player.
   */
  @Inject(
      method = "checkDespawn",
      cancellable = true,
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/world/level/Level;getNearestPlayer(Lnet/minecraft/world/entity/Entity;D)"
              + "Lnet/minecraft/world/entity/player/Player;"
      )
  )
  private void sgcraft$despawnNearMalp(final CallbackInfo callback) {
    final Mob mob = (Mob) (Object) this;
    final double malp = MalpPresence.nearestSqr(mob.level(), mob.position());
    // Infinity means there is no MALP, so vanilla carries on.
    if (malp == Double.POSITIVE_INFINITY) return;
    // A player at least as near as the MALP leaves the despawn check to vanilla.
    final Player player = mob.level().getNearestPlayer(mob, -1.0D);
    // A tie goes to the player. With the MALP at 900 squared and a player at 900, vanilla decides;
    // with the player at 1600, MalpPresence decides.
    if (player != null && player.distanceToSqr(mob) <= malp) return;
    MalpPresence.checkDespawn(mob, malp);
    callback.cancel();
  }
}
