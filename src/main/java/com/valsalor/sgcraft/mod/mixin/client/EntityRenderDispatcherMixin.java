/*
 * Lets JumperCloak veto entity rendering on the client. After the dispatcher's shouldRender
 * decides, its result is combined with JumperCloak.hides for that entity.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.client.jumper.JumperCloak;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EntityRenderDispatcher.class)
abstract class EntityRenderDispatcherMixin {

    @ModifyReturnValue(method = "shouldRender", at = @At("RETURN"))
    private boolean sgcraft$hiddenByCloak(
            final boolean render,
            final Entity entity,
            final Frustum culler,
            final double camX,
            final double camY,
            final double camZ,
            final float partialTicks
    ) {
        // The cloak can only turn true into false. An entity that vanilla already culled stays
        // hidden, and hides is not called for it.
        return render && !JumperCloak.hides(entity);
    }
}
