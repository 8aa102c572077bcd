package com.valsalor.sgcraft;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.addressbook.DefaultAddresses;
import com.valsalor.sgcraft.mod.client.SGClientConfig;
import com.valsalor.sgcraft.mod.worldgen.NaquadahOre;
import com.valsalor.sgcraft.mod.worldgen.NaquadahOreSettings;
import com.valsalor.sgcraft.mod.worldgen.StructureGates;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The settings as a test found them, put back when it ends: what the running server and the client
 * use and the files they are saved in, since every test class shares the one game.
 */
public final class SavedSettings implements AutoCloseable {

    /** The settings files the server and the client write, in the game's config folder. */
    private static final List<String> FILES = List.of("sgcraft-server.json", "sgcraft-default-addresses.json", "sgcraft-client.json");

    private final SGConfig config;
    private final NaquadahOreSettings ore;
    private final Map<Identifier, Boolean> tokra;
    private final boolean always;
    private final List<DefaultAddresses.Entry> defaultAddresses;
    private final SGClientConfig client;
    /** Each file's bytes, or null for a file that wasn't there. */
    private final Map<Path, byte[]> files = new HashMap<>();

    /**
     * Reached only through take, so the settings are read on the server thread, the same thread
     * close puts them back on.
     */
    private SavedSettings() {
        final SGServer server = SGServer.require();
        this.config = server.config();
        this.ore = NaquadahOre.settings();
        this.tokra = StructureGates.tokraWorlds();
        this.always = StructureGates.always();
        this.defaultAddresses = server.defaultAddresses();
        this.client = SGClientConfig.get();
        for (final String name : FILES) {
            final Path file = TestGame.gameDir().resolve("config").resolve(name);
            try {
                // A missing file is kept as null so that close deletes whatever a test created
                // there instead of leaving it behind.
                this.files.put(file, Files.exists(file) ? Files.readAllBytes(file) : null);
            } catch (final IOException e) {
                // Rethrown unchecked because the constructor runs as a Supplier; it fails the test
                // through onServer.
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Takes the settings as they are now, on the server thread. */
    public static SavedSettings take() {
        return TestGame.onServer(SavedSettings::new);
    }

    /** Puts the settings back, the files last so that nothing written on the way stays. */
    @Override
    public void close() {
        TestGame.onServer(() -> {
            final SGServer server = SGServer.require();
            server.stargates().useConfig(this.config);
            NaquadahOre.use(this.ore);
            StructureGates.tokraWorlds(this.tokra);
            StructureGates.always(this.always);
            server.setDefaultAddresses(this.defaultAddresses);
            SGClientConfig.set(this.client);
            // Every file in FILES is written back or removed, whether or not the test touched it.
            this.files.forEach((file, bytes) -> {
                try {
                    if (bytes == null) {
                        Files.deleteIfExists(file);
                    } else {
                        Files.write(file, bytes);
                    }
                } catch (final IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            // onServer needs a result, and there is none to give.
            return null;
        });
    }
}
