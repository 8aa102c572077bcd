// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: only the members the mod and the stand-in use.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

/** Draws each frame: the level through the main camera into the main target, then the GUI. The stand-in draws no frames. */
public class GameRenderer {
    private final Camera mainCamera;
    private final RenderTarget mainRenderTarget;
    private final Lighting lighting = new Lighting();
    private final Lightmap lightmap = new Lightmap();
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
    private final GuiRenderer guiRenderer = new GuiRenderer();

    public GameRenderer(final Camera mainCamera, final RenderTarget mainRenderTarget) {
        this.mainCamera = mainCamera;
        this.mainRenderTarget = mainRenderTarget;
    }

    public Camera mainCamera() {
        return this.mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return this.mainRenderTarget;
    }

    public Lighting lighting() {
        return this.lighting;
    }

    public FeatureRenderDispatcher featureRenderDispatcher() {
        return this.featureRenderDispatcher;
    }

    /** The lightmap texture the level is drawn with. */
    public GpuTextureView lightmap() {
        return this.lightmap.getTextureView();
    }

    /** Draws one frame, the GUI last, over the level; the stand-in has no window to draw into. */
    public void render(final DeltaTracker deltaTracker, final boolean renderLevel) {
        // The level is never drawn here, whatever renderLevel says.
        this.guiRenderer.render();
    }
}
