package com.valsalor.sgcraft.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalor.sgcraft.SavedSettings;
import com.valsalor.sgcraft.TestGame;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.addressbook.DefaultAddresses;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/** The settings files as the server reads them: written with the defaults when missing, and forgiving of mistakes. */
class SGConfigTest {

    /**
     * The config folder under the game directory, where the server reads its settings files.
     */
    private static final Path CONFIG = TestGame.gameDir().resolve("config");

    /** Writes {@code text} as the file {@code name}, then reads the settings with {@code read}, on the server thread. */
    private static <T> T written(final String name, final String text, final Supplier<T> read) {
        // The write and the read run one after the other on the server thread.
        return TestGame.onServer(() -> {
            try {
                Files.writeString(CONFIG.resolve(name), text);
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
            return read.get();
        });
    }

    @Test
    void missingFileIsWrittenWithTheDefaults() throws IOException {
        try (SavedSettings saved = SavedSettings.take()) {
            final SGConfig first = TestGame.onServer(() -> {
                try {
                    // Files.delete throws when the file is already gone, so a settings file must
                    // exist before this test.
                    Files.delete(CONFIG.resolve("sgcraft-server.json"));
                } catch (final IOException e) {
                    throw new UncheckedIOException(e);
                }
                return SGConfig.load();
            });
            assertEquals(SGConfig.DEFAULTS, first);
            // The missing file is written out, not only replaced by defaults in memory.
            assertTrue(Files.exists(CONFIG.resolve("sgcraft-server.json")));
            // What was written reads back as the same defaults.
            assertEquals(SGConfig.DEFAULTS, TestGame.onServer(SGConfig::load));
        }
    }

    @Test
    void wrongOrMissingValuesFallBackToTheirDefaults() throws IOException {
        try (SavedSettings saved = SavedSettings.take()) {
            // The chunk-loading range of 99 is out of range, "far" is not a number, and malp is
            // left out entirely, while log_events and the zpm search range are valid.
            final SGConfig config = written("sgcraft-server.json",
                "{\"gates\": {\"chunk_loading_range\": 99, \"log_events\": true}, \"tools\": {\"range\": \"far\"}, \"zpm\": {\"search_range\": 9}}",
                SGConfig::load);
            assertEquals(SGConfig.DEFAULTS.chunkLoadingRange(), config.chunkLoadingRange());
            assertEquals(SGConfig.DEFAULTS.toolRange(), config.toolRange());
            assertEquals(SGConfig.DEFAULTS.malp(), config.malp());
            // The values around the wrong ones are kept.
            assertTrue(config.logStargateEvents());
            assertEquals(9, config.options().zpm().searchRange());

            // A file that isn't JSON at all gives every default and is left for the owner to mend.
            assertEquals(SGConfig.DEFAULTS, written("sgcraft-server.json", "{ not json", SGConfig::load));
            // A file that fails to parse is not overwritten with the defaults.
            assertEquals("{ not json", Files.readString(CONFIG.resolve("sgcraft-server.json")));
        }
    }

    @Test
    void defaultAddressesAreReadLeavingOutAWrongOne() {
        try (SavedSettings saved = SavedSettings.take()) {
            // "!!" is not an address, so only that entry is dropped and the other one remains.
            final List<DefaultAddresses.Entry> read = written("sgcraft-default-addresses.json",
                "[{\"address\": \"5DEF-ABC\", \"name\": \"Gate Room\", \"locked\": true}, {\"address\": \"!!\", \"name\": \"Nowhere\"}]",
                DefaultAddresses::load);
            assertEquals(1, read.size());
            assertEquals("5DEF-ABC", read.getFirst().entry().address().toString());
            assertEquals("Gate Room", read.getFirst().entry().name().getString());
            assertTrue(read.getFirst().locked());
        }
    }
}
