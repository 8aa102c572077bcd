/*
 * Adjusts the client camera for Jumper riders in three places. During alignWithEntity, the
 * argument passed to getMaxZoom is raised to at least SGCRAFT_JUMPER_DISTANCE when the camera
 * entity's root vehicle is a Jumper. The result of calculateFov is passed through
 * JumperControls.fov with the partial tick. A WATER result from getFluidInCamera becomes NONE when
 * JumperShelter.inside reports the camera position. The shadowed entity and level fields are the
 * camera's own state and may be null, so each use checks them.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.client.jumper.JumperControls;
import com.valsalor.sgcraft.mod.entity.JumperShelter;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(Camera.class)
abstract class CameraMixin {

    /** Minimum third-person camera distance while riding a Jumper. */
    private static final float SGCRAFT_JUMPER_DISTANCE = 10.0F;

    @Shadow
    private @Nullable Entity entity;
    @Shadow
    private @Nullable Level level;

    /** Riding a Jumper, the third-person view backs off instead of tucking into the hull. */
    @ModifyArg(
            method = "alignWithEntity(F)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;getMaxZoom(F)F")
    )
    private float sgcraft$backFromJumper(final float distance) {
        // For example, a distance of 4 becomes 10 while 12 stays 12. Because getRootVehicle is
        // used, a rider on something mounted on a Jumper also counts.
        return this.entity != null && this.entity.getRootVehicle() instanceof PuddleJumperEntity
                ? Math.max(distance, SGCRAFT_JUMPER_DISTANCE)
                : distance;
    }

    @ModifyReturnValue(method = "calculateFov", at = @At("RETURN"))
    private float sgcraft$wideFromJumper(final float fov, final float partialTicks) {
        // There is no riding check here. JumperControls.fov receives every computed fov along with
        // the partial tick and decides the result.
        return JumperControls.fov(fov, partialTicks);
    }

    /** A camera inside a Jumper under water sees no water fog. */
    @ModifyReturnValue(method = "getFluidInCamera", at = @At("RETURN"))
    private FogType sgcraft$dryInsideJumper(final FogType fog) {
        // Only WATER is replaced, so other fog types such as lava are kept even inside a hull. A
        // null level leaves the value as it is.
        return fog == FogType.WATER
                && this.level != null
                && JumperShelter.inside(this.level, ((Camera) (Object) this).position())
                ? FogType.NONE
                : fog;
    }
}
