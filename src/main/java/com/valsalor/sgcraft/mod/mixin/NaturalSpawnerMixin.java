package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.malp.MalpPresence;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets mobs spawn around a MALP as around a player: the spawn attempt gets a player to go on with
 * and measures its distances from the nearer of that player and the MALP.
 */
@Mixin(NaturalSpawner.class)
abstract class NaturalSpawnerMixin {

    /**
     * With no player in the level the attempt would stop here, so a MALP near the spot brings in a
     * stand-in player.
     */
    @ModifyExpressionValue(
            method = "spawnCategoryForPosition(Lnet/minecraft/world/entity/MobCategory;Lnet/minecraft/server/level/ServerLevel;"
                    + "Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/world/level/NaturalSpawner$SpawnPredicate;"
                    + "Lnet/minecraft/world/level/NaturalSpawner$AfterSpawnCallback;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;getNearestPlayer(DDDDZ)Lnet/minecraft/world/entity/player/Player;"
            )
    )
    private static @Nullable Player sgcraft$malpStandsIn(
            @Nullable final Player player,
            @Local(argsOnly = true) final ServerLevel level,
            @Local final BlockPos.MutableBlockPos spot
    ) {
        // A real player always wins; the stand-in is only asked for when there is none.
        return player != null ? player : MalpPresence.standIn(level, Vec3.atBottomCenterOf(spot));
    }

    /**
     * The distance every later check of the attempt uses (too near to spawn, far enough to
     * despawn), so a MALP nearer than the player, or a stand-in from another level, counts by the
     * MALP's.
     */
    @ModifyExpressionValue(
            method = "spawnCategoryForPosition(Lnet/minecraft/world/entity/MobCategory;Lnet/minecraft/server/level/ServerLevel;"
                    + "Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/world/level/NaturalSpawner$SpawnPredicate;"
                    + "Lnet/minecraft/world/level/NaturalSpawner$AfterSpawnCallback;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;distanceToSqr(DDD)D")
    )
    private static double sgcraft$malpDistance(
            final double distanceSqr,
            @Local(argsOnly = true) final ServerLevel level,
            @Local final Player player,
            @Local final BlockPos.MutableBlockPos spot
    ) {
        return MalpPresence.spawnDistanceSqr(level, player, Vec3.atBottomCenterOf(spot), distanceSqr);
    }
}
