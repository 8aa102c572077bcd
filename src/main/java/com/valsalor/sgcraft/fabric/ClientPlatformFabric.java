package com.valsalor.sgcraft.fabric;

import com.valsalor.sgcraft.mod.client.ClientPlatform;

import java.util.function.Function;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.SubmitRenderPhases;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

/**
 * Fabric {@link ClientPlatform}: the Fabric Networking Client API for serverbound packets, the
 * Fabric submit-custom solid phase for custom render nodes, and picture-in-picture submission.
 */
public final class ClientPlatformFabric implements ClientPlatform {

    @Override
    public void submitSolid(SubmitNodeCollector collector, SubmitNode node) {
        collector.submitCustom(SubmitRenderPhases.SOLID, node);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    /**
     * The state function may receive null when no scissor rectangle is active.
     */
    @Override
    public void submitPictureInPicture(GuiGraphicsExtractor graphics,
                                       Function<@Nullable ScreenRectangle, PictureInPictureRenderState> state) {
        // The state is built against the current scissor rectangle, if any.
        graphics.guiRenderState.addPicturesInPictureState(state.apply(graphics.scissorStack.peek()));
    }
}
