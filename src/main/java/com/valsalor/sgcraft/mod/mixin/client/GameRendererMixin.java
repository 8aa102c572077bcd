/*
 * Connects the remote-view code to the game renderer. Each lightmap call first asks
 * RemoteViewRenderer.lightmapOverride and, when it returns a texture view, returns that view and
 * skips the vanilla body. During render, immediately before the GUI renderer draws,
 * RemoteViewDisplays and then RemoteViewSnapshot render. The override is read on every call, so it
 * only applies while RemoteViewRenderer reports one.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.client.view.RemoteViewDisplays;
import com.valsalor.sgcraft.mod.client.view.RemoteViewRenderer;
import com.valsalor.sgcraft.mod.client.view.RemoteViewSnapshot;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    /** While a remote view supplies its own lightmap, that one is used instead. */
    @Inject(method = "lightmap", at = @At("HEAD"), cancellable = true)
    private void sgcraft$remoteViewLightmap(final CallbackInfoReturnable<GpuTextureView> callback) {
        final GpuTextureView lightmap = RemoteViewRenderer.lightmapOverride();
        // A null override lets the vanilla lightmap method run unchanged.
        if (lightmap != null) {
            callback.setReturnValue(lightmap);
        }
    }

    /** Draws the remote view displays and snapshots just before the GUI is rendered. */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/render/GuiRenderer;render()V"))
    private void sgcraft$drawDisplays(final CallbackInfo callback) {
        // Displays run before snapshots, and both run before GuiRenderer.render within the same
        // render call.
        RemoteViewDisplays.render();
        RemoteViewSnapshot.render();
    }
}
