package com.valsalor.sgcraft.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.fabric.SGCraftModMenu;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.client.SGClientConfig;
import com.valsalor.sgcraft.mod.client.settings.SettingsScreen;
import com.valsalor.sgcraft.mod.settings.SettingsPayloads;

import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The in-game settings screen: opened by command or from the mod list, edited, previewed by the server and saved. */
class SettingsScreenTest {

    /** The settings states the server sends the player's client, caught on their way to it. */
    private static final class Sent implements AutoCloseable {

        /**
         * The thread that delivers payloads adds to this queue while the test thread waits on it
         * in next.
         */
        private final BlockingQueue<SettingsPayloads.State> states = new LinkedBlockingQueue<>();
        /**
         * The delivery in place before this one, kept so every payload is still passed on and so
         * close can put it back.
         */
        private final ServerPlayNetworking.ClientDelivery client = ServerPlayNetworking.clientDelivery;

        Sent() {
            // Replaces the static hook for every player until close, which is why the tests open
            // it in try-with-resources.
            ServerPlayNetworking.clientDelivery = (player, payload) -> {
                // Handed to the client first, so that the client has it before the test reads it.
                this.client.deliver(player, payload);
                if (payload instanceof final SettingsPayloads.State state) {
                    // Only settings states are queued, and every other payload passes through
                    // untouched.
                    this.states.add(state);
                }
            };
        }

        SettingsPayloads.State next() throws InterruptedException {
            // Waits up to ten seconds, so a state that never comes fails with a message instead of
            // hanging the test.
            final SettingsPayloads.State state = this.states.poll(10, TimeUnit.SECONDS);
            assertNotNull(state, "The server sent no settings state");
            return state;
        }

        @Override
        public void close() {
            ServerPlayNetworking.clientDelivery = this.client;
        }
    }

    /** Types {@code value} into the box labelled {@code label} and presses Enter. */
    private static void type(final String label, final String value) {
        TestGame.onClient(() -> {
            final EditBox box = Play.widget(EditBox.class, label);
            // Focused first, so that the box takes the Enter key.
            box.setFocused(true);
            box.setValue(value);
            return box.keyPressed(new KeyEvent(40, 0, 0));
        });
    }

    private static SettingsPayloads.Option option(final SettingsPayloads.State state, final String key) {
        // An option key that is missing from the state fails the test here.
        return state.options().stream().filter(option -> option.key().equals(key)).findFirst().orElseThrow();
    }

    @AfterEach
    void tidy() {
        Play.reset();
    }

    @Test
    void adminChangesASettingOnTheScreenAndSavesIt() throws Exception {
        try (SavedSettings saved = SavedSettings.take(); Sent sent = new Sent()) {
            TestGame.command("sgcraft settings screen");
            final SettingsPayloads.State opened = sent.next();
            assertTrue(opened.open() && opened.allowed());
            // Tool reach starts at 6, and the preview and the save below move it to 9.
            assertEquals("6", option(opened, "tools.range").now());
            assertTrue(TestGame.onClient(() -> Minecraft.getInstance().screen instanceof SettingsScreen));

            Play.click("Gates");
            type("Tool reach", "9");
            // The server previews the edit and changes nothing yet.
            final SettingsPayloads.State preview = sent.next();
            assertEquals("9", option(preview, "tools.range").next());
            assertFalse(preview.saved());
            // The running server keeps 6 until Save.
            assertEquals(6, TestGame.onServer(() -> SGServer.require().config().toolRange()));

            Play.click("Save");
            final SettingsPayloads.State stored = sent.next();
            assertTrue(stored.saved());
            assertEquals("9", option(stored, "tools.range").now());
            assertEquals(9, TestGame.onServer(() -> SGServer.require().config().toolRange()));
            // After Save, the running config and the file agree.
            assertEquals(9, TestGame.onServer(SGConfig::load).toolRange());
        }
    }

    @Test
    void wrongValueIsRefusedAndClientSettingsAreSavedLocally() throws Exception {
        try (SavedSettings saved = SavedSettings.take(); Sent sent = new Sent()) {
            // Opened from the mod list, the screen asks the server for the settings.
            TestGame.onClient(() -> {
                // The screen is created with no parent screen.
                Minecraft.getInstance().setScreen(new SGCraftModMenu().getModConfigScreenFactory().create(null));
                return null;
            });
            final SettingsPayloads.State asked = sent.next();
            // Not open: this state answers the screen's request and does not open a screen itself.
            assertTrue(!asked.open() && asked.allowed());

            Play.click("Gates");
            type("Chunks kept loaded", "99");
            final SettingsPayloads.State refused = sent.next();
            assertEquals(0, refused.refusedOption());
            assertFalse(refused.messages().isEmpty());
            // The refused edit is dropped, so there is nothing left to save.
            assertFalse(TestGame.onClient(() -> Play.widget(Button.class, "Save").active));
            // The refused value never reached the file.
            assertEquals(SGConfig.DEFAULTS.chunkLoadingRange(), TestGame.onServer(SGConfig::load).chunkLoadingRange());

            // Client settings are saved to sgcraft-client.json on the client side and are checked
            // there.
            Play.click("Client");
            type("Sound volume", "0.5");
            // The screen lays itself out again on its next tick, with Save ready.
            Play.click("Save");
            assertEquals(0.5, SGClientConfig.get().soundVolume());
            assertTrue(Files.readString(TestGame.gameDir().resolve("config").resolve("sgcraft-client.json")).contains("0.5"));
        }
    }
}
