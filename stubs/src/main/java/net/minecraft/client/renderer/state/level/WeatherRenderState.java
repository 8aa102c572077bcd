// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.WeatherRenderState: only the members the mod's mixins use.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/** The rain and snow columns of one frame. */
public class WeatherRenderState {

    /** Where the rain lands in each column around the camera. */
    public final List<BlockPos> rainColumns = new ArrayList<>();
}
