// Stand-in for Minecraft's net.minecraft.world.level.saveddata.DimensionDataStorage: only the members the mod calls.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The saved data of a world (or of one dimension), each kind in its own file
 * {@code <folder>/<namespace>/<path>.dat}: a gzipped compound with the codec's output under
 * {@code data}. A kind is read at its first use and written again by {@link #save()} when dirty.
 */
public class DimensionDataStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();
    private final Path dataFolder;

    /** A storage over {@code dataFolder}, normally {@code <world>/data}; the folder is made on the first save. */
    public DimensionDataStorage(final Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The data of this kind: as saved, or a new empty one when nothing is saved yet. */
    public <T extends SavedData> T computeIfAbsent(final SavedDataType<T> type) {
        final T data = this.get(type);
        if (data != null) {
            return data;
        }
        final T created = type.constructor().get();
        this.cache.put(type, created);
        return created;
    }

    /** The data of this kind as saved, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(final SavedDataType<T> type) {
        if (!this.cache.containsKey(type)) {
            final T loaded = this.read(type);
            // A miss is not cached, so each call reads the disk again, unlike the game, which
            // remembers that nothing is saved.
            if (loaded == null) {
                return null;
            }
            this.cache.put(type, loaded);
        }
        return (T) this.cache.get(type);
    }

    private <T extends SavedData> @Nullable T read(final SavedDataType<T> type) {
        final Path file = this.file(type);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            final Tag data = NbtIo.readCompressed(file).get("data");
            if (data == null) {
                return null;
            }
            return type.codec().parse(NbtOps.INSTANCE, data)
                    .resultOrPartial(error -> LOGGER.error("Failed to read saved data {}: {}", type.id(), error))
                    .orElse(null);
        } catch (final IOException e) {
            LOGGER.error("Could not load saved data {} from {}", type.id(), file, e);
            return null;
        }
    }

    /** Writes every kind of data that is dirty, and marks it clean. */
    public void save() {
        this.cache.forEach((type, data) -> {
            if (data.isDirty()) {
                this.write(type, data);
                data.setDirty(false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(final SavedDataType<T> type, final SavedData data) {
        final Path file = this.file(type);
        type.codec().encodeStart(NbtOps.INSTANCE, (T) data)
                .resultOrPartial(error -> LOGGER.error("Failed to encode saved data {}: {}", type.id(), error))
                .ifPresent(tag -> {
                    final CompoundTag root = new CompoundTag();
                    // Only the data is written: dataFixType goes unused and no DataVersion is
                    // stored, unlike the game, which stamps one and fixes old data on load.
                    root.put("data", tag);
                    try {
                        Files.createDirectories(file.getParent());
                        NbtIo.writeCompressed(root, file);
                    } catch (final IOException e) {
                        LOGGER.error("Could not save saved data {} to {}", type.id(), file, e);
                    }
                });
    }

    private Path file(final SavedDataType<?> type) {
        return this.dataFolder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }
}
