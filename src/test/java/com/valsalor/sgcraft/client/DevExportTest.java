package com.valsalor.sgcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.dev.IconExportScreen;
import com.valsalor.sgcraft.mod.item.SGItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.junit.jupiter.api.Test;

/**
 * The icon export started with {@code -Dsgcraft.exportIcons}: the hooks the title screen and client
 * tick mixins add (not applied by the stand-in) are run where the game runs them.
 */
class DevExportTest {

    @Test
    void iconExportSavesAnIconPerTabEntryThenHandsOnToTheScenes() throws IOException {
        // One directory per process, so runs sharing a game directory don't mix their icons.
        final Path out = TestGame.gameDir().resolve("export-" + ProcessHandle.current().pid());
        // Called only to have the game running. Its result is unused.
        TestGame.server();
        final Minecraft minecraft = Minecraft.getInstance();
        // Kept so the finally block can put it back.
        final boolean pauseOnLostFocus = minecraft.options.pauseOnLostFocus;
        // Must be set before startIfRequested runs below, or no export starts.
        System.setProperty("sgcraft.exportIcons", out.toString());
        try {
            // The title screen is ready: its mixin schedules the export.
            TestGame.onClient(() -> {
                final TitleScreen title = new TitleScreen();
                minecraft.setScreen(title);
                // Scheduled on the client, where the title screen's mixin starts it.
                minecraft.schedule(() -> IconExportScreen.startIfRequested(minecraft, title));
                return null;
            });
            TestGame.awaitClient("the export screen", () -> minecraft.screen instanceof IconExportScreen);
            // Each frame draws the screen; each client tick starts with the export's capture.
            TestGame.awaitClient("the end of the icons", () -> {
                if (minecraft.screen instanceof final IconExportScreen screen) {
                    // Draws the screen at its own size, mouse at 0,0, one full tick in.
                    screen.extractRenderState(new GuiGraphicsExtractor(new GuiRenderState(), screen.width, screen.height), 0, 0, 1.0F);
                }
                // The client tick after the frame, as the game orders them.
                IconExportScreen.tickClient(minecraft);
                // The export is over when no screen is left.
                return minecraft.screen == null;
            });

            try (Stream<Path> icons = Files.list(out.resolve("icons"))) {
                // One PNG per creative tab entry; other files in the directory are ignored.
                assertEquals(SGItems.tabItems().size(), icons.filter(icon -> icon.toString().endsWith(".png")).count());
            }
            // The scenes took over: the HUD is hidden for their shots.
            assertTrue(TestGame.onClient(() -> minecraft.gui.hud.isHidden()));
        } finally {
            // Cleared first, so a later title screen starts no second export.
            System.clearProperty("sgcraft.exportIcons");
            TestGame.onClient(() -> {
                // toggle flips the HUD, so it is only called when the HUD is hidden.
                if (minecraft.gui.hud.isHidden()) {
                    minecraft.gui.hud.toggle();
                }
                minecraft.options.pauseOnLostFocus = pauseOnLostFocus;
                return null;
            });
        }
    }
}
