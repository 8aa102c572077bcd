package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.gate.GateProtection;
import com.valsalor.sgcraft.mod.shield.CityShields;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Keeps explosions from breaking the blocks of an invulnerable gate, or those a raised city shield covers from a blast outside it. */
@Mixin(ServerExplosion.class)
abstract class ServerExplosionMixin {

    /**
     * The level the blast is in. Gate and shield lookups are made in this level only.
     */
    @Shadow @Final private ServerLevel level;
    /**
     * Where the blast began. It goes to the shield check with each block's centre, so whether a
     * block is spared depends on where the blast started as well as where the block is.
     */
    @Shadow @Final private Vec3 center;

    /**
     * Asked for each block the blast would break, so only the gate's own blocks and the blocks a
     * shield covers are spared and the blocks around them still go.
     */
    @ModifyExpressionValue(
            method = "calculateExplodedPositions",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/ExplosionDamageCalculator;shouldBlockExplode(Lnet/minecraft/world/level/Explosion;"
                            + "Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;"
                            + "Lnet/minecraft/world/level/block/state/BlockState;F)Z"
            )
    )
    private boolean sgcraft$spareInvulnerableGate(final boolean explodes, @Local final BlockPos pos) {
        // The gate and shield lookups only run for blocks the blast would break anyway.
        return explodes && !GateProtection.invulnerable(this.level, pos)
                && !(CityShields.any() && CityShields.protects(this.level, this.center, Vec3.atCenterOf(pos)));
    }
}
