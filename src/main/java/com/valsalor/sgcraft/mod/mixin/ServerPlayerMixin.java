/*
 * Hooks into server-side player damage and ticking. Three head handlers on hurtServer can make it
 * return false before the vanilla body runs: one fires when RingHolds.shields accepts the source,
 * one when a fire-tagged source hits a player that JumperShelter.sheltered reports, and one when
 * JumperShelter.takeBlow takes the hit. At the end of each tick, a sheltered player who is still
 * burning is extinguished. When hurtServer reports that damage landed, MalpLinks.hurt is told.
 */
package com.valsalor.sgcraft.mod.mixin;

import com.valsalor.sgcraft.mod.entity.JumperShelter;
import com.valsalor.sgcraft.mod.malp.MalpLinks;
import com.valsalor.sgcraft.mod.rings.RingHolds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
abstract class ServerPlayerMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void sgcraft$ringHold(final ServerLevel level, final DamageSource source, final float damage,
            final CallbackInfoReturnable<Boolean> callback) {
        // A true answer from shields refuses the damage outright by setting the return value to
        // false, which also cancels the rest of hurtServer.
        if (RingHolds.shields((ServerPlayer) (Object) this, source)) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void sgcraft$shelteredFromFire(final ServerLevel level, final DamageSource source, final float damage,
            final CallbackInfoReturnable<Boolean> callback) {
        // Only damage types in the fire tag are blocked here. Clearing the fire as well as
        // cancelling stops the burning state from staying on the sheltered player.
        if (source.is(DamageTypeTags.IS_FIRE) && JumperShelter.sheltered((ServerPlayer) (Object) this)) {
            ((ServerPlayer) (Object) this).clearFire();
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void sgcraft$jumperTakesBlow(final ServerLevel level, final DamageSource source, final float damage,
            final CallbackInfoReturnable<Boolean> callback) {
        // takeBlow gets the level, source and amount. A true result means the player is not hurt,
        // and hurtServer reports false.
        if (JumperShelter.takeBlow((ServerPlayer) (Object) this, level, source, damage)) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void sgcraft$putOutSheltered(final CallbackInfo callback) {
        final ServerPlayer player = (ServerPlayer) (Object) this;
        // The fire-tick test comes first, so players who are not burning never trigger the shelter
        // lookup.
        if (player.getRemainingFireTicks() > 0 && JumperShelter.sheltered(player)) {
            player.clearFire();
        }
    }

    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void sgcraft$consoleDamage(final ServerLevel level, final DamageSource source, final float damage,
            final CallbackInfoReturnable<Boolean> callback) {
        // The returned Boolean is hurtServer's own result, so MalpLinks.hurt runs only when the
        // damage was accepted.
        if (callback.getReturnValue()) {
            MalpLinks.hurt((ServerPlayer) (Object) this);
        }
    }
}
