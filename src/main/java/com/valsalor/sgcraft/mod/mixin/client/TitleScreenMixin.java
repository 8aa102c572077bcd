/*
 * When the JVM runs with the system property sgcraft.exportIcons set to any value, each title
 * screen init schedules IconExportScreen.startIfRequested with the client and that screen.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.client.dev.IconExportScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void sgcraft$exportIcons(final CallbackInfo callback) {
        // Only the property's presence is checked, not its value.
        if (System.getProperty("sgcraft.exportIcons") != null) {
            final var minecraft = Minecraft.getInstance();
            final var titleScreen = (TitleScreen) (Object) this;
            // schedule puts the start on the client's task queue instead of running it inside
            // init, so the title screen's init completes first.
            minecraft.schedule(() -> IconExportScreen.startIfRequested(minecraft, titleScreen));
        }
    }
}
