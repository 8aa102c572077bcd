/*
 * Holds the client preferences as a record that CODEC converts to and from JSON, plus a static
 * current value that get returns. load runs during client init: it writes the defaults when the
 * file is missing and parses the file otherwise. set replaces current and rewrites the file.
 * volume applies soundVolume only to sounds in the sgcraft namespace.
 */
package com.valsalor.sgcraft.mod.client;

import com.valsalor.sgcraft.mod.Platform;
import com.valsalor.sgcraft.mod.SGCraft;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.Identifier;

/**
 * Client-side SGCraft preferences, stored in the config directory under
 * {@code sgcraft-client.json}.
 *
 * <p>{@link #get()} returns {@link #DEFAULTS} until the file has been loaded.
 */
public record SGClientConfig(boolean hdEventHorizon, boolean copyAddressOnOpen,
        double soundVolume, boolean strataScreens) {

    /**
     * DEFAULTS fills each missing field and is also the whole result whenever reading or parsing
     * fails.
     */
    public static final SGClientConfig DEFAULTS = new SGClientConfig(true, false, 1.0, false);

    private static final String FILE = "sgcraft-client.json";

    /**
     * Every key is optional with its DEFAULTS value, so a file with only {"sound_volume": 0.5}
     * keeps the other three defaults. doubleRange makes a volume outside 0.0 to 1.0 a parse error.
     */
    public static final Codec<SGClientConfig> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("hd_event_horizon", DEFAULTS.hdEventHorizon)
                    .forGetter(SGClientConfig::hdEventHorizon),
            Codec.BOOL.optionalFieldOf("copy_address_on_open", DEFAULTS.copyAddressOnOpen)
                    .forGetter(SGClientConfig::copyAddressOnOpen),
            Codec.doubleRange(0.0, 1.0).optionalFieldOf("sound_volume", DEFAULTS.soundVolume)
                    .forGetter(SGClientConfig::soundVolume),
            Codec.BOOL.optionalFieldOf("strata_screens", DEFAULTS.strataScreens)
                    .forGetter(SGClientConfig::strataScreens)
    ).apply(i, SGClientConfig::new));

    /**
     * Shared by get, set and load. It stays DEFAULTS until load or set assigns it.
     */
    private static SGClientConfig current = DEFAULTS;

    public static SGClientConfig get() {
        return current;
    }

    /** Scales SGCraft's own sounds by {@link #soundVolume}; anything else passes through. */
    public float volume(Identifier sound, float volume) {
        // For example, an sgcraft sound at volume 0.8 with soundVolume 0.5 plays at 0.4, while a
        // minecraft sound at 0.8 stays 0.8.
        return sound.getNamespace().equals("sgcraft") ? volume * (float) this.soundVolume : volume;
    }

    /** Writes {@code config} to disk as the new current settings. False if the write failed. */
    public static boolean set(SGClientConfig config) {
        // Current is replaced before writing, so after a failed write the new settings still apply
        // for this session while the file keeps the old ones.
        current = config;
        Path path = Platform.get().configDir().resolve(FILE);
        try {
            // getOrThrow turns an encoding error into a RuntimeException, which the catch below
            // logs.
            var json = CODEC.encodeStart(JsonOps.INSTANCE, config).getOrThrow();
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(json));
            return true;
        } catch (IOException | RuntimeException e) {
            SGCraft.LOG.error("Couldn't write {}", path, e);
            return false;
        }
    }

    /** Applies the file on disk, writing defaults first if it's missing. */
    static void load() {
        Path path = Platform.get().configDir().resolve(FILE);
        try {
            // On first run the defaults are written out so the file exists to edit. A failure
            // while writing falls to the catch, which also sets DEFAULTS.
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                var json = CODEC.encodeStart(JsonOps.INSTANCE, DEFAULTS).getOrThrow();
                Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(json));
                current = DEFAULTS;
                return;
            }
            JsonElement json = JsonParser.parseString(Files.readString(path));
            // On a codec error the mistake is logged and the partial result is used if the codec
            // produced one, else DEFAULTS. Malformed JSON throws from parseString as a
            // RuntimeException and reaches the catch.
            current = CODEC.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> SGCraft.LOG.error("{} has a mistake, so some settings use their defaults: {}", path, error))
                    .orElse(DEFAULTS);
        } catch (IOException | RuntimeException e) {
            SGCraft.LOG.error("Couldn't read {}, so every setting uses its default", path, e);
            current = DEFAULTS;
        }
    }
}
