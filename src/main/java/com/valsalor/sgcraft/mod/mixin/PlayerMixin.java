package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.entity.JumperShelter;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps players seated in a moving jumper and hides sheltered ones from enemies. */
@Mixin(Player.class)
abstract class PlayerMixin {

  // Sneaking does not dismount from a jumper that is still moving.
  @Inject(method = "wantsToStopRiding()Z", at = @At("HEAD"), cancellable = true)
  private void sgcraft$stayInMovingJumper(final CallbackInfoReturnable<Boolean> cir) {
    final Player self = (Player) (Object) this;
    // Only sneaking in a jumper that is not still is blocked; everything else runs vanilla.
    if (!self.isShiftKeyDown() || !(self.getVehicle() instanceof final PuddleJumperEntity jumper)
        || jumper.still()) return;
    // Shown once every 20 ticks while held, not every tick.
    if (self instanceof final ServerPlayer player && player.tickCount % 20 == 0) {
      player.sendOverlayMessage(Component.translatableWithFallback(
          "message.sgcraft.puddle_jumper.moving", "Wait until the jumper stops to get up"));
    }
    // Stops the dismount for this tick.
    cir.setReturnValue(false);
  }

  // A player hidden in a jumper cannot be seen as an enemy.
  @ModifyReturnValue(method = "canBeSeenAsEnemy", at = @At("RETURN"))
  private boolean sgcraft$safeInJumper(final boolean enemy) {
    // Can only turn seeing into not seeing; a player not seen stays unseen.
    return enemy && !JumperShelter.hidden((Player) (Object) this);
  }
}
