/*
 * Lazily loads and caches one OBJ mesh per obelisk kind in an EnumMap behind a synchronized get.
 * Each material name maps, at the same index, to its part array from ObjMesh and its texture. The
 * index of the "gem" material is kept so the renderer can draw it on its own. Callers read parts,
 * textures and the gem index by position.
 */
package com.valsalor.sgcraft.mod.client.obelisk;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.client.model.ObjMesh;
import com.valsalor.sgcraft.mod.obelisk.ObeliskKind;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The obelisk art, loaded once per kind for the world model and the inventory item, with one texture
 * per material.
 */
public final class ObeliskMesh {

    /**
     * Order matters: it sets each part's index in the loaded arrays and in the textures array.
     */
    private static final String[] HAMMER = { "stone", "sandstone", "hammer", "ring", "gem" };
    private static final String[] KNOTWORK = { "celtic_stone", "celtic_knot", "celtic_front", "gem" };

    /**
     * Every name in either list needs an entry here, since the constructor builds texture paths
     * from these values.
     */
    private static final Map<String, String> TEXTURES = Map.of(
            "stone", "asgard_obelisk_stone",
            "sandstone", "asgard_obelisk_sandstone",
            "hammer", "asgard_obelisk_hammer",
            "ring", "asgard_obelisk_ring",
            "gem", "asgard_obelisk_gem",
            "celtic_stone", "asgard_obelisk_knotwork_stone",
            "celtic_knot", "asgard_obelisk_knotwork_knot",
            "celtic_front", "asgard_obelisk_knotwork_front");

    private static final Map<ObeliskKind, ObeliskMesh> MESHES = new EnumMap<>(ObeliskKind.class);
    /**
     * Set by any failed load and never cleared, so after one failure no kind is loaded again, and
     * get returns null for any kind not already cached.
     */
    private static boolean failed;

    private final float[][] parts;
    private final Identifier[] textures;
    private final int gem;

    private ObeliskMesh(final float[][] parts, final String[] materials) {
        this.parts = parts;
        this.textures = new Identifier[materials.length];
        // Defaults to 0 when no material is named "gem"; both lists above include one.
        int gem = 0;
        for (int i = 0; i < materials.length; i++) {
            this.textures[i] = SGCraft.id("textures/block/" + TEXTURES.get(materials[i]) + ".png");
            if (materials[i].equals("gem")) {
                gem = i;
            }
        }
        this.gem = gem;
    }

    public static synchronized @Nullable ObeliskMesh get(final ObeliskKind kind) {
        if (!MESHES.containsKey(kind) && !failed) {
            final boolean hammer = kind == ObeliskKind.HAMMER;
            final String[] materials = hammer ? HAMMER : KNOTWORK;
            try {
                // V is not flipped for these files, unlike ObjMesh's default; a load that throws
                // leaves the kind absent, so get returns null.
                MESHES.put(kind, new ObeliskMesh(
                        ObjMesh.load("/assets/sgcraft/models/obelisk/" + (hammer ? "asgard_obelisk" : "asgard_obelisk_knotwork") + ".obj", materials, false),
                        materials));
            } catch (final IOException | RuntimeException e) {
                failed = true;
                SGCraft.LOG.error("Couldn't load the Asgard obelisk's model", e);
            }
        }
        return MESHES.get(kind);
    }

    public int parts() {
        return this.parts.length;
    }

    public float[] part(final int part) {
        return this.parts[part];
    }

    public Identifier texture(final int part) {
        return this.textures[part];
    }

    public int gem() {
        return this.gem;
    }
}
