// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: only the members the mod and the stand-in use.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

/** Finds the renderer of each block entity and hands it its render state to draw. */
public class BlockEntityRenderDispatcher {

    /**
     * One renderer per registered type, made on first use so that every client entrypoint has
     * registered its renderers by then.
     */
    private @Nullable Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers;

    /** The renderer of the block entity's type, or null when the type has none. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity, S extends BlockEntityRenderState> @Nullable BlockEntityRenderer<E, S> getRenderer(final E blockEntity) {
        return (BlockEntityRenderer<E, S>) this.renderers().get(blockEntity.getType());
    }

    /** Draws a state with the renderer of its block entity type, if there is one. */
    @SuppressWarnings("unchecked")
    public <S extends BlockEntityRenderState> void submit(final S state, final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera) {
        final BlockEntityRenderer<?, S> renderer = (BlockEntityRenderer<?, S>) this.renderers().get(state.blockEntityType);
        if (renderer != null) {
            renderer.submit(state, poseStack, collector, camera);
        }
    }

    /**
     * Made once on first use and never rebuilt; Minecraft remakes the renderers on each resource
     * reload.
     */
    private synchronized Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers() {
        if (this.renderers == null) {
            this.renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        }
        return this.renderers;
    }
}
