package com.valsalor.sgcraft.mod.client;

import java.util.ServiceLoader;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

/** The client capabilities a mod loader provides, found through {@link ServiceLoader}. */
public interface ClientPlatform {

    /**
     * Touching Holder here is what triggers the lookup, so merely loading this interface never
     * needs a provider.
     */
    static ClientPlatform get() {
        return Holder.INSTANCE;
    }

    /** Queues a solid feature. */
    void submitSolid(SubmitNodeCollector collector, SubmitNode node);

    /** Sends a packet to the server the player is on. */
    void sendToServer(CustomPacketPayload payload);

    /** Queues a picture-in-picture render built by {@code factory} from an optional screen rectangle. */
    void submitPictureInPicture(
            GuiGraphicsExtractor graphics,
            Function<@Nullable ScreenRectangle, PictureInPictureRenderState> factory);

    /** Holds the implementation so the lookup only runs on first use. */
    final class Holder {

        /**
         * The first provider the service loader finds wins, searched with this interface's own
         * class loader; with none, class initialisation throws and every later get() fails with
         * NoClassDefFoundError.
         */
        private static final ClientPlatform INSTANCE = ServiceLoader.load(ClientPlatform.class, ClientPlatform.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No " + ClientPlatform.class.getName() + " for this mod loader"));

        private Holder() {}
    }
}
