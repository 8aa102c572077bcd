/*
 * Hides the boss health bars on the client while the local player rides a PuddleJumperEntity, by
 * cancelling the overlay's render-state extraction at its start.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BossHealthOverlay.class)
abstract class BossHealthOverlayMixin {

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void sgcraft$hideInJumper(final CallbackInfo callback) {
        final var minecraft = Minecraft.getInstance();
        // getVehicle is the direct mount only. The null check avoids dereferencing a missing
        // player.
        if (minecraft.player != null && minecraft.player.getVehicle() instanceof PuddleJumperEntity) {
            callback.cancel();
        }
    }
}
