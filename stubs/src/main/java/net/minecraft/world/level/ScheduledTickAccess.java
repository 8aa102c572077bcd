// Stand-in for Minecraft's net.minecraft.world.level.ScheduledTickAccess: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.Fluid;

/** Where blocks schedule later ticks, such as a waterlogged block asking its water to flow. */
public interface ScheduledTickAccess {

    void scheduleTick(BlockPos pos, Fluid fluid, int delay);
}
