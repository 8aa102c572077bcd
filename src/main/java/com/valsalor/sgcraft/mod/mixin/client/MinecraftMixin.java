/*
 * Drives the mod's per-tick client work and adds the Jumper hull pick. At the start of every
 * client tick, six handlers run in a fixed order, each given the Minecraft instance: the icon and
 * scene exporters, then Jumper controls, lights, foliage and sounds. After vanilla's pick for a
 * frame, JumperPick.pick runs with the same partial tick, once the vanilla pick has finished.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.client.dev.IconExportScreen;
import com.valsalor.sgcraft.mod.client.dev.SceneExport;
import com.valsalor.sgcraft.mod.client.jumper.JumperControls;
import com.valsalor.sgcraft.mod.client.jumper.JumperFoliage;
import com.valsalor.sgcraft.mod.client.jumper.JumperLights;
import com.valsalor.sgcraft.mod.client.jumper.JumperPick;
import com.valsalor.sgcraft.mod.client.jumper.JumperSounds;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    /**
     * Because these run at HEAD, each handler sees client state from before vanilla's work for
     * this tick.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void sgcraft$iconExport(final CallbackInfo callback) {
        IconExportScreen.tickClient((Minecraft) (Object) this);
        SceneExport.tickClient((Minecraft) (Object) this);
        JumperControls.tickClient((Minecraft) (Object) this);
        JumperLights.tick((Minecraft) (Object) this);
        JumperFoliage.tick((Minecraft) (Object) this);
        JumperSounds.tick((Minecraft) (Object) this);
    }

    /** Runs the Jumper hull pick after the vanilla pick. */
    @Inject(method = "pick(F)V", at = @At("TAIL"))
    private void sgcraft$pickJumperHull(final float partialTicks, final CallbackInfo callback) {
        // The TAIL injection places this after the vanilla pick, with the same partial tick that
        // the vanilla pick received.
        JumperPick.pick((Minecraft) (Object) this, partialTicks);
    }
}
