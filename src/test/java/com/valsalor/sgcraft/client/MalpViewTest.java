package com.valsalor.sgcraft.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.block.SGBlocks;
import com.valsalor.sgcraft.mod.client.malp.MalpConsoleScreen;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpOptions;
import com.valsalor.sgcraft.mod.malp.MalpPresence;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A MALP driven from its console: the console screen draws the MALP's remote view as a picture,
 * and the linked MALP anchors mob spawning where no player is (the spawning mixins' rules).
 */
class MalpViewTest {

    /**
     * The MALP stands 20 blocks east of its console.
     */
    private static final BlockPos CONSOLE = new BlockPos(63000, 64, 60003);
    private static final BlockPos MALP = new BlockPos(63020, 64, 60003);

    /** Builds a powered console, pairs a MALP that needs no battery with it, places the MALP and steps up to the console. */
    @BeforeAll
    static void driveAMalpFromItsConsole() {
        TestGame.command("tp 63000 64 60000");
        Play.useWith(new ItemStack(SGBlocks.MALP_CONSOLE.asItem()), CONSOLE);
        // A power unit two blocks south of the console, filled so the console runs.
        TestGame.command("setblock 63000 64 60005 sgcraft:power_unit");
        TestGame.command("sgcraft power 63000 64 60005 set 1000");
        // Gives the console time to take up the power before pairing.
        TestGame.ticks(20);
        final ItemStack malp = new ItemStack(SGItems.MALP);
        // With power not required, the MALP runs without a battery.
        malp.set(SGDataComponents.MALP_OPTIONS, MalpOptions.DEFAULTS.withPowerRequired(false));
        Play.hold(malp);
        // Using the console while holding the MALP pairs them.
        Play.use(CONSOLE);
        // The MALP stands on a block.
        TestGame.command("setblock 63020 63 60003 minecraft:stone");
        // The stack now in hand is placed, not the one made above, on the stone under the MALP's
        // spot.
        Play.useWith(TestGame.player().getMainHandItem(), MALP.below());
        // A second use, with the MALP placed, opens the console's screen.
        Play.use(CONSOLE);
        Play.screen(MalpConsoleScreen.class);
    }

    @AfterAll
    static void leaveTheConsole() {
        // Stepping up to the console tipped the player's look down to its screen.
        Play.reset();
        TestGame.onServer(() -> {
            // Four blocks round the MALP's spot, where it was placed.
            TestGame.player().level().getEntitiesOfClass(MalpEntity.class, new AABB(MALP).inflate(4)).forEach(MalpEntity::discard);
            return null;
        });
    }

    @Test
    void consoleScreenDrawsTheRemoteViewPicture() {
        final Frame frame = new Frame();
        // Frames are drawn until the view around the MALP's camera has loaded and its picture is queued.
        TestGame.awaitClient("the remote view's picture", () -> {
            // Each pass draws a frame into the same state, so pictures pile up across passes until
            // one is there.
            Minecraft.getInstance().screen.extractRenderState(new GuiGraphicsExtractor(frame, Minecraft.getInstance().screen.width,
                    Minecraft.getInstance().screen.height), 0, 0, 1.0F);
            return !frame.pictures.isEmpty();
        });
        // The GUI renderer hands each picture to the registered renderer for its kind.
        TestGame.onClient(() -> {
            final PictureInPictureRenderState picture = frame.pictures.getFirst();
            // Every registered factory is tried. Each renderer made is closed, used or not.
            for (final PictureInPictureRendererRegistry.Factory factory : PictureInPictureRendererRegistry.factories()) {
                final PictureInPictureRenderer<?> renderer = factory.create(new PictureInPictureRendererRegistry.Context());
                // Only a renderer whose state class matches the picture prepares it.
                if (renderer.getRenderStateClass().isInstance(picture)) {
                    prepare(renderer, picture, frame);
                }
                renderer.close();
            }
            return null;
        });
        // The Frame records each image that preparing the picture drew.
        assertFalse(frame.blits.isEmpty(), "the view's image never reached the screen");
    }

    @Test
    void linkedMalpAnchorsSpawningWhereNoPlayerIs() {
        // Ground 120 blocks past the MALP, out of the player's spawning range.
        final BlockPos ground = MALP.offset(120, -1, 0);
        TestGame.command("setblock " + ground.getX() + " " + ground.getY() + " " + ground.getZ() + " minecraft:stone");
        // The chunks the server spawns mobs in on the MALP's account.
        final List<LevelChunk> chunks = TestGame.onServer(() -> MalpPresence.spawningChunks(TestGame.player().level()));
        final ChunkPos beyond = ChunkPos.containing(ground);
        assertTrue(chunks.stream().anyMatch(chunk -> chunk.getPos().equals(beyond)), chunks.toString());
        // The MALP's own chunk is within the player's range, so it must not be listed.
        assertFalse(chunks.stream().anyMatch(chunk -> chunk.getPos().equals(ChunkPos.containing(MALP))), "the player's own chunks are left to the game");
        // The chunk past the player's range counts as near for spawning.
        assertTrue(TestGame.onServer(() -> MalpPresence.nearForSpawning(TestGame.player().level(), beyond)));
    }

    @SuppressWarnings("unchecked")
    private static <T extends PictureInPictureRenderState> void prepare(final PictureInPictureRenderer<T> renderer,
            final PictureInPictureRenderState picture, final GuiRenderState gui) {
        // The cast is unchecked; the caller has matched the picture against the renderer's state
        // class.
        renderer.prepare((T) picture, gui, 2);
    }

    /** One GUI frame, keeping the pictures queued in it and the images drawn into it. */
    private static final class Frame extends GuiRenderState {
        final List<PictureInPictureRenderState> pictures = new ArrayList<>();
        final List<BlitRenderState> blits = new ArrayList<>();

        /**
         * Keeps the picture instead of passing it to the base state.
         */
        @Override
        public void addPicturesInPictureState(final PictureInPictureRenderState picture) {
            this.pictures.add(picture);
        }

        /**
         * Keeps the image instead of passing it to the base state.
         */
        @Override
        public void submitBlitToCurrentLayer(final BlitRenderState blit) {
            this.blits.add(blit);
        }
    }
}
