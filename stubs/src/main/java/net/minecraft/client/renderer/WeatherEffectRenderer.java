// Stand-in for Minecraft's net.minecraft.client.renderer.WeatherEffectRenderer: only the members the mod's mixins target.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Works out and draws rain and snow around the camera; the stand-in draws none, and its levels never rain. */
public class WeatherEffectRenderer {

    /** Finds where the rain lands in each column within the weather radius of the camera: on the column's height. */
    public void extractRenderState(final ClientLevel level, final float partialTicks, final Vec3 cameraPos,
                                   final WeatherRenderState renderState) {
        renderState.rainColumns.clear();
        if (level.getRainLevel(partialTicks) <= 0.0F) {
            return;
        }
        final int cameraX = Mth.floor(cameraPos.x);
        final int cameraZ = Mth.floor(cameraPos.z);
        final int radius = Minecraft.getInstance().options.weatherRadius().get();
        for (int z = cameraZ - radius; z <= cameraZ + radius; z++) {
            for (int x = cameraX - radius; x <= cameraX + radius; x++) {
                // Every column is added, with no check of the biome's precipitation.
                renderState.rainColumns.add(new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z));
            }
        }
    }
}
