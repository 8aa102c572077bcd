package com.valsalor.sgcraft.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.settings.SharedSettings;
import com.valsalor.sgcraft.mod.zpm.ZpmSettings;

import org.junit.jupiter.api.Test;

/** The settings the client needs from the server, sent again whenever the server's change. */
class SharedSettingsTest {

    @Test
    void clientLearnsTheServersNewSettings() {
        // Kept from before the change, to check that it comes back once SavedSettings closes.
        final int searchRange;
        try (SavedSettings saved = SavedSettings.take()) {
            searchRange = TestGame.onServer(() -> ZpmSettings.current().searchRange());
            TestGame.command("sgcraft zpm search_range 9");
            TestGame.command("sgcraft malp tablet_drain 0.5");
            // One tick for the changed settings to reach the client.
            TestGame.ticks(1);
            assertEquals(9, TestGame.onClient(() -> SharedSettings.zpm().searchRange()));
            assertEquals(0.5, TestGame.onClient(() -> SharedSettings.malp().tabletDrain()));
        }
        // Put back, the old values reach the client on the next tick.
        TestGame.ticks(1);
        assertEquals(searchRange, TestGame.onClient(() -> SharedSettings.zpm().searchRange()));
    }
}
