/*
 * Two hooks within one extractRenderState call cooperate through the sgcraft$jumpers field. At the
 * head of the call, JumperShelter.near collects the Jumpers within the weather radius plus 7
 * blocks of the camera. Each heightmap lookup later in the same call is then passed through
 * JumperShelter.roof with that list. The field is overwritten on every call, so the list belongs
 * to the current extraction only.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.entity.JumperShelter;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps rendered rain and snow out from under nearby Jumpers. */
@Mixin(WeatherEffectRenderer.class)
abstract class WeatherEffectRendererMixin {

    @Unique
    private List<PuddleJumperEntity> sgcraft$jumpers = List.of();

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void sgcraft$findJumpers(
            final ClientLevel level,
            final float partialTicks,
            final Vec3 cameraPos,
            final WeatherRenderState renderState,
            final CallbackInfo ci
    ) {
        // The search radius is the weather radius option plus 7.0. For example, a radius of 10
        // searches 17 blocks around the camera position.
        this.sgcraft$jumpers = JumperShelter.near(level, cameraPos, Minecraft.getInstance().options.weatherRadius().get() + 7.0D);
    }

    /** A Jumper's roof counts as the column's height, so precipitation stops there. */
    @ModifyExpressionValue(
            method = "extractRenderState",
            at = @At(value = "INVOKE", target = "getHeight(Lnet/minecraft/world/level/levelgen/Heightmap$Types;II)I")
    )
    private int sgcraft$stopOnJumpers(final int height, @Local(ordinal = 3) final int z, @Local(ordinal = 4) final int x) {
        // Ordinals 3 and 4 pick the fourth and fifth int locals, which are the column's z and x.
        // When no Jumper is near, roof is skipped and the vanilla height is returned.
        return this.sgcraft$jumpers.isEmpty() ? height : JumperShelter.roof(this.sgcraft$jumpers, x, z, height);
    }
}
