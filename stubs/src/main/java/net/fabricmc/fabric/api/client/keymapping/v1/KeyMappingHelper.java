// Stand-in for Fabric API's net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper: only the members the mod calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Adds mods' key mappings to the game's options, after the game's own. */
public final class KeyMappingHelper {

    private static final List<KeyMapping> MODDED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    /** Registers {@code mapping}; it joins the options' key mappings (at once, if the options exist already). */
    public static KeyMapping registerKeyMapping(final KeyMapping mapping) {
        // Registering the same mapping twice is accepted here, unlike Fabric API, which throws.
        MODDED.add(mapping);
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            minecraft.options.keyMappings = process(minecraft.options.keyMappings);
        }
        return mapping;
    }

    /** Plumbing for the options: the game's key mappings followed by the registered ones not among them yet. */
    public static KeyMapping[] process(final KeyMapping[] keyMappings) {
        final List<KeyMapping> all = new ArrayList<>(Arrays.asList(keyMappings));
        for (final KeyMapping mapping : MODDED) {
            if (!all.contains(mapping)) {
                all.add(mapping);
            }
        }
        return all.toArray(KeyMapping[]::new);
    }
}
