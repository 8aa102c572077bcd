// Stand-in for Minecraft's net.minecraft.world.Containers: only the members the mod calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Drops containers' contents into the world as item entities. */
public final class Containers {

    private Containers() {
    }

    /** Drops every stack of the container at the block. */
    public static void dropContents(final Level level, final BlockPos pos, final Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(slot));
        }
    }

    /** Drops one stack near the point, in the middle of its block. */
    public static void dropItemStack(final Level level, final double x, final double y, final double z, final ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // One still entity at the block's centre here. The game scatters the stack in random
        // batches with random motion.
        final ItemEntity item = new ItemEntity(level, Math.floor(x) + 0.5, Math.floor(y) + 0.5, Math.floor(z) + 0.5, stack.copy());
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        stack.setCount(0);
    }
}
