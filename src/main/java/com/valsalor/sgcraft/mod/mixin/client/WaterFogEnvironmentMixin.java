/*
 * Extends underwater visibility when the camera entity's root vehicle is a Jumper. After vanilla
 * setupFog fills in the fog data, the hook reads the water fog end distance from the camera's
 * environment attributes at the current partial tick. It multiplies that by
 * SGCRAFT_HEADLIGHTS_FURTHER when the Jumper's headlights are on, then raises the environmental
 * end to at least that value. The sky and cloud ends are then set to match.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.environment.WaterFogEnvironment;
import net.minecraft.world.attribute.EnvironmentAttributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WaterFogEnvironment.class)
abstract class WaterFogEnvironmentMixin {

    /** Factor on the water fog end distance while the headlights are on. */
    private static final float SGCRAFT_HEADLIGHTS_FURTHER = 1.6F;

    /** From a Jumper the water fog ends no nearer than the biome's water fog end distance, further with the headlights on. */
    @Inject(method = "setupFog", at = @At("TAIL"))
    private void sgcraft$seeFromJumper(
            final FogData fog,
            final Camera camera,
            final ClientLevel level,
            final float renderDistance,
            final DeltaTracker deltaTracker,
            final CallbackInfo ci
    ) {
        if (camera.entity() != null && camera.entity().getRootVehicle() instanceof PuddleJumperEntity jumper) {
            float end = camera.attributeProbe()
                    .getValue(EnvironmentAttributes.WATER_FOG_END_DISTANCE, deltaTracker.getGameTimeDeltaPartialTick(false));
            if (jumper.headlights()) {
                end *= SGCRAFT_HEADLIGHTS_FURTHER;
            }
            // Example: with an attribute value of 96 and headlights on, end is 153.6, so an
            // environmental end of 40 becomes 153.6. A larger vanilla value is kept.
            fog.environmentalEnd = Math.max(fog.environmentalEnd, end);
            // Sky and cloud ends follow the environmental end even when Math.max kept the vanilla
            // value, so all three end at the same distance.
            fog.skyEnd = fog.environmentalEnd;
            fog.cloudEnd = fog.environmentalEnd;
        }
    }
}
