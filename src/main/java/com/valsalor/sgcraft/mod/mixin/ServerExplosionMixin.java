package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.gate.GateProtection;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Keeps explosions from breaking the blocks of an invulnerable gate. */
@Mixin(ServerExplosion.class)
abstract class ServerExplosionMixin {

    @Shadow @Final private ServerLevel level;

    /**
     * Asked for each block the blast would break, so only the gate's own blocks are spared and the
     * blocks around them still go.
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
        // The gate lookup only runs for blocks the blast would break anyway.
        return explodes && !GateProtection.invulnerable(this.level, pos);
    }
}
