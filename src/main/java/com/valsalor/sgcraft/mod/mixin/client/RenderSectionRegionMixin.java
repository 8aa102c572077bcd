/*
 * Filters the block states read while chunk sections are built for rendering. Positions that
 * JumperFoliage.hidden marks are drawn as their fluid alone.
 */
package com.valsalor.sgcraft.mod.mixin.client;

import com.valsalor.sgcraft.mod.client.jumper.JumperFoliage;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.renderer.chunk.RenderSectionRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(RenderSectionRegion.class)
abstract class RenderSectionRegionMixin {

    @ModifyReturnValue(method = "getBlockState", at = @At("RETURN"))
    private BlockState sgcraft$hideInHull(final BlockState state, final BlockPos pos) {
        // createLegacyBlock turns the fluid state back into a block state. A waterlogged block
        // becomes water, and a dry block becomes air.
        return JumperFoliage.hidden(pos) ? state.getFluidState().createLegacyBlock() : state;
    }
}
