// Stand-in for Minecraft's net.minecraft.resources.RegistryDataLoader: the stand-in's own loading of data-driven registries and tags.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Finds registries for the registry access. Built-in and mod-made registries come from
 * BuiltInRegistries.REGISTRY; data-driven ones are made on first use from every
 * {@code data/<ns>/<registry path>/<path>.json} on the class path, each decoded with the value
 * class's direct codec into the entry {@code <ns>:<path>}. Tags are read the same way from
 * {@code data/<ns>/tags/<registry path>/}.
 */
public final class RegistryDataLoader {

    /** The data-driven registries and the codec of one entry's file. */
    private static final Map<ResourceKey<?>, Supplier<Codec<?>>> DATA_DRIVEN = Map.of(
            Registries.DAMAGE_TYPE, () -> DamageType.DIRECT_CODEC,
            Registries.LOOT_TABLE, () -> LootTable.DIRECT_CODEC,
            Registries.TRADE_SET, () -> TradeSet.DIRECT_CODEC,
            Registries.FEATURE, () -> Feature.DIRECT_CODEC,
            Registries.PLACED_FEATURE, () -> PlacedFeature.DIRECT_CODEC,
            Registries.TEMPLATE_POOL, () -> StructureTemplatePool.DIRECT_CODEC);

    private static final Map<ResourceKey<?>, Registry<?>> LOADED = new ConcurrentHashMap<>();

    private RegistryDataLoader() {
    }

    /** The registry with the given key: built-in or mod-made, else data-driven (loaded now if needed). */
    @SuppressWarnings("unchecked")
    public static <E> Optional<Registry<E>> lookup(final ResourceKey<? extends Registry<? extends E>> key) {
        final Registry<?> builtIn = BuiltInRegistries.REGISTRY.getValue(key.identifier());
        if (builtIn != null) {
            return Optional.of((Registry<E>) builtIn);
        }
        final Supplier<Codec<?>> codec = DATA_DRIVEN.get(key);
        if (codec == null) {
            return Optional.empty();
        }
        synchronized (LOADED) {
            Registry<?> loaded = LOADED.get(key);
            if (loaded == null) {
                loaded = load((ResourceKey<Registry<E>>) (ResourceKey<?>) key, (Codec<E>) codec.get());
                LOADED.put(key, loaded);
            }
            return Optional.of((Registry<E>) loaded);
        }
    }

    private static <E> Registry<E> load(final ResourceKey<Registry<E>> key, final Codec<E> codec) {
        final MappedRegistry<E> registry = new MappedRegistry<>(key);
        listResources("data", folder(key)).forEach((id, urls) -> {
            final JsonElement json = readJson(urls.get(urls.size() - 1));
            // Entries are decoded with plain JsonOps, so codecs get no registry lookup; the game's
            // loader decodes with registry-aware ops that resolve references to other registries'
            // entries.
            final E value = codec.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> { throw new IllegalStateException("Bad " + key.identifier() + " entry " + id + ": " + error); })
                    .orElseThrow();
            registry.register(ResourceKey.create(key, id), value);
        });
        return registry;
    }

    /** The member ids of one tag, nested tags resolved; entries of all files with that name are merged. */
    public static Set<Identifier> readTag(final ResourceKey<?> registry, final Identifier tag) {
        final Set<Identifier> members = new LinkedHashSet<>();
        collectTag(registry, tag, members, new HashSet<>());
        return Set.copyOf(members);
    }

    private static void collectTag(final ResourceKey<?> registry, final Identifier tag, final Set<Identifier> into, final Set<Identifier> seen) {
        if (!seen.add(tag)) {
            return;
        }
        final String name = "data/" + tag.getNamespace() + "/tags/" + folder(registry) + "/" + tag.getPath() + ".json";
        for (final URL url : resources(name)) {
            // The entries of every file with the tag's name are merged, and a "replace": true
            // field is ignored; in the game, such a file drops the entries of packs below it.
            for (final JsonElement entry : readJson(url).getAsJsonObject().getAsJsonArray("values")) {
                // An entry is "id", "#tag", or {"id": ..., "required": ...}.
                final String text = entry.isJsonObject() ? ((JsonObject) entry).get("id").getAsString() : entry.getAsString();
                // The "required" flag is dropped and ids are never checked against the registry,
                // so a missing entry is still returned; the game skips optional entries that do
                // not resolve and fails on required ones.
                if (text.startsWith("#")) {
                    collectTag(registry, Identifier.parse(text.substring(1)), into, seen);
                } else {
                    into.add(Identifier.parse(text));
                }
            }
        }
    }

    /** A registry's data folder: its path, under its namespace unless that is the game's own. */
    private static String folder(final ResourceKey<?> registry) {
        final Identifier id = registry.identifier();
        return id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? id.getPath() : id.getNamespace() + "/" + id.getPath();
    }

    private static List<URL> resources(final String name) {
        try {
            final List<URL> urls = new ArrayList<>();
            final Enumeration<URL> found = RegistryDataLoader.class.getClassLoader().getResources(name);
            while (found.hasMoreElements()) {
                urls.add(found.nextElement());
            }
            return urls;
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static JsonElement readJson(final URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (final IOException e) {
            throw new UncheckedIOException("Cannot read " + url, e);
        }
    }

    /**
     * Every {@code <top>/<ns>/<folder>/<path>.json} on the class path ({@code top} is data or assets), by
     * id {@code <ns>:<path>}; sorted, with the files of each id in class path order.
     */
    public static Map<Identifier, List<URL>> listResources(final String top, final String folder) {
        final Map<Identifier, List<URL>> found = new TreeMap<>();
        for (final URL root : resources(top)) {
            try {
                if (root.getProtocol().equals("file")) {
                    final Path data = Paths.get(root.toURI());
                    try (Stream<Path> namespaces = Files.list(data)) {
                        for (final Path namespace : namespaces.toList()) {
                            final Path dir = namespace.resolve(folder);
                            if (!Files.isDirectory(dir)) {
                                continue;
                            }
                            try (Stream<Path> files = Files.walk(dir)) {
                                for (final Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                                    final String path = dir.relativize(file).toString().replace('\\', '/');
                                    add(found, namespace.getFileName().toString(), path, file.toUri().toURL());
                                }
                            }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    final JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (final JarEntry entry : jar.stream().toList()) {
                            final String name = entry.getName();
                            final String[] parts = name.split("/", 3);
                            final String prefix = top + "/" + (parts.length > 1 ? parts[1] : "") + "/" + folder + "/";
                            if (parts.length == 3 && name.startsWith(prefix) && name.endsWith(".json")) {
                                add(found, parts[1], name.substring(prefix.length()), URI.create("jar:" + connection.getJarFileURL() + "!/" + name).toURL());
                            }
                        }
                    }
                }
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            } catch (final URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }

    private static void add(final Map<Identifier, List<URL>> found, final String namespace, final String file, final URL url) {
        final String path = file.substring(0, file.length() - ".json".length());
        found.computeIfAbsent(Identifier.fromNamespaceAndPath(namespace, path), id -> new ArrayList<>()).add(url);
    }
}
