// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines: only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** The game's pipelines, each described by its location only. */
public final class RenderPipelines {
    public static final RenderPipeline GUI = pipeline("gui");
    public static final RenderPipeline GUI_TEXTURED = pipeline("gui_textured");
    public static final RenderPipeline SKY = pipeline("sky");
    public static final RenderPipeline SUNRISE_SUNSET = pipeline("sunrise_sunset");
    public static final RenderPipeline CELESTIAL = pipeline("celestial");
    public static final RenderPipeline STARS = pipeline("stars");
    public static final RenderPipeline WEATHER = pipeline("weather");
    public static final RenderPipeline SOLID_TERRAIN = pipeline("solid_terrain");
    public static final RenderPipeline CUTOUT_TERRAIN = pipeline("cutout_terrain");
    public static final RenderPipeline TRANSLUCENT_TERRAIN = pipeline("translucent_terrain");
    public static final RenderPipeline ENTITY_CUTOUT = pipeline("entity_cutout");
    public static final RenderPipeline ENTITY_TRANSLUCENT = pipeline("entity_translucent");
    public static final RenderPipeline EYES = pipeline("eyes");
    public static final RenderPipeline LIGHTNING = pipeline("lightning");
    public static final RenderPipeline BEACON_BEAM_OPAQUE = pipeline("beacon_beam_opaque");
    public static final RenderPipeline BEACON_BEAM_TRANSLUCENT = pipeline("beacon_beam_translucent");
    public static final RenderPipeline ENERGY_SWIRL = pipeline("energy_swirl");
    public static final RenderPipeline TEXT_POLYGON_OFFSET = pipeline("text_polygon_offset");

    private RenderPipelines() {
    }

    private static RenderPipeline pipeline(final String name) {
        // Unlike the game's pipelines, which also set shaders, vertex format, blending and depth
        // state, this builder sets only the location, such as pipeline/sky under the default
        // namespace.
        return RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/" + name)).build();
    }
}
