// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.WeatherRenderState: only the members the mod's mixins use.
package net.minecraft.client.renderer.state.level;

/** The rain and snow columns of one frame; the stand-in extracts none. */
public class WeatherRenderState {
}
