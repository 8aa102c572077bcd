/*
 * The test dials from one gate to another, then saves the server's data storage and records what
 * the live GateStore holds for the dialer. It copies the world's data folder into a temporary
 * directory and reads a fresh store from that copy. The gate record and the dialer's open
 * connection must both come back unchanged.
 */
package com.valsalor.sgcraft.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.Play;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.gate.GateStore;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gates and their open wormholes survive a restart. The shared game can't restart, so its
 * world data is saved as the game saves it when it stops, and read back from a copy the way the
 * next start reads it.
 */
class GateStoreTest {

    @Test
    void gatesAndOpenWormholesAreReadBackAsSaved(@TempDir final Path copy) {
        // The "8" gives the dialer eight chevrons.
        final SGStargate dialer = Play.gate(18000, 0, "8");
        final SGStargate target = Play.gate(18000, 1000);
        Play.set(dialer, "requires_power", "false");
        Play.dial(dialer, Play.address(target));
        final GlobalPos position = dialer.position();

        final Saved saved = TestGame.onServer(() -> {
            // Saving first makes the files on disk match the store that is read next on the same
            // thread.
            TestGame.server().getDataStorage().save();
            final GateStore store = SGServer.require().stargates().store();
            // Only the connections whose "dialer" entry equals this gate's position are kept; with
            // one wormhole open, exactly one should match.
            return new Saved(store.gate(position), store.connections().stream()
                    .filter(tag -> tag.read("dialer", GlobalPos.CODEC).filter(position::equals).isPresent()).toList());
        });
        // The world folder's name ends in this process's id, so the path finds the world this test
        // run is using.
        copyTree(TestGame.gameDir().resolve("world-" + ProcessHandle.current().pid()).resolve("data"), copy);
        // A new DimensionDataStorage over the copy reads the store from the files alone, as a
        // fresh start would.
        final GateStore loaded = new DimensionDataStorage(copy).get(GateStore.TYPE);
        // The wormhole is closed only after both readings, so the shared world isn't left with it
        // open.
        Play.disconnect(dialer);

        assertTrue(saved.gate().isPresent());
        assertEquals(saved.gate(), loaded.gate(position));
        assertEquals(1, saved.connection().size());
        assertTrue(loaded.connections().containsAll(saved.connection()), "the open wormhole is read back");
    }

    /** What the store held for the gate when it was saved. */
    private record Saved(Optional<GateStore.GateRecord> gate, List<CompoundTag> connection) {
    }

    private static void copyTree(final Path from, final Path to) {
        // Files.walk lists a directory before anything inside it, starting with from itself, so
        // each folder is created before the files that go into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (final Path file : files.toList()) {
                final Path into = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(into);
                } else {
                    // Files.copy refuses to overwrite, which holds only because the temporary
                    // directory starts empty.
                    Files.copy(file, into);
                }
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
