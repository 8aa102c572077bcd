/*
 * Holds the naquadah ore options, decoded by CODEC with DEFAULTS filling any missing field. The
 * two odds and two maxima drive the feature's two random passes, and a value of 0 turns that pass
 * off. The worlds list is a set of patterns that generatesIn checks against a dimension id, with
 * exclusions beating inclusions whatever their order. The with methods and the Count enum never
 * change an instance; each builds a copy with one field replaced.
 */
package com.valsalor.sgcraft.mod.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.Level;

public record NaquadahOreSettings(
    boolean enableNaquadahOre,
    int genUnderLavaOdds,
    int maxNodesUnderLava,
    int genIsolatedOdds,
    int maxIsolatedNodes,
    List<String> worlds,
    boolean addOresToExistingWorlds) {

    /**
     * Odds of 1 make every chunk pass its roll, and the patterns include all dimensions except the
     * two named ones.
     */
    public static final NaquadahOreSettings DEFAULTS = new NaquadahOreSettings(
        true,
        1,
        16,
        1,
        4,
        List.of("*", "!minecraft:the_nether", "!minecraft:the_end"),
        true);

    /**
     * Each worlds entry is checked with isPattern, so a single bad entry makes the whole list fail
     * to decode.
     */
    private static final Codec<String> PATTERN_CODEC = Codec.STRING.validate(pattern -> isPattern(pattern)
        ? DataResult.success(pattern)
        : DataResult.error(() -> "Not a world, *, namespace:* or one of these after !: " + pattern));

    /**
     * The counts decode as non-negative ints, so a negative value in the data is rejected instead
     * of reaching nextInt.
     */
    public static final Codec<NaquadahOreSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.BOOL.optionalFieldOf("enable_naquadah_ore", DEFAULTS.enableNaquadahOre).forGetter(NaquadahOreSettings::enableNaquadahOre),
        ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("gen_under_lava_odds", DEFAULTS.genUnderLavaOdds).forGetter(NaquadahOreSettings::genUnderLavaOdds),
        ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("max_nodes_under_lava", DEFAULTS.maxNodesUnderLava).forGetter(NaquadahOreSettings::maxNodesUnderLava),
        ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("gen_isolated_odds", DEFAULTS.genIsolatedOdds).forGetter(NaquadahOreSettings::genIsolatedOdds),
        ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("max_isolated_nodes", DEFAULTS.maxIsolatedNodes).forGetter(NaquadahOreSettings::maxIsolatedNodes),
        PATTERN_CODEC.listOf().optionalFieldOf("worlds", DEFAULTS.worlds).forGetter(NaquadahOreSettings::worlds),
        Codec.BOOL.optionalFieldOf("add_ores_to_existing_worlds", DEFAULTS.addOresToExistingWorlds).forGetter(NaquadahOreSettings::addOresToExistingWorlds)).apply(instance, NaquadahOreSettings::new));

    public NaquadahOreSettings {
        // List.copyOf gives an unmodifiable copy, so a list handed to withWorlds cannot change
        // these settings later, and it throws on a null list or null entries.
        worlds = List.copyOf(worlds);
    }

    /**
     * Does the pack enable generation for {@code world}: globally enabled and matched by the list (positive matches, with {@code !} exclusions winning over inclusions).
     */
    public boolean generatesIn(final ResourceKey<Level> world) {
        if (!enableNaquadahOre) {
            return false;
        }
        final Identifier id = world.identifier();
        // With DEFAULTS, minecraft:the_nether is taken by the star and then rejected by its
        // exclusion, while minecraft:overworld is only taken and so returns true; an empty list
        // takes nothing and returns false.
        boolean taken = false;
        for (final String pattern : worlds) {
            if (pattern.startsWith("!")) {
                if (matches(pattern.substring(1), id)) {
                    return false;
                }
            } else if (matches(pattern, id)) {
                taken = true;
            }
        }
        return taken;
    }

    public static boolean isPattern(final String pattern) {
        // A leading exclamation mark is stripped so exclusions are checked by the same rules, for
        // example the entry !mymod:* is judged as mymod:*.
        final String kept = pattern.startsWith("!") ? pattern.substring(1) : pattern;
        if (kept.equals("*")) {
            return true;
        }
        if (kept.endsWith(":*")) {
            // For a namespace wildcard only the part before the colon must be a valid namespace.
            return Identifier.isValidNamespace(kept.substring(0, kept.length() - 2));
        }
        // The colon test rejects a bare path like overworld, which would parse but could never
        // equal a full id in matches.
        return Identifier.tryParse(kept) != null && kept.contains(":");
    }

    private static boolean matches(final String pattern, final Identifier world) {
        if (pattern.equals("*")) {
            return true;
        }
        if (pattern.endsWith(":*")) {
            // A namespace wildcard compares only the namespace, so mymod:* matches every dimension
            // in that namespace exactly and no other.
            return world.getNamespace().equals(pattern.substring(0, pattern.length() - 2));
        }
        // Plain patterns must equal the full namespaced id string, such as minecraft:overworld.
        return world.toString().equals(pattern);
    }

    // Immutable updates

    public NaquadahOreSettings withEnableNaquadahOre(final boolean enable) {
        return new NaquadahOreSettings(enable, genUnderLavaOdds, maxNodesUnderLava, genIsolatedOdds, maxIsolatedNodes, worlds, addOresToExistingWorlds);
    }

    public NaquadahOreSettings withAddOresToExistingWorlds(final boolean add) {
        return new NaquadahOreSettings(enableNaquadahOre, genUnderLavaOdds, maxNodesUnderLava, genIsolatedOdds, maxIsolatedNodes, worlds, add);
    }

    public NaquadahOreSettings withWorld(final String pattern, final boolean listed) {
        // Removing first and then appending puts a listed pattern at the end; remove takes out
        // only the first equal entry.
        final List<String> worlds = new ArrayList<>(this.worlds);
        worlds.remove(pattern);
        if (listed) {
            worlds.add(pattern);
        }
        return withWorlds(worlds);
    }

    public NaquadahOreSettings withWorlds(final List<String> worlds) {
        return new NaquadahOreSettings(enableNaquadahOre, genUnderLavaOdds, maxNodesUnderLava, genIsolatedOdds, maxIsolatedNodes, worlds, addOresToExistingWorlds);
    }

    /**
     * Links each count to its codec key, a getter and a copy builder, so callers can read and
     * replace any of the four counts through one path.
     */
    public enum Count {

        /**
         * Each builder copies every field and swaps in the new value at this constant's position
         * only.
         */
        GEN_UNDER_LAVA_ODDS("gen_under_lava_odds", NaquadahOreSettings::genUnderLavaOdds, (settings, value) -> new NaquadahOreSettings(settings.enableNaquadahOre(), value, settings.maxNodesUnderLava(), settings.genIsolatedOdds(), settings.maxIsolatedNodes(), settings.worlds(), settings.addOresToExistingWorlds())),
        MAX_NODES_UNDER_LAVA("max_nodes_under_lava", NaquadahOreSettings::maxNodesUnderLava, (settings, value) -> new NaquadahOreSettings(settings.enableNaquadahOre(), settings.genUnderLavaOdds(), value, settings.genIsolatedOdds(), settings.maxIsolatedNodes(), settings.worlds(), settings.addOresToExistingWorlds())),
        GEN_ISOLATED_ODDS("gen_isolated_odds", NaquadahOreSettings::genIsolatedOdds, (settings, value) -> new NaquadahOreSettings(settings.enableNaquadahOre(), settings.genUnderLavaOdds(), settings.maxNodesUnderLava(), value, settings.maxIsolatedNodes(), settings.worlds(), settings.addOresToExistingWorlds())),
        MAX_ISOLATED_NODES("max_isolated_nodes", NaquadahOreSettings::maxIsolatedNodes, (settings, value) -> new NaquadahOreSettings(settings.enableNaquadahOre(), settings.genUnderLavaOdds(), settings.maxNodesUnderLava(), settings.genIsolatedOdds(), value, settings.worlds(), settings.addOresToExistingWorlds()));

        private final String id;
        private final ToIntFunction<NaquadahOreSettings> getter;
        private final BiFunction<NaquadahOreSettings, Integer, NaquadahOreSettings> setter;

        Count(final String id, final ToIntFunction<NaquadahOreSettings> getter, final BiFunction<NaquadahOreSettings, Integer, NaquadahOreSettings> setter) {
            this.id = id;
            this.getter = getter;
            this.setter = setter;
        }

        public String id() {
            return this.id;
        }

        public int get(final NaquadahOreSettings settings) {
            return this.getter.applyAsInt(settings);
        }

        /**
         * Returns a new settings object and leaves the given one unchanged.
         */
        public NaquadahOreSettings with(final NaquadahOreSettings settings, final int value) {
            return this.setter.apply(settings, value);
        }
    }
}
