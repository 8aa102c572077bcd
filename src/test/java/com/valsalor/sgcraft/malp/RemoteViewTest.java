/*
 * Checks that a live MALP view reaches the client. With a powered console and a paired MALP built
 * by MalpTest's helpers, opening the console screen makes the server start watching the MALP, and
 * the client then has a picture to draw. Closing the screen takes the picture away, while the
 * server keeps the console among the player's displays. letGo also stops every remote view the
 * player has, on top of what MalpTest clears.
 */
package com.valsalor.sgcraft.malp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.malp.MalpConsoleScreen;
import com.valsalor.sgcraft.mod.client.view.RemoteViewRenderer;
import com.valsalor.sgcraft.mod.entity.MalpEntity;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.malp.MalpLinks;
import com.valsalor.sgcraft.mod.view.RemoteViews;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Remote view streaming: what a MALP's camera sees, sent by the server and put together on the viewer's client. */
class RemoteViewTest {

    @AfterEach
    void letGo() {
        Play.closeScreen();
        TestGame.onServer(() -> {
            MalpLinks.close(TestGame.player());
            // Stops all of the player's views, not just the one this test opened.
            RemoteViews.stopAll(TestGame.player());
            // Other tests list the MALPs the server knows of.
            TestGame.player().level().getEntitiesOfClass(MalpEntity.class, new AABB(30000, -64, -30000000, 39999, 320, 30000000))
                    .forEach(MalpEntity::discard);
            return null;
        });
        Play.reset();
    }

    @Test
    void liveConsoleViewIsStreamedIntoTheClientsPictureAndHandedToTheDisplayOnLeaving() {
        final BlockPos console = MalpTest.console(new BlockPos(35010, 64, 35010));
        final ItemStack item = MalpTest.charged(new ItemStack(SGItems.MALP));
        Play.hold(item);
        Play.use(console, Direction.SOUTH);
        final MalpEntity malp = MalpTest.deploy(item, console.offset(3, 0, 2));
        Play.use(console, Direction.SOUTH);
        Play.screen(MalpConsoleScreen.class);
        // Sampled as soon as the screen is open, before any picture arrives.
        final boolean started = TestGame.onServer(() -> RemoteViews.watching(TestGame.player(), malp));

        // Polled on the client until frames from the server give it a picture.
        TestGame.awaitClient("the view's picture", RemoteViewTest::picture);
        Play.closeScreen();
        TestGame.awaitClient("the picture gone", () -> !picture());

        assertTrue(started);
        // After leaving, the console is still listed as one of the player's displays.
        assertTrue(TestGame.onServer(() -> RemoteViews.displays(TestGame.player()).contains(console)));
    }

    /** Whether a screen gets a picture of the client's own remote view this frame. */
    private static boolean picture() {
        // Drawn into a throwaway render state; only the returned flag is kept.
        return RemoteViewRenderer.extract(new GuiGraphicsExtractor(new GuiRenderState(), 480, 270), 10, 10, 330, 190, 0F);
    }
}
