/*
 * Drives a running game through TestGame and Play to check how server-sent data becomes client
 * screens. The first test sends a settings request with nothing open. It then runs the settings
 * command twice, reading the lines TestGame.told collects and the client's current screen through
 * TestGame.onClient. The second test places a DHD, uses it while sneaking, and checks both the
 * client screen and the server player's container menu before closing it. Play.reset runs after
 * every test.
 */
package com.valsalor.sgcraft.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.client.dhd.DhdFuelScreen;
import com.valsalor.sgcraft.mod.client.settings.SettingsScreen;
import com.valsalor.sgcraft.mod.dhd.DhdFuelMenu;
import com.valsalor.sgcraft.mod.settings.SettingsPayloads;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Screens opened from the server: by a state payload (opened, then refreshed in place) and by a menu. */
class ScreenRoutingTest {

    /**
     * JUnit runs this after each test, whether it passed or failed, so a test that stops midway
     * still has its state reset before the next.
     */
    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void commandOpensTheSettingsScreenAndTheNextStateRefreshesIt() {
        // A refreshed state with no settings screen open opens none.
        Play.send(new SettingsPayloads.Request());
        // The screen field is read on the client thread through onClient, so the check sees the
        // client's own value.
        assertNull(TestGame.onClient(() -> Minecraft.getInstance().screen));

        // told gathers the lines the game reports while the block runs, and Play.screen is given
        // SettingsScreen.class inside it, so the capture also covers the screen opening.
        final List<String> told = TestGame.told(() -> {
            TestGame.command("sgcraft settings screen");
            Play.screen(SettingsScreen.class);
        });
        // An opened screen is reported as a "[screen]" line with its title, which is how the test
        // knows a screen was opened and not just set.
        assertTrue(told.contains("[screen] SGCraft settings"), told.toString());
        // Kept so the second command can be checked against this very object.
        final Screen opened = TestGame.onClient(() -> Minecraft.getInstance().screen);

        // With the screen open, the next state goes into it rather than opening another.
        final List<String> again = TestGame.told(() -> {
            TestGame.command("sgcraft settings screen");
            // By now the client has handled what it was sent.
            TestGame.onClient(() -> null);
        });
        // No "[screen]" line of any title means nothing new was opened.
        assertFalse(again.stream().anyMatch(line -> line.startsWith("[screen]")), again.toString());
        // Identity, not equality: the state must land in the screen already open.
        assertSame(opened, TestGame.onClient(() -> Minecraft.getInstance().screen));
    }

    @Test
    void sneakUsingADhdOpensItsFuelScreenAndClosingItClosesTheMenu() {
        // The DHD is two blocks along z from where the player is teleported, so it is within reach
        // of Play.use.
        final BlockPos dhd = new BlockPos(60100, 64, 60002);
        TestGame.command("tp 60100 64 60000");
        TestGame.command("setblock 60100 64 60002 sgcraft:dhd");
        // Sneaking is on only across the use, and it is switched off before the assertions.
        Play.sneak(true);
        final List<String> told = TestGame.told(() -> {
            Play.use(dhd);
            Play.screen(DhdFuelScreen.class);
        });
        Play.sneak(false);
        assertTrue(told.contains("[screen] DHD Fuel"), told.toString());
        // The server side of the same screen: the player's open container menu must be a
        // DhdFuelMenu.
        assertInstanceOf(DhdFuelMenu.class, TestGame.onServer(() -> TestGame.player().containerMenu));

        Play.closeScreen();
        // Closing on the client must reach the server, which puts the player back on their own
        // inventory menu.
        assertSame(TestGame.player().inventoryMenu, TestGame.onServer(() -> TestGame.player().containerMenu));
    }
}
