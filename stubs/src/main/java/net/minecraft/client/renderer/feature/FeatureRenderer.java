// Stand-in for Minecraft's net.minecraft.client.renderer.feature.FeatureRenderer: only the members the mod calls.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.List;

import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.oit.OitStage;

import org.jspecify.annotations.Nullable;

/** Draws the submitted nodes of one type: prepared in groups, then executed group by group into a pass. */
public interface FeatureRenderer<S extends SubmitNode> extends AutoCloseable {

    /** Starts a frame's preparation. */
    void beginPrepare(FeatureFrameContext context);

    /** Prepares one group of nodes; {@code strictlyOrdered} asks that their order be kept. */
    void prepareGroup(FeatureFrameContext context, List<S> submits, boolean strictlyOrdered);

    /** Draws a prepared group into the pass, in the given transparency stage if any. */
    void executeGroup(FeatureFrameContext context, @Nullable OitStage stage, RenderPass renderPass, int groupIndex,
                      List<S> submits, boolean strictlyOrdered);

    @Override
    void close();
}
