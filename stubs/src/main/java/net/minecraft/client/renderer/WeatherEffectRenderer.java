// Stand-in for Minecraft's net.minecraft.client.renderer.WeatherEffectRenderer: only the members the mod's mixins target.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.world.phys.Vec3;

/** Works out and draws rain and snow around the camera; the stand-in extracts no columns. */
public class WeatherEffectRenderer {

    public void extractRenderState(final ClientLevel level, final float partialTicks, final Vec3 cameraPos,
                                   final WeatherRenderState renderState) {
    }
}
