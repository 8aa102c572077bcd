// Stand-in for Minecraft's net.minecraft.client.renderer.feature.FeatureRenderDispatcher: only the members the mod calls.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.SubmitNodeStorage;

/**
 * Runs the feature renderers over what was submitted in a frame. The stand-in's storage keeps no
 * nodes, so a prepared frame has nothing to draw.
 */
public class FeatureRenderDispatcher {

    /** Prepares the nodes in {@code storage} for drawing; closing the frame ends it. */
    public PreparedFrame prepareFrame(final SubmitNodeStorage storage) {
        return new PreparedFrame();
    }

    /** A frame ready to draw, phase by phase. */
    public static final class PreparedFrame implements AutoCloseable {

        private PreparedFrame() {
        }

        public void executeSolid(final RenderPass pass) {
        }

        public void executeTranslucent(final RenderPass pass) {
        }

        public void executeTranslucentAfterTerrain(final RenderPass pass) {
        }

        @Override
        public void close() {
        }
    }
}
