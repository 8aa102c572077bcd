// Stand-in for Minecraft's net.minecraft.world.level.block.BucketPickup: only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A block whose fluid a bucket can take out. */
public interface BucketPickup {

    /** Takes the fluid out of the block; the filled bucket, or an empty stack when there was nothing to take. */
    ItemStack pickupBlock(@Nullable LivingEntity user, LevelAccessor level, BlockPos pos, BlockState state);
}
