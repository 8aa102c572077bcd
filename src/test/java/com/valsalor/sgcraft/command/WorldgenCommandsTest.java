/*
 * Checks the worldgen and ore commands. The generation switches are set and then read back from
 * the saved settings file through SGConfig.load inside a SavedSettings block. A naquadah ore pass
 * is then run for the chunk the player stands in, and that chunk is marked and unmarked. The chunk
 * test depends on the teleport at its start, since each ore chunk command acts on the player's
 * current chunk.
 */
package com.valsalor.sgcraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.SGConfig;

import java.util.List;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** {@code /sgcraft worldgen} and {@code /sgcraft ore}: generation switches, and naquadah ore redone for one chunk. */
class WorldgenCommandsTest {

    @Test
    void generationSwitchesAreSaved() {
        try (SavedSettings saved = SavedSettings.take()) {
            TestGame.command("sgcraft worldgen always true");
            // After always is turned on, every line of the listing must show a 100% chance.
            assertTrue(TestGame.command("sgcraft worldgen").stream().allMatch(line -> line.contains(" 100% from ")));
            assertEquals(List.of("[chat] No Tok'ra stand at the gates generated in minecraft:the_end from now on"),
                TestGame.command("sgcraft worldgen tokra minecraft:the_end false"));
            // Level.END.identifier() is minecraft:the_end, the same world named in the command.
            assertEquals(false, TestGame.onServer(SGConfig::load).tokraWorlds().get(Level.END.identifier()));

            final List<String> told = TestGame.command("sgcraft ore enable_naquadah_ore false");
            assertEquals("[chat] Naquadah ore generates with these settings from now on", told.getFirst());
            // The reply lists the ore settings one per line, so the whole list is searched, and it
            // is printed if the line is missing.
            assertTrue(told.contains("[chat]   enable_naquadah_ore false"), told.toString());
            assertFalse(TestGame.onServer(SGConfig::load).naquadahOre().enableNaquadahOre());
            // Four words that name no world and match no pattern get the list of accepted forms
            // back.
            assertEquals(List.of("[chat] Give a world's id, *, namespace:* or one of these after !"), TestGame.command("sgcraft ore worlds add no such world"));
        }
    }

    @Test
    void oreIsRedoneOrUnmarkedForAChunk() {
        // A chunk is 16 blocks wide, so 51500 lands in chunk 3218 on both axes (51500 / 16 =
        // 3218.75, floored).
        TestGame.command("tp 51500 64 51500");
        // How many blocks turn to ore depends on the terrain, so the count is matched by pattern,
        // not by value.
        assertTrue(TestGame.command("sgcraft ore chunk generate").getFirst().matches("\\[chat] Turned \\d+ blocks of chunk 3218, 3218 to naquadah ore"));
        // With no further argument the command only reports whether the chunk is marked as done.
        assertEquals(List.of("[chat] Chunk 3218, 3218 has had its naquadah ore"), TestGame.command("sgcraft ore chunk"));
        assertEquals(List.of("[chat] Chunk 3218, 3218 gets naquadah ore again when it next loads, while add_ores_to_existing_worlds is on"),
            TestGame.command("sgcraft ore chunk unmark"));
        // A second unmark finds the chunk already unmarked and just reports that.
        assertEquals(List.of("[chat] Chunk 3218, 3218 hasn't had its naquadah ore"), TestGame.command("sgcraft ore chunk unmark"));
    }
}
