// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: only the members the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/**
 * Finds structure templates on the class path: {@code data/<ns>/structure/<path>.nbt} (the game's
 * gzipped form). Each is read once; a name with no file gets an empty template.
 */
public class StructureTemplateManager {

    private final Map<Identifier, StructureTemplate> templates = new ConcurrentHashMap<>();

    public StructureTemplate getOrCreate(final Identifier id) {
        return this.templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    private static StructureTemplate load(final Identifier id) {
        final String path = "data/" + id.getNamespace() + "/structure/" + id.getPath();
        final ClassLoader loader = StructureTemplateManager.class.getClassLoader();
        final URL nbt = loader.getResource(path + ".nbt");
        if (nbt != null) {
            // A malformed file throws here. Minecraft logs the error and gives an empty template
            // instead.
            return StructureTemplate.CODEC.parse(NbtOps.INSTANCE, readNbt(nbt)).getOrThrow();
        }
        return new StructureTemplate();
    }

    /** A gzipped root tag: its type byte, its (empty) name, then its payload. */
    private static Tag readNbt(final URL url) {
        try (InputStream in = new GZIPInputStream(url.openStream())) {
            final DataInputStream data = new DataInputStream(in);
            final byte type = data.readByte();
            data.readUTF();
            // NbtIo reads an unnamed tag, so the type byte goes back in front of the payload.
            return NbtIo.readAnyTag(new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(new byte[] {type}), in)));
        } catch (final IOException e) {
            throw new UncheckedIOException("Cannot read structure template " + url, e);
        }
    }
}
