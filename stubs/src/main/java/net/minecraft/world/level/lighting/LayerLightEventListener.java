// Stand-in for Minecraft's net.minecraft.world.level.lighting.LayerLightEventListener: only the members the mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.DataLayer;

import org.jspecify.annotations.Nullable;

/** One kind of light (sky or block) across a level. */
public interface LayerLightEventListener {

    /** The light of the section at {@code pos}, or null where the level keeps none. */
    @Nullable DataLayer getDataLayerData(SectionPos pos);

    int getLightValue(BlockPos pos);
}
