// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes: only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** The game's render types. */
public final class RenderTypes {
    private static final RenderType LIGHTNING = RenderType.create("lightning",
            RenderSetup.builder(RenderPipelines.LIGHTNING).sortOnUpload().createRenderSetup());

    private RenderTypes() {
    }

    public static RenderType entityCutout(final Identifier texture) {
        return textured("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture);
    }

    public static RenderType entityTranslucent(final Identifier texture) {
        return textured("entity_translucent", RenderPipelines.ENTITY_TRANSLUCENT, texture);
    }

    public static RenderType eyes(final Identifier texture) {
        return textured("eyes", RenderPipelines.EYES, texture);
    }

    public static RenderType textPolygonOffset(final Identifier texture) {
        return textured("text_polygon_offset", RenderPipelines.TEXT_POLYGON_OFFSET, texture);
    }

    public static RenderType beaconBeam(final Identifier texture, final boolean translucent) {
        return textured("beacon_beam", translucent ? RenderPipelines.BEACON_BEAM_TRANSLUCENT : RenderPipelines.BEACON_BEAM_OPAQUE, texture);
    }

    /** A scrolling texture, offset by {@code u} and {@code v}. */
    public static RenderType energySwirl(final Identifier texture, final float u, final float v) {
        return RenderType.create("energy_swirl", RenderSetup.builder(RenderPipelines.ENERGY_SWIRL)
                .withTexture("Sampler0", texture)
                .setTextureTransform(new TextureTransform.OffsetTextureTransform(u, v))
                .useLightmap()
                .useOverlay()
                .sortOnUpload()
                .createRenderSetup());
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    /**
     * Each call here builds a new RenderType, whereas the game keeps one per texture (per texture
     * and flag for beacon beams), so in this stub two calls with the same texture never return the
     * same instance.
     */
    private static RenderType textured(final String name, final RenderPipeline pipeline, final Identifier texture) {
        return RenderType.create(name, RenderSetup.builder(pipeline)
                .withTexture("Sampler0", texture)
                .useLightmap()
                .useOverlay()
                .createRenderSetup());
    }
}
