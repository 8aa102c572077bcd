// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: only the members the mod and the launcher call.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader: the mods found as {@code fabric.mod.json} files on the class path, their entrypoints,
 * and the game's folders. The game folder is {@code ./run}, or the folder the system property
 * {@code sgcraft.runDir} names; the world and {@code config/} live in it.
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Path gameDir = Path.of(System.getProperty("sgcraft.runDir", "run"));
    /** Mods by id, in class path order. */
    private final Map<String, ModContainer> mods = readMods();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The folder the game runs in. */
    public Path getGameDir() {
        return this.gameDir;
    }

    /** The {@code config/} folder in the game folder, created on first ask as the loader does. */
    public Path getConfigDir() {
        final Path dir = this.gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (final IOException e) {
            throw new UncheckedIOException("Cannot create " + dir, e);
        }
        return dir;
    }

    public boolean isModLoaded(final String id) {
        return this.mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(final String id) {
        return Optional.ofNullable(this.mods.get(id));
    }

    /** A development run is one started with {@code -Dfabric.development=true}, as the loader reads it. */
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    /** A new instance of every entrypoint class listed under {@code key}, mod by mod. */
    public <T> List<T> getEntrypoints(final String key, final Class<T> type) {
        final List<T> entrypoints = new ArrayList<>();
        for (final ModContainer mod : this.mods.values()) {
            for (final String name : mod.entrypoints(key)) {
                try {
                    // New instances on every call, from class names only; Fabric Loader creates
                    // each once and also accepts Class::member references.
                    entrypoints.add(Class.forName(name, true, FabricLoader.class.getClassLoader())
                            .asSubclass(type).getDeclaredConstructor().newInstance());
                } catch (final ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalStateException("Cannot create the " + key + " entrypoint " + name
                            + " of " + mod.getMetadata().getId(), e);
                }
            }
        }
        return entrypoints;
    }

    /** Reads every {@code fabric.mod.json} on the class path: id, version and entrypoints. */
    private static Map<String, ModContainer> readMods() {
        final Map<String, ModContainer> mods = new LinkedHashMap<>();
        try {
            for (final URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    final JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    final String id = json.get("id").getAsString();
                    final Map<String, List<String>> entrypoints = new LinkedHashMap<>();
                    if (json.has("entrypoints")) {
                        for (final Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                            final List<String> names = new ArrayList<>();
                            // An entry is a class name, or an object whose "value" is one.
                            for (final JsonElement element : entry.getValue().getAsJsonArray()) {
                                names.add(element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString());
                            }
                            entrypoints.put(entry.getKey(), names);
                        }
                    }
                    // A later file with the same id replaces the earlier one; Fabric Loader
                    // refuses to start on duplicate ids.
                    mods.put(id, new ModContainer(new ModMetadata(id, new Version(json.get("version").getAsString())), entrypoints));
                }
            }
        } catch (final IOException e) {
            throw new UncheckedIOException("Cannot read the mods' fabric.mod.json", e);
        }
        return mods;
    }
}
