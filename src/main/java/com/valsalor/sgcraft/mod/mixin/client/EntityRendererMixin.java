/*
 * Passes every packed light value an entity renderer returns through JumperLights.brighten,
 * together with the entity and the partial tick.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.client.jumper.JumperLights;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EntityRenderer.class)
abstract class EntityRendererMixin {

    @ModifyReturnValue(method = "getPackedLightCoords", at = @At("RETURN"))
    private int sgcraft$inHeadlights(final int packed, final Entity entity, final float partialTickTime) {
        // The vanilla packed value is passed last. Whatever brighten returns is used as is, with
        // no riding or distance check in this hook.
        return JumperLights.brighten(entity, partialTickTime, packed);
    }
}
