/*
 * Client-side hook that cancels the first-person hands-and-items submission at its start whenever
 * the local player's direct vehicle is a PuddleJumperEntity.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
abstract class FirstPersonHandsAndItemsRendererMixin {

    /** Hands and held items are not drawn while riding a Jumper. */
    @Inject(method = "submitHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void sgcraft$notWhileSeated(final CallbackInfo callback) {
        final var minecraft = Minecraft.getInstance();
        // Only the direct vehicle is checked, unlike the root-vehicle checks in the camera and fog
        // hooks. The null check avoids dereferencing a missing player.
        if (minecraft.player != null && minecraft.player.getVehicle() instanceof PuddleJumperEntity) {
            callback.cancel();
        }
    }
}
