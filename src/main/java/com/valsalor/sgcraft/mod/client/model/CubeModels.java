/*
 * Builds Minecraft layer definitions from a JSON model spec read off the classpath. layer parses
 * the whole file on each call, picks one entry under "layers", and passes it to addParts. addParts
 * walks the part tree recursively, turning each part's cubes into a CubeListBuilder and its offset
 * and degree rotation into a PartPose. Before a part is built, copied swaps in the cubes and child
 * parts of a sibling it names in "copy". Missing numeric arrays read as zeros through floats, and
 * the texture size comes from the file's top-level "texture_size" array.
 */
package com.valsalor.sgcraft.mod.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Layer definitions built straight from a JSON model spec on the classpath: each part lists its cubes,
 * offset, rotation in degrees and child parts.
 *
 * <p>A part with a {@code copy} takes its cubes and child parts from that sibling but keeps its own
 * other values.</p>
 */
public final class CubeModels {

    private CubeModels() {
    }

    /**
     * One named layer from a model spec, with the spec's own texture size.
     */
    public static LayerDefinition layer(final String spec, final String name) {
        // If the file has no "layers" object, the chained lookup throws before the name check
        // below is reached.
        final JsonObject file = read(spec);
        final JsonObject parts = file.getAsJsonObject("layers").getAsJsonObject(name);
        if (parts == null) {
            throw new IllegalArgumentException(spec + " has no layer " + name);
        }

        final MeshDefinition mesh = new MeshDefinition();
        // Top-level parts become children of the mesh root, and deeper nesting follows each part's
        // own "parts" object.
        addParts(mesh.getRoot(), parts);

        // Needs at least two entries, width then height; for example [64, 32] gives a 64 by 32
        // texture.
        final JsonArray textureSize = file.getAsJsonArray("texture_size");
        return LayerDefinition.create(mesh, textureSize.get(0).getAsInt(), textureSize.get(1).getAsInt());
    }

    /**
     * A missing resource is raised as IOException so it takes the same UncheckedIOException path
     * as a read failure, and try-with-resources closes the stream either way.
     */
    private static JsonObject read(final String spec) {
        try (final InputStream in = CubeModels.class.getResourceAsStream(spec)) {
            if (in == null) {
                throw new IOException(spec + " is missing");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addParts(final PartDefinition parent, final JsonObject parts) {
        for (final Map.Entry<String, JsonElement> entry : parts.entrySet()) {
            // Copy resolution looks only at entries in this same object, so a part can copy only a
            // sibling, never a parent or a cousin.
            final JsonObject part = copied(parts, entry.getKey(), entry.getValue().getAsJsonObject());

            CubeListBuilder cubes = CubeListBuilder.create();
            if (part.has("cubes")) {
                for (final JsonElement element : part.getAsJsonArray("cubes")) {
                    final JsonObject cube = element.getAsJsonObject();
                    // Absent "uv", "from", "size" or "grow" arrays default to all zeros, so a cube
                    // with no "grow" has no inflation.
                    final float[] uv = floats(cube, "uv", 2);
                    final float[] from = floats(cube, "from", 3);
                    final float[] size = floats(cube, "size", 3);
                    final float[] grow = floats(cube, "grow", 3);

                    // The texture offset is truncated to whole pixels; a uv of [12.7, 3] becomes
                    // 12, 3.
                    cubes.texOffs((int) uv[0], (int) uv[1]);
                    if (cube.has("faces")) {
                        // Only the listed faces are emitted.
                        final Set<Direction> faces = EnumSet.noneOf(Direction.class);
                        for (final JsonElement face : cube.getAsJsonArray("faces")) {
                            // Face names match Direction constants case-insensitively, so "north"
                            // becomes NORTH, and an unknown name throws IllegalArgumentException
                            // from valueOf.
                            faces.add(Direction.valueOf(face.getAsString().toUpperCase(Locale.ROOT)));
                        }
                        cubes.addBox(from[0], from[1], from[2], size[0], size[1], size[2], faces);
                    } else {
                        cubes.addBox(from[0], from[1], from[2], size[0], size[1], size[2],
                                new CubeDeformation(grow[0], grow[1], grow[2]));
                    }
                }
            }

            // The offset is used as given, while the rotation is read in degrees and converted to
            // radians below; 90 becomes about 1.5708.
            final float[] offset = floats(part, "offset", 3);
            final float[] rotation = floats(part, "rotation", 3);
            final PartDefinition child = parent.addOrReplaceChild(entry.getKey(), cubes, PartPose.offsetAndRotation(
                    offset[0], offset[1], offset[2],
                            rotation[0] * ((float) Math.PI / 180F),
                            rotation[1] * ((float) Math.PI / 180F),
                            rotation[2] * ((float) Math.PI / 180F)));

            // Recursion builds grandchildren under the PartDefinition just returned, so depth in
            // the JSON equals depth in the mesh.
            if (part.has("parts")) {
                addParts(child, part.getAsJsonObject("parts"));
            }
        }
    }

    /**
     * Returns the part unchanged when it has no "copy" key, and otherwise a deep copy whose
     * "cubes" and "parts" come from the named sibling. It throws when that sibling is absent, is
     * the part itself, or has a "copy" of its own.
     */
    private static JsonObject copied(final JsonObject siblings, final String name, final JsonObject part) {
        if (!part.has("copy")) {
            return part;
        }
        // Take the cubes and parts, keep the rest.
        final String from = part.get("copy").getAsString();
        final JsonElement source = siblings.get(from);
        if (source == null || from.equals(name) || source.getAsJsonObject().has("copy")) {
            // A copy of a copy isn't resolved, so reject it here.
            throw new IllegalArgumentException(name + " copies " + from + ", which isn't a part beside it to copy");
        }
        // The deep copy keeps the added keys out of the parsed spec; the source's arrays go in by
        // reference and are only read afterwards.
        final JsonObject merged = part.deepCopy();
        // A key the source lacks keeps the copying part's own value; a source with no "parts"
        // leaves the copier's children in place.
        for (final String key : new String[] { "cubes", "parts" }) {
            if (source.getAsJsonObject().has(key)) {
                merged.add(key, source.getAsJsonObject().get(key));
            }
        }
        return merged;
    }

    /**
     * Reads the first count entries into a zeroed array, so a missing key yields zeros, and an
     * array shorter than count throws from JsonArray.get.
     */
    private static float[] floats(final JsonObject object, final String key, final int count) {
        final float[] values = new float[count];
        final JsonArray array = object.getAsJsonArray(key);
        if (array != null) {
            for (int i = 0; i < count; i++) {
                values[i] = array.get(i).getAsFloat();
            }
        }
        return values;
    }
}
