package com.valsalor.sgcraft.client;

import com.valsalor.sgcraft.TestGame;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/** What the renderer tests share: the client's copy of a block entity, and a frame of it drawn. */
final class ClientTests {

    /**
     * Holds static helpers only.
     */
    private ClientTests() {
    }

    /** The client's copy of the block entity at {@code pos} if the client level has it, else the server's. */
    static <E extends BlockEntity> E clientCopy(final BlockPos pos, final Class<E> type) {
        // isInstance is false on null, so a missing client copy falls through to the server's.
        final E copy = TestGame.onClient(() -> type.isInstance(Minecraft.getInstance().level.getBlockEntity(pos))
                ? type.cast(Minecraft.getInstance().level.getBlockEntity(pos)) : null);
        // The server's block entity in the player's level. Gives null if nothing stands there; a
        // block entity of another type throws on the cast.
        return copy != null ? copy : TestGame.onServer(() -> type.cast(TestGame.player().level().getBlockEntity(pos)));
    }

    /**
     * Draws a frame of {@code blockEntity}, on the client thread, with the renderer its type's
     * registered provider makes: the state is created and extracted, then submitted to a
     * collector that drops what it gets. Gives back the state.
     */
    @SuppressWarnings("unchecked")
    static <E extends BlockEntity, S extends BlockEntityRenderState> S render(final E blockEntity) {
        return TestGame.onClient(() -> {
            // Makes every block entity renderer afresh with a new context, then takes the one for
            // this type. The cast is unchecked.
            final BlockEntityRenderer<E, S> renderer = (BlockEntityRenderer<E, S>) BlockEntityRenderers
                    .createEntityRenderers(new BlockEntityRendererProvider.Context()).get(blockEntity.getType());
            final S state = renderer.createRenderState();
            final CameraRenderState camera = new CameraRenderState();
            camera.pos = Minecraft.getInstance().gameRenderer.mainCamera().position();
            // The block position is taken from the camera's own position.
            camera.blockPos = BlockPos.containing(camera.pos);
            // Extracts half a tick into the frame.
            renderer.extractRenderState(blockEntity, state, 0.5F, camera.pos, null);
            // A new storage that is never read, so nothing reaches the screen.
            renderer.submit(state, new PoseStack(), new SubmitNodeStorage(), camera);
            return state;
        });
    }
}
