/*
 * Runs the server settings commands through TestGame.command and checks each chat reply, then
 * reads the settings file back with SGConfig.load to see what was saved. The first test makes its
 * changes inside a SavedSettings taken in try-with-resources, so they last only to the end of that
 * block. The second test takes no SavedSettings. It instead compares a fresh load from before and
 * after its commands, and so depends on every refused command leaving the file as it was.
 */
package com.valsalor.sgcraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.energy.DialCosts;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The server settings commands: each value changed for the running server and saved to the settings file. */
class SettingsCommandsTest {

    /**
     * Loads on the server thread each time it is called, so the asserts see what was written to
     * the file rather than a value kept from earlier.
     */
    private static SGConfig file() {
        return TestGame.onServer(SGConfig::load);
    }

    @Test
    void valuesChangeAndAreSaved() {
        try (SavedSettings saved = SavedSettings.take()) {
            // The reply uses the same line format as the full listing, which is why the listing on
            // the next line can be searched for that exact text.
            assertEquals(List.of("[chat]   wormholes_jump = false"), TestGame.command("sgcraft settings wormholes_jump false"));
            assertTrue(TestGame.command("sgcraft settings").contains("[chat]   wormholes_jump = false"));
            assertFalse(file().wormholesJump());

            assertEquals(List.of("[chat] Tool reach is now 9"), TestGame.command("sgcraft config tools.range 9"));
            assertEquals(9, file().toolRange());
            assertEquals(List.of("[chat] View width will be 20 when the server next starts"),
                TestGame.command("sgcraft config remote_view.horizontal_radius 20"));
            // The running value stays 64 and the pending 20 is shown after it, because this
            // setting only takes effect on the next start.
            assertEquals("[chat]   remote_view.horizontal_radius = 64 (20 after a restart)",
                TestGame.command("sgcraft config remote_view.horizontal_radius").getFirst());

            // The arguments run cost kind, then resource, then amount. The file keeps the amount
            // as a double, hence 5.0.
            assertEquals(List.of("[chat]   open 5 energy"), TestGame.command("sgcraft costs open energy 5"));
            assertEquals(5.0, file().dialCosts().get(DialCosts.Kind.OPEN).energy());
            assertEquals(List.of("[chat] Open horizons now light the world around them at level 4"), TestGame.command("sgcraft event_horizon_light 4"));
            assertEquals(4, file().eventHorizonLight());

            // A gate default reaches every gate without a value of its own.
            final SGStargate gate = Play.gate(51000, 51000);
            assertEquals(List.of("[chat] Gates without their own sgcraft:open_ticks now have 300"),
                TestGame.command("sgcraft gate_defaults sgcraft:open_ticks 300"));
            // The gate has no open_ticks of its own, so its property reads back as the new default
            // of 300.
            assertEquals(List.of("[chat]   sgcraft:open_ticks = 300"), Play.verb(gate, "property sgcraft:open_ticks"));
        }
    }

    @Test
    void valuesOutOfRangeOrUnknownAreRefusedAndNothingIsSaved() {
        final SGConfig before = file();
        assertEquals(List.of("[chat] Chunks kept loaded must be from 0 to 8"), TestGame.command("sgcraft config gates.chunk_loading_range 99"));
        assertEquals(List.of("[chat] Tool reach is a whole number"), TestGame.command("sgcraft config tools.range far"));
        assertEquals(List.of("[chat] There's no setting called nope. /sgcraft config lists them"), TestGame.command("sgcraft config nope 1"));
        // Gate default values are parsed as JSON, and the quoted string "soon" is refused as a
        // value for open_ticks, which the earlier test sets to the number 300.
        assertEquals(List.of("[chat] That isn't a valid value for it, written as JSON"), TestGame.command("sgcraft gate_defaults sgcraft:open_ticks \"soon\""));
        assertEquals(List.of("[chat] There is no gate property by that name"), TestGame.command("sgcraft gate_defaults sgcraft:nope 1"));
        // Resetting a default that was never set reports that nothing changed rather than writing
        // the file.
        assertEquals(List.of("[chat] Nothing changed"), TestGame.command("sgcraft gate_defaults sgcraft:open_ticks reset"));
        // This one comparison covers all six refused commands above.
        assertEquals(before, file());
    }
}
