/*
 * Holds the mod's server settings as one immutable record, read from a JSON file in the platform's
 * config directory. load() decodes the file through CODEC. CODEC reads nested sections (energy,
 * gates, tools, worldgen and the subsystem objects) and flattens them into the record's fields and
 * its Options. Each with... method returns an in-memory copy and never touches the file. Each
 * save... method patches one dotted path in the file's JSON and rewrites the whole file, and never
 * changes a live record, so changing a setting both in memory and on disk takes one call of each.
 * edit and previewEdit apply an arbitrary change to the file's JSON, and only edit writes it back.
 */
package com.valsalor.sgcraft.mod;

import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.address.AddressSettings;
import com.valsalor.sgcraft.mod.computer.ComputerSettings;
import com.valsalor.sgcraft.mod.energy.DialCosts;
import com.valsalor.sgcraft.mod.entity.JumperSettings;
import com.valsalor.sgcraft.mod.generator.GeneratorSettings;
import com.valsalor.sgcraft.mod.malp.MalpSettings;
import com.valsalor.sgcraft.mod.rings.RingSettings;
import com.valsalor.sgcraft.mod.shield.ShieldSettings;
import com.valsalor.sgcraft.mod.view.RemoteViewConfig;
import com.valsalor.sgcraft.mod.worldgen.NaquadahOreSettings;
import com.valsalor.sgcraft.mod.worldgen.StructureGate;
import com.valsalor.sgcraft.mod.worldgen.StructureGates;
import com.valsalor.sgcraft.mod.worldgen.VillageGates;
import com.valsalor.sgcraft.mod.zat.ZatSettings;
import com.valsalor.sgcraft.mod.zpm.ZpmSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.Level;

/**
 * SGCraft's server config, loaded from {@code sgcraft-server.json} in the config directory. A missing file is
 * written out with the defaults; a setting that's missing or wrong falls back to its default.
 *
 * @see #DEFAULTS
 */
public record SGConfig(
        double energyPerNaquadah, DialCosts dialCosts, double distanceFactorMultiplier,
        double interWorldMultiplier, boolean freeInCreative,
        double fePerGeIn, double fePerGeOut, double converterRate, Map<Identifier, Double> bridgeRates,
        int toolRange, double supergateEnergyMultiplier, AddressSettings addresses,
        Map<Identifier, StructureGate> structureGates, VillageGates villageGates,
        long powerUnitCapacity, NaquadahOreSettings naquadahOre,
        RemoteViewConfig remoteView, MalpSettings malp, Options options) {

    /** The brightest event horizon light level the file accepts. */
    public static final int MAX_LIGHT = 15;
    /**
     * The largest chunk_loading_range the gates section decodes; values above it, and negatives,
     * fail that field's range check.
     */
    public static final int MAX_CHUNK_LOADING_RANGE = 8;
    /**
     * CODEC and every section codec read DEFAULTS while they are built, so this has to stay
     * declared above CODEC; moved below it, building CODEC would meet a null DEFAULTS. The
     * subsystem values come from each settings class's own DEFAULTS and from Options.DEFAULTS.
     */
    public static final SGConfig DEFAULTS = new SGConfig(96000, DialCosts.DEFAULTS, 1.0, 10.0, false,
            80, 80, 62.5D, Map.of(),
            6, 8.0, AddressSettings.DEFAULTS,
            StructureGates.DEFAULT_STRUCTURES, StructureGates.DEFAULT_VILLAGES, 50_000L,
            NaquadahOreSettings.DEFAULTS, RemoteViewConfig.DEFAULTS, MalpSettings.DEFAULTS, Options.DEFAULTS);

    /**
     * Resolved against Platform.get().configDir() afresh on every load, edit and save, rather than
     * cached.
     */
    private static final String FILE = "sgcraft-server.json";
    /**
     * Pretty-printed so the file stays readable by hand; every write in this record goes through
     * it.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Keeps each gate default as raw JSON keyed by identifier, without decoding it further.
     * Decoding gates.defaults and saveGateDefaults both use this codec, so what is saved matches
     * what is read.
     */
    private static final Codec<Map<Identifier, JsonElement>> GATE_DEFAULTS_CODEC =
            Codec.unboundedMap(Identifier.CODEC, ExtraCodecs.JSON);

    /**
     * The file's layout: the settings grouped into sections, each of which falls back to its default when it's
     * left out.
     */
    public static final Codec<SGConfig> CODEC = RecordCodecBuilder.create(config -> config.group(
            EnergySection.CODEC
                    .optionalFieldOf("energy", EnergySection.of(DEFAULTS)).forGetter(EnergySection::of),
            AddressSettings.CODEC.optionalFieldOf("addresses", DEFAULTS.addresses).forGetter(SGConfig::addresses),
            GatesSection.CODEC
                    .optionalFieldOf("gates", GatesSection.of(DEFAULTS)).forGetter(GatesSection::of),
            ToolsSection.CODEC
                    .optionalFieldOf("tools", ToolsSection.of(DEFAULTS)).forGetter(ToolsSection::of),
            WorldgenSection.CODEC
                    .optionalFieldOf("worldgen", WorldgenSection.of(DEFAULTS)).forGetter(WorldgenSection::of),
            RemoteViewConfig.CODEC.optionalFieldOf("remote_view", DEFAULTS.remoteView).forGetter(SGConfig::remoteView),
            MalpSettings.CODEC.optionalFieldOf("malp", DEFAULTS.malp).forGetter(SGConfig::malp),
            ShieldSettings.CODEC.optionalFieldOf("shields", DEFAULTS.options.shields())
                    .forGetter(c -> c.options.shields()),
            ZpmSettings.CODEC.optionalFieldOf("zpm", DEFAULTS.options.zpm()).forGetter(c -> c.options.zpm()),
            ComputerSettings.CODEC.optionalFieldOf("computers", DEFAULTS.options.computers())
                    .forGetter(c -> c.options.computers()),
            GeneratorSettings.CODEC.optionalFieldOf("generators", DEFAULTS.options.generators())
                    .forGetter(c -> c.options.generators()),
            ZatSettings.CODEC.optionalFieldOf("zat", DEFAULTS.options.zat()).forGetter(c -> c.options.zat()),
            RingSettings.CODEC.optionalFieldOf("rings", DEFAULTS.options.rings()).forGetter(c -> c.options.rings()),
            JumperSettings.CODEC.optionalFieldOf("jumper", DEFAULTS.options.jumper())
                    .forGetter(c -> c.options.jumper())
    ).apply(config, (energy, addresses, gates, tools, worldgen, remoteView, malp, shields, zpm, computers,
            generators, zat, rings, jumper) -> new SGConfig(
            energy.energyPerNaquadah(), energy.dialCosts(), energy.multipliers().distanceFactor(),
            energy.multipliers().interWorld(), energy.freeInCreative(), energy.rates().fePerGeIn(),
            energy.rates().fePerGeOut(), energy.converterRate(), energy.rates().others(), tools.range(),
            energy.multipliers().supergate(), addresses,
            worldgen.structureGates(), worldgen.villageGates(), energy.powerUnitCapacity(),
            worldgen.naquadahOre(), remoteView, malp,
            new Options(
                    gates.kawooshBreaksUnbreakable(), gates.chunkLoadingRange(), gates.logEvents(),
                    worldgen.tokraWorlds(), gates.defaults(), gates.ownersBreakGates(),
                    gates.generatedGatesBreakable(), shields, zpm, energy.multipliers().otherGroup(),
                    gates.wormholesJump(), computers, gates.eventHorizonLight(), generators, zat, rings,
                    jumper))));

    public static final Identifier CHEVRONS = SGCraft.id("chevrons");

    /**
     * Reads straight through to options, like the other bare getters below; these getters are also
     * what the section codecs use to pull defaults.
     */
    public Map<Identifier, JsonElement> gateDefaults() {
        return options.gateDefaults();
    }

    /**
     * Read from Options, so withBreaking or withOptions is the way to change it in a copy.
     */
    public boolean ownersBreakGates() {
        return options.ownersBreakGates();
    }

    /**
     * Paired with ownersBreakGates in withBreaking, which replaces both at once.
     */
    public boolean generatedGatesBreakable() {
        return options.generatedGatesBreakable();
    }

    /**
     * Decoded from gates.wormholes_jump; Options.DEFAULTS sets it to true.
     */
    public boolean wormholesJump() {
        return options.wormholesJump();
    }

    /**
     * Changes only the in-memory copy; saveWormholesJump is the matching file write.
     */
    public SGConfig withWormholesJump(final boolean jump) {
        return withOptions(options.withWormholesJump(jump));
    }

    /**
     * Writes gates.wormholes_jump and leaves every other key in the file as it was. Returns false
     * after logging if encoding, reading or writing fails.
     */
    public static boolean saveWormholesJump(final boolean jump) {
        return save(Codec.BOOL, jump, "gates", "wormholes_jump");
    }

    /**
     * Decoded from gates.kawoosh_breaks_unbreakable; false in Options.DEFAULTS.
     */
    public boolean kawooshBreaksUnbreakable() {
        return options.kawooshBreaksUnbreakable();
    }

    /**
     * Always within 0 to MAX_CHUNK_LOADING_RANGE when it comes from the file, because of the gates
     * codec; a copy made with withChunkLoadingRange is not checked.
     */
    public int chunkLoadingRange() {
        return options.chunkLoadingRange();
    }

    /**
     * Backed by the gates.log_events key in the file.
     */
    public boolean logStargateEvents() {
        return options.logStargateEvents();
    }

    /**
     * Lives in Options but sits under worldgen.tokra_worlds in the file. Options.DEFAULTS maps
     * only the overworld's identifier to true.
     */
    public Map<Identifier, Boolean> tokraWorlds() {
        return options.tokraWorlds();
    }

    /**
     * Resolves the effective energy per Naquadah for a single gate,
     * considering its override if any.
     */
    public double energyPerNaquadah(final Stargate gate) {
        // A per-gate value, when the gate has one, wins over the config-wide one. For example,
        // with 96000 here and a gate override of 48000, the result is 48000.
        return gate.get(GateProperties.ENERGY_PER_NAQUADAH).orElse(this.energyPerNaquadah);
    }

    /**
     * Resolves the effective distance factor multiplier for a single gate,
     * considering its override if any.
     */
    public double distanceFactorMultiplier(final Stargate gate) {
        // Same lookup order as energyPerNaquadah(Stargate): the gate's own property first, then
        // the value from energy.multipliers.distance_factor.
        return gate.get(GateProperties.DISTANCE_FACTOR_MULTIPLIER).orElse(this.distanceFactorMultiplier);
    }

    /**
     * Resolves the effective inter-world multiplier for a single
     * gate, considering its override if any.
     */
    public double interWorldMultiplier(final Stargate gate) {
        // Same lookup order, falling back to energy.multipliers.inter_world (10.0 by default).
        return gate.get(GateProperties.INTER_WORLD_MULTIPLIER).orElse(this.interWorldMultiplier);
    }

    /** A copy with the inter-world and other-group multipliers replaced. */
    public SGConfig withChevronMultipliers(final double interWorld, final double otherGroup) {
        // The two multipliers share the energy.multipliers section in the file but live in
        // different places here. interWorld is a top-level field, while otherGroup sits in
        // Options, which is why only this one goes through withOtherGroupMultiplier.
        return new SGConfig(this.energyPerNaquadah, this.dialCosts, this.distanceFactorMultiplier,
                interWorld, this.freeInCreative,
                this.fePerGeIn, this.fePerGeOut, this.converterRate, this.bridgeRates, this.toolRange,
                this.supergateEnergyMultiplier, this.addresses, this.structureGates, this.villageGates,
                this.powerUnitCapacity, this.naquadahOre, this.remoteView, this.malp,
                options.withOtherGroupMultiplier(otherGroup));
    }

    /**
     * Decoded from energy.multipliers.other_group, which the codec keeps at 0 or above.
     */
    public double otherGroupMultiplier() {
        return options.otherGroupMultiplier();
    }

    /** A copy with the FE rates and the converter rate replaced. */
    public SGConfig withFeRates(final double fePerGeIn, final double fePerGeOut, final double converterRate) {
        // Only the three FE-related fields change; bridgeRates for other bridges is carried over
        // unchanged.
        return new SGConfig(this.energyPerNaquadah, this.dialCosts, this.distanceFactorMultiplier,
                this.interWorldMultiplier, this.freeInCreative, fePerGeIn, fePerGeOut,
                converterRate, this.bridgeRates, this.toolRange, this.supergateEnergyMultiplier,
                this.addresses, this.structureGates, this.villageGates, this.powerUnitCapacity,
                this.naquadahOre, this.remoteView, this.malp, this.options);
    }

    /** Writes the FE rates and the converter rate to the file; every one is tried even if an earlier one fails. */
    public static boolean saveFeRates(final double fePerGeIn, final double fePerGeOut, final double converterRate) {
        // Uses & rather than && so all three saves run. Each save is its own read-modify-write of
        // the file, so if the second one fails, the first and third values are still written and
        // the method returns false.
        return save(Codec.DOUBLE, fePerGeIn, "energy", "bridge_rates", "fe_in_per_ge")
                & save(Codec.DOUBLE, fePerGeOut, "energy", "bridge_rates", "fe_out_per_ge")
                & save(Codec.DOUBLE, converterRate, "energy", "converter_rate");
    }

    /** A copy with the dial costs replaced. */
    public SGConfig withDialCosts(final DialCosts costs) {
        // The record is immutable, so this rebuilds it with every other field passed through in
        // component order.
        return new SGConfig(this.energyPerNaquadah, costs, this.distanceFactorMultiplier,
                this.interWorldMultiplier, this.freeInCreative, this.fePerGeIn, this.fePerGeOut,
                this.converterRate, this.bridgeRates, this.toolRange, this.supergateEnergyMultiplier,
                this.addresses, this.structureGates, this.villageGates, this.powerUnitCapacity,
                this.naquadahOre, this.remoteView, this.malp, this.options);
    }

    /** A copy with {@link Options} replaced. */
    public SGConfig withOptions(final Options options) {
        // The base for every with... copy below that changes an Options field; those build a new
        // Options and hand it here.
        return new SGConfig(this.energyPerNaquadah, this.dialCosts, this.distanceFactorMultiplier,
                this.interWorldMultiplier, this.freeInCreative, this.fePerGeIn, this.fePerGeOut,
                this.converterRate, this.bridgeRates, this.toolRange, this.supergateEnergyMultiplier,
                this.addresses, this.structureGates, this.villageGates, this.powerUnitCapacity,
                this.naquadahOre, this.remoteView, this.malp, options);
    }

    /** A copy with {@link MalpSettings} replaced. */
    public SGConfig withMalp(final MalpSettings malp) {
        // Swaps only malp; the individual malp save methods write single keys of that section to
        // the file instead.
        return new SGConfig(this.energyPerNaquadah, this.dialCosts, this.distanceFactorMultiplier,
                this.interWorldMultiplier, this.freeInCreative, this.fePerGeIn, this.fePerGeOut,
                this.converterRate, this.bridgeRates, this.toolRange, this.supergateEnergyMultiplier,
                this.addresses, this.structureGates, this.villageGates, this.powerUnitCapacity,
                this.naquadahOre, this.remoteView, malp, this.options);
    }

    /** A copy with {@link NaquadahOreSettings} replaced. */
    public SGConfig withNaquadahOre(final NaquadahOreSettings ore) {
        // Replaces the ore settings that worldgen.naquadah_ore decodes into.
        return new SGConfig(this.energyPerNaquadah, this.dialCosts, this.distanceFactorMultiplier,
                this.interWorldMultiplier, this.freeInCreative, this.fePerGeIn, this.fePerGeOut,
                this.converterRate, this.bridgeRates, this.toolRange, this.supergateEnergyMultiplier,
                this.addresses, this.structureGates, this.villageGates, this.powerUnitCapacity,
                ore, this.remoteView, this.malp, this.options);
    }

    /** A copy with the kawoosh-breaks-unbreakable option replaced. */
    public SGConfig withKawooshBreaksUnbreakable(final boolean breaks) {
        // In-memory only; saveKawooshBreaksUnbreakable is the matching file write.
        return withOptions(options.withKawooshBreaksUnbreakable(breaks));
    }

    /** How brightly a gate's event horizon glows, from 0 to {@link #MAX_LIGHT}. */
    public int eventHorizonLight() {
        // Comes from gates.event_horizon_light, whose codec rejects values outside 0 to MAX_LIGHT;
        // 12 by default.
        return options.eventHorizonLight();
    }

    /**
     * No range check happens here; the 0 to MAX_LIGHT limit is enforced only when the file is
     * decoded.
     */
    public SGConfig withEventHorizonLight(final int light) {
        return withOptions(options.withEventHorizonLight(light));
    }

    /** A copy with the chunk loading range replaced. */
    public SGConfig withChunkLoadingRange(final int range) {
        // The value is not checked against MAX_CHUNK_LOADING_RANGE here.
        return withOptions(options.withChunkLoadingRange(range));
    }

    /** A copy with whether stargate events are logged replaced. */
    public SGConfig withLogStargateEvents(final boolean log) {
        // Backs the logStargateEvents() getter and the log_events key.
        return withOptions(options.withLogStargateEvents(log));
    }

    /** A copy with the gate defaults replaced. */
    public SGConfig withGateDefaults(final Map<Identifier, JsonElement> gateDefaults) {
        // Options' compact constructor copies the given map, so later changes to the caller's map
        // don't reach the copy.
        return withOptions(options.withGateDefaults(gateDefaults));
    }

    /** A copy with both gate breaking rules replaced. */
    public SGConfig withBreaking(final boolean ownersBreakGates, final boolean generatedGatesBreakable) {
        // Both rules change together; the file has a separate save method for each.
        return withOptions(options.withBreaking(ownersBreakGates, generatedGatesBreakable));
    }

    /** A copy with the shield settings replaced. */
    public SGConfig withShields(final ShieldSettings shields) {
        // In-memory only; saveShields writes the whole shields section.
        return withOptions(options.withShields(shields));
    }

    /** A copy with the computer settings replaced. */
    public SGConfig withComputers(final ComputerSettings computers) {
        // In-memory only; saveComputers writes the whole computers section.
        return withOptions(options.withComputers(computers));
    }

    /**
     * Encodes the full settings object and replaces the top-level computers key with it, rather
     * than merging key by key.
     */
    public static boolean saveComputers(final ComputerSettings computers) {
        return save(ComputerSettings.CODEC, computers, "computers");
    }

    /** A copy with the ZPM settings replaced. */
    public SGConfig withZpm(final ZpmSettings zpm) {
        // In-memory only; saveZpm writes the top-level zpm key.
        return withOptions(options.withZpm(zpm));
    }

    /**
     * Replaces the whole zpm object in the file with the encoded settings.
     */
    public static boolean saveZpm(final ZpmSettings zpm) {
        return save(ZpmSettings.CODEC, zpm, "zpm");
    }

    /**
     * Replaces the whole top-level shields object.
     */
    public static boolean saveShields(final ShieldSettings shields) {
        return save(ShieldSettings.CODEC, shields, "shields");
    }

    /**
     * Replaces gates.defaults as a whole, so a gate left out of the map disappears from the file.
     */
    public static boolean saveGateDefaults(final Map<Identifier, JsonElement> gateDefaults) {
        return save(GATE_DEFAULTS_CODEC, gateDefaults, "gates", "defaults");
    }

    /**
     * Writes gates.owners_break_gates, creating the gates section if the file has none.
     */
    public static boolean saveOwnersBreakGates(final boolean ownersBreakGates) {
        return save(Codec.BOOL, ownersBreakGates, "gates", "owners_break_gates");
    }

    /**
     * Writes gates.generated_gates_breakable.
     */
    public static boolean saveGeneratedGatesBreakable(final boolean generatedGatesBreakable) {
        return save(Codec.BOOL, generatedGatesBreakable, "gates", "generated_gates_breakable");
    }

    /**
     * Replaces energy.dial_costs with the encoded costs, creating the energy section if it is
     * missing.
     */
    public static boolean saveDialCosts(final DialCosts dialCosts) {
        return save(DialCosts.CODEC, dialCosts, "energy", "dial_costs");
    }

    /** Writes both multipliers to the file; the second is tried even if the first fails. */
    public static boolean saveChevronMultipliers(final double interWorld, final double otherGroup) {
        // As in saveFeRates, & runs the second write even when the first fails; each is a separate
        // file rewrite.
        return save(Codec.DOUBLE, interWorld, "energy", "multipliers", "inter_world")
                & save(Codec.DOUBLE, otherGroup, "energy", "multipliers", "other_group");
    }

    /**
     * Writes gates.kawoosh_breaks_unbreakable.
     */
    public static boolean saveKawooshBreaksUnbreakable(final boolean kawooshBreaksUnbreakable) {
        return save(Codec.BOOL, kawooshBreaksUnbreakable, "gates", "kawoosh_breaks_unbreakable");
    }

    /**
     * Written as given; a value outside 0 to MAX_LIGHT is only caught by the range check on the
     * next decode.
     */
    public static boolean saveEventHorizonLight(final int eventHorizonLight) {
        return save(Codec.INT, eventHorizonLight, "gates", "event_horizon_light");
    }

    /**
     * Written as given; the 0 to MAX_CHUNK_LOADING_RANGE check only runs when the file is next
     * decoded.
     */
    public static boolean saveChunkLoadingRange(final int chunkLoadingRange) {
        return save(Codec.INT, chunkLoadingRange, "gates", "chunk_loading_range");
    }

    /**
     * The file key is log_events, not the longer name the getter uses.
     */
    public static boolean saveLogStargateEvents(final boolean logStargateEvents) {
        return save(Codec.BOOL, logStargateEvents, "gates", "log_events");
    }

    /**
     * Replaces worldgen.tokra_worlds as a whole map.
     */
    public static boolean saveTokraWorlds(final Map<Identifier, Boolean> tokraWorlds) {
        return save(Codec.unboundedMap(Identifier.CODEC, Codec.BOOL), tokraWorlds, "worldgen", "tokra_worlds");
    }

    /**
     * Replaces worldgen.naquadah_ore with the encoded settings.
     */
    public static boolean saveNaquadahOre(final NaquadahOreSettings settings) {
        return save(NaquadahOreSettings.CODEC, settings, "worldgen", "naquadah_ore");
    }

    /**
     * Sets one key inside the malp section and leaves that section's other keys as they are.
     */
    public static boolean saveConsoleDamageInterrupts(final boolean consoleDamageInterrupts) {
        return save(Codec.BOOL, consoleDamageInterrupts, "malp", "console_damage_interrupts");
    }

    /**
     * Sets malp.console_spectators only.
     */
    public static boolean saveConsoleSpectators(final int consoleSpectators) {
        return save(Codec.INT, consoleSpectators, "malp", "console_spectators");
    }

    /**
     * Sets malp.spectator_range only.
     */
    public static boolean saveSpectatorRange(final int spectatorRange) {
        return save(Codec.INT, spectatorRange, "malp", "spectator_range");
    }

    /**
     * Sets malp.tablet_drain only.
     */
    public static boolean saveTabletDrain(final double tabletDrain) {
        return save(Codec.DOUBLE, tabletDrain, "malp", "tablet_drain");
    }

    /**
     * Applies an edit to the file's JSON without writing it back, and parses the result. If the file can't be
     * read, the config as currently saved is loaded instead.
     */
    public static SGConfig previewEdit(final Consumer<JsonObject> edit) {
        // Works on a freshly read copy of the JSON and never writes it, so the file on disk stays
        // unchanged.
        final Path file = Platform.get().configDir().resolve(FILE);
        try {
            final JsonObject json = readJson(file);
            // The edit may add, change or remove anything; the result only has to make sense to
            // CODEC in the next step.
            edit.accept(json);
            // Decoding errors don't throw here: parse logs them and keeps a partial result or
            // DEFAULTS.
            return parse(json, file);
        } catch (final IOException | RuntimeException e) {
            SGCraft.LOG.error("Couldn't read {}", file, e);
            // Covers a failed read, malformed JSON and an edit that throws. load() may itself
            // write the default file if none exists yet.
            return load();
        }
    }

    /** Applies an edit to the file's JSON and writes it back. */
    public static boolean edit(final Consumer<JsonObject> edit) {
        // Unlike previewEdit, this writes the edited JSON back without decoding it, so an edit the
        // codec would reject is still saved.
        final Path file = Platform.get().configDir().resolve(FILE);
        try {
            final JsonObject json = readJson(file);
            edit.accept(json);
            // Creates the config directory first, in case it does not exist yet.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(json));
            return true;
        } catch (final IOException | RuntimeException e) {
            // Any failure, including a throwing edit, is logged and reported as false instead of
            // being rethrown.
            SGCraft.LOG.error("Couldn't write {}", file, e);
            return false;
        }
    }

    /** The file's top-level object, or an empty one if the file is missing or isn't an object. */
    private static JsonObject readJson(final Path file) throws IOException {
        // Malformed text makes JsonParser throw a RuntimeException, which each caller catches. A
        // top-level array or plain value yields an empty object, so a following write leaves the
        // file holding only what was written.
        return Files.exists(file) && JsonParser.parseString(Files.readString(file)) instanceof JsonObject existing
                ? existing : new JsonObject();
    }

    /**
     * Encodes the value with the given codec and hands the JSON to write; path is the chain of
     * keys from the top level down to the value.
     */
    private static <T> boolean save(final Codec<T> codec, final T value, final String... path) {
        try {
            // getOrThrow turns an encode error into a RuntimeException, caught just below.
            return write(codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow(), path);
        } catch (final RuntimeException e) {
            // The log names the target as a dotted path, for example
            // energy.multipliers.inter_world.
            SGCraft.LOG.error("Couldn't write {}", String.join(".", path), e);
            return false;
        }
    }

    /**
     * Sets the value at the given path of sections, creating or replacing any section on the way that isn't an
     * object. A null value removes the key instead.
     */
    private static boolean write(final JsonElement value, final String... path) {
        // Each call reads and rewrites the whole file, so writing several keys takes several full
        // read-write cycles.
        final Path file = Platform.get().configDir().resolve(FILE);
        try {
            final JsonObject json = readJson(file);
            JsonObject into = json;
            // Walks every key but the last. For energy, bridge_rates, fe_in_per_ge it steps into
            // energy and then bridge_rates, then sets fe_in_per_ge. With a single key the loop
            // doesn't run and the value lands at the top level.
            for (int part = 0; part < path.length - 1; part++) {
                // An absent key, or one holding a non-object such as a number, gets a fresh empty
                // object, and the old value is lost.
                final JsonObject section = into.get(path[part]) instanceof JsonObject own ? own : new JsonObject();
                // Adding the section back even when it already existed is what attaches a newly
                // created section to its parent.
                into.add(path[part], section);
                into = section;
            }
            // save never passes null, since getOrThrow either returns an element or throws.
            if (value == null) {
                into.remove(path[path.length - 1]);
            } else {
                into.add(path[path.length - 1], value);
            }
            // Creates the config directory if it's missing before writing.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(json));
            return true;
        } catch (final IOException | RuntimeException e) {
            SGCraft.LOG.error("Couldn't write {} to {}", String.join(".", path), file, e);
            return false;
        }
    }

    /**
     * The path is used only in the log message.
     */
    private static SGConfig parse(final JsonElement json, final Path path) {
        // resultOrPartial logs the error and keeps whatever partial result the codec managed to
        // build; the whole config falls back to DEFAULTS only when there is no result at all.
        return CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> SGCraft.LOG.error(
                        "{} has a mistake, so some settings use their defaults: {}", path, error))
                .orElse(DEFAULTS);
    }

    /** Reads the file, writing it out with the defaults first if it doesn't exist. */
    public static SGConfig load() {
        // Called at startup and as previewEdit's fallback; it never throws, and DEFAULTS stands in
        // on any failure.
        final Path path = Platform.get().configDir().resolve(FILE);
        try {
            // A missing file is created from DEFAULTS, so the new file lists every section with
            // its default values.
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                // Encodes with the same CODEC used for reading, so the written layout is one that
                // load will read back.
                final JsonElement json = CODEC.encodeStart(JsonOps.INSTANCE, DEFAULTS).getOrThrow();
                Files.writeString(path, GSON.toJson(json));
                // Returns DEFAULTS directly instead of reading back the file it just wrote.
                return DEFAULTS;
            }
            // A file that exists but is empty or malformed makes the parser throw, and the catch
            // below returns DEFAULTS.
            return parse(JsonParser.parseString(Files.readString(path)), path);
        } catch (final IOException | RuntimeException e) {
            // Also reached when writing the default file fails.
            SGCraft.LOG.error("Couldn't read {}, so every setting uses its default", path, e);
            return DEFAULTS;
        }
    }

    /**
     * Mirrors the energy object in the file, where bridge rates and multipliers are nested
     * sub-objects. CODEC's apply unpacks it back into flat record fields.
     */
    private record EnergySection(
            double energyPerNaquadah, long powerUnitCapacity, BridgeRates rates,
            double converterRate, boolean freeInCreative, DialCosts dialCosts,
            MultiplierSection multipliers) {

        /**
         * Only converter_rate is range-checked, to 0 or above; per_naquadah and
         * power_unit_capacity take any value of their type.
         */
        static final Codec<EnergySection> CODEC = RecordCodecBuilder.create(config -> config.group(
                Codec.DOUBLE.optionalFieldOf("per_naquadah", DEFAULTS.energyPerNaquadah)
                        .forGetter(EnergySection::energyPerNaquadah),
                Codec.LONG.optionalFieldOf("power_unit_capacity", DEFAULTS.powerUnitCapacity)
                        .forGetter(EnergySection::powerUnitCapacity),
                BridgeRates.CODEC.optionalFieldOf("bridge_rates", BridgeRates.of(DEFAULTS))
                        .forGetter(EnergySection::rates),
                Codec.doubleRange(0, Double.MAX_VALUE).optionalFieldOf("converter_rate", DEFAULTS.converterRate)
                        .forGetter(EnergySection::converterRate),
                Codec.BOOL.optionalFieldOf("free_in_creative", DEFAULTS.freeInCreative)
                        .forGetter(EnergySection::freeInCreative),
                DialCosts.CODEC.optionalFieldOf("dial_costs", DEFAULTS.dialCosts)
                        .forGetter(EnergySection::dialCosts),
                MultiplierSection.CODEC.optionalFieldOf("multipliers", MultiplierSection.of(DEFAULTS))
                        .forGetter(EnergySection::multipliers)
        ).apply(config, EnergySection::new));

        /**
         * Regroups a config's flat fields into section form; it serves as the getter when
         * encoding, and applied to DEFAULTS it supplies the section's default.
         */
        static EnergySection of(final SGConfig config) {
            return new EnergySection(config.energyPerNaquadah, config.powerUnitCapacity,
                    BridgeRates.of(config), config.converterRate, config.freeInCreative,
                    config.dialCosts, MultiplierSection.of(config));
        }
    }

    /** FE's two rates under their own keys, beside the other bridges' rates keyed by their identifiers. */
    private record BridgeRates(double fePerGeIn, double fePerGeOut, Map<Identifier, Double> others) {

        /**
         * One of the two reserved keys inside bridge_rates that hold FE's rates instead of a
         * bridge identifier.
         */
        static final String FE_IN = "fe_in_per_ge";
        static final String FE_OUT = "fe_out_per_ge";

        /**
         * bridgeRates holds only the non-FE bridges; FE's pair comes from its own two fields.
         */
        static BridgeRates of(final SGConfig config) {
            return new BridgeRates(config.fePerGeIn, config.fePerGeOut, config.bridgeRates);
        }

        /**
         * Keys are decoded as plain strings so the two FE keys can sit beside identifier keys.
         * read turns the other keys into identifiers and can fail, while write turns them back and
         * always succeeds.
         */
        static final Codec<BridgeRates> CODEC = Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).comapFlatMap(
                BridgeRates::read, BridgeRates::write);

        private static DataResult<BridgeRates> read(final Map<String, Double> rates) {
            // A missing FE key falls back to the default of 80 in either direction.
            final double in = rates.getOrDefault(FE_IN, DEFAULTS.fePerGeIn);
            final double out = rates.getOrDefault(FE_OUT, DEFAULTS.fePerGeOut);
            // Zero or a negative rate fails the whole bridge_rates object, not just that key. For
            // example, fe_in_per_ge set to 0 is rejected.
            if (in <= 0 || out <= 0) {
                return DataResult.error(() -> FE_IN + " and " + FE_OUT + " must be above 0: " + in + ", " + out);
            }
            // A LinkedHashMap keeps the file's key order while the map is being built.
            final Map<Identifier, Double> others = new LinkedHashMap<>();
            for (final var rate : rates.entrySet()) {
                // The FE keys were handled above, so they are not treated as bridge identifiers.
                if (rate.getKey().equals(FE_IN) || rate.getKey().equals(FE_OUT)) {
                    continue;
                }
                // tryParse returns null rather than throwing for a key that isn't a valid
                // identifier, such as one with a space or capital letters.
                final var id = Identifier.tryParse(rate.getKey());
                if (id == null) {
                    return DataResult.error(() -> "Not a bridge's identifier: " + rate.getKey());
                }
                // FE's bridge identifier is refused here so its rates can only be set in one
                // place, the two reserved keys.
                if (id.equals(SGBuiltIns.FORGE_ENERGY_BRIDGE)) {
                    return DataResult.error(() -> "Set FE's rates with " + FE_IN + " and " + FE_OUT + ", not " + rate.getKey());
                }
                others.put(id, rate.getValue());
            }
            // Map.copyOf makes the result unmodifiable; its iteration order is unspecified, so
            // write may list the other bridges in a different order than the file had them.
            return DataResult.success(new BridgeRates(in, out, Map.copyOf(others)));
        }

        /**
         * Puts the two FE keys first, then each other bridge under its identifier's string form.
         * For example, in 80, out 80 and one bridge a:b at 2.5 give fe_in_per_ge, fe_out_per_ge,
         * then a:b.
         */
        private Map<String, Double> write() {
            final Map<String, Double> rates = new LinkedHashMap<>();
            rates.put(FE_IN, this.fePerGeIn);
            rates.put(FE_OUT, this.fePerGeOut);
            this.others.forEach((id, rate) -> rates.put(id.toString(), rate));
            return rates;
        }
    }

    /**
     * Only other_group has a range (0 or above); distance_factor, inter_world and supergate take
     * any double.
     */
    private record MultiplierSection(
            double distanceFactor, double interWorld, double otherGroup, double supergate) {

        static final Codec<MultiplierSection> CODEC = RecordCodecBuilder.create(config -> config.group(
                Codec.DOUBLE.optionalFieldOf("distance_factor", DEFAULTS.distanceFactorMultiplier)
                        .forGetter(MultiplierSection::distanceFactor),
                Codec.DOUBLE.optionalFieldOf("inter_world", DEFAULTS.interWorldMultiplier)
                        .forGetter(MultiplierSection::interWorld),
                Codec.doubleRange(0, Double.MAX_VALUE)
                        .optionalFieldOf("other_group", DEFAULTS.options.otherGroupMultiplier())
                        .forGetter(MultiplierSection::otherGroup),
                Codec.DOUBLE.optionalFieldOf("supergate", DEFAULTS.supergateEnergyMultiplier)
                        .forGetter(MultiplierSection::supergate)
        ).apply(config, MultiplierSection::new));

        /**
         * otherGroup comes from Options while the other three come from top-level fields.
         */
        static MultiplierSection of(final SGConfig config) {
            return new MultiplierSection(config.distanceFactorMultiplier, config.interWorldMultiplier,
                    config.options.otherGroupMultiplier(), config.supergateEnergyMultiplier);
        }
    }

    /**
     * Collects the gate switches that the record keeps in Options under the file's single gates
     * object.
     */
    private record GatesSection(
            int chunkLoadingRange, boolean kawooshBreaksUnbreakable, boolean ownersBreakGates,
            boolean generatedGatesBreakable, boolean wormholesJump, boolean logEvents,
            Map<Identifier, JsonElement> defaults, int eventHorizonLight) {

        /**
         * chunk_loading_range must be 0 to MAX_CHUNK_LOADING_RANGE and event_horizon_light 0 to
         * MAX_LIGHT; a value outside these fails that field.
         */
        static final Codec<GatesSection> CODEC = RecordCodecBuilder.create(config -> config.group(
                Codec.intRange(0, MAX_CHUNK_LOADING_RANGE)
                        .optionalFieldOf("chunk_loading_range", DEFAULTS.chunkLoadingRange())
                        .forGetter(GatesSection::chunkLoadingRange),
                Codec.BOOL.optionalFieldOf("kawoosh_breaks_unbreakable", DEFAULTS.kawooshBreaksUnbreakable())
                        .forGetter(GatesSection::kawooshBreaksUnbreakable),
                Codec.BOOL.optionalFieldOf("owners_break_gates", DEFAULTS.ownersBreakGates())
                        .forGetter(GatesSection::ownersBreakGates),
                Codec.BOOL.optionalFieldOf("generated_gates_breakable", DEFAULTS.generatedGatesBreakable())
                        .forGetter(GatesSection::generatedGatesBreakable),
                Codec.BOOL.optionalFieldOf("wormholes_jump", DEFAULTS.wormholesJump())
                        .forGetter(GatesSection::wormholesJump),
                Codec.BOOL.optionalFieldOf("log_events", DEFAULTS.logStargateEvents())
                        .forGetter(GatesSection::logEvents),
                GATE_DEFAULTS_CODEC.optionalFieldOf("defaults", DEFAULTS.gateDefaults())
                        .forGetter(GatesSection::defaults),
                Codec.intRange(0, MAX_LIGHT).optionalFieldOf("event_horizon_light", DEFAULTS.eventHorizonLight())
                        .forGetter(GatesSection::eventHorizonLight)
        ).apply(config, GatesSection::new));

        /**
         * Pulled through the record's getters, which all read from Options.
         */
        static GatesSection of(final SGConfig config) {
            return new GatesSection(config.chunkLoadingRange(), config.kawooshBreaksUnbreakable(),
                    config.ownersBreakGates(), config.generatedGatesBreakable(), config.wormholesJump(),
                    config.logStargateEvents(), config.gateDefaults(), config.eventHorizonLight());
        }
    }

    /**
     * Holds the single tools.range setting, with no range check on the integer.
     */
    private record ToolsSection(int range) {

        static final Codec<ToolsSection> CODEC = RecordCodecBuilder.create(config -> config.group(
                Codec.INT.optionalFieldOf("range", DEFAULTS.toolRange).forGetter(ToolsSection::range)
        ).apply(config, ToolsSection::new));

        /**
         * Wraps toolRange for encoding and for the section default.
         */
        static ToolsSection of(final SGConfig config) {
            return new ToolsSection(config.toolRange);
        }
    }

    /**
     * tokraWorlds is decoded here but stored in Options, while the other three fields map onto
     * top-level record fields.
     */
    private record WorldgenSection(
            NaquadahOreSettings naquadahOre, Map<Identifier, StructureGate> structureGates,
            VillageGates villageGates, Map<Identifier, Boolean> tokraWorlds) {

        /**
         * Structure gates and Tok'ra worlds are maps keyed by identifier; an invalid key fails
         * that map's decode.
         */
        static final Codec<WorldgenSection> CODEC = RecordCodecBuilder.create(config -> config.group(
                NaquadahOreSettings.CODEC.optionalFieldOf("naquadah_ore", DEFAULTS.naquadahOre)
                        .forGetter(WorldgenSection::naquadahOre),
                Codec.unboundedMap(Identifier.CODEC, StructureGate.CODEC)
                        .optionalFieldOf("structure_gates", DEFAULTS.structureGates)
                        .forGetter(WorldgenSection::structureGates),
                VillageGates.CODEC.optionalFieldOf("village_gates", DEFAULTS.villageGates)
                        .forGetter(WorldgenSection::villageGates),
                Codec.unboundedMap(Identifier.CODEC, Codec.BOOL)
                        .optionalFieldOf("tokra_worlds", DEFAULTS.tokraWorlds())
                        .forGetter(WorldgenSection::tokraWorlds)
        ).apply(config, WorldgenSection::new));

        /**
         * Reads tokraWorlds through the getter that delegates to Options.
         */
        static WorldgenSection of(final SGConfig config) {
            return new WorldgenSection(config.naquadahOre, config.structureGates, config.villageGates,
                    config.tokraWorlds());
        }
    }

    /**
     * The switches and the subsystem settings, kept apart from the record's other settings.
     *
     * @param gateDefaults the gate defaults, copied so the map can't change afterwards
     */
    public record Options(
            boolean kawooshBreaksUnbreakable,
            int chunkLoadingRange,
            boolean logStargateEvents,
            Map<Identifier, Boolean> tokraWorlds,
            Map<Identifier, JsonElement> gateDefaults,
            boolean ownersBreakGates,
            boolean generatedGatesBreakable,
            ShieldSettings shields,
            ZpmSettings zpm,
            double otherGroupMultiplier,
            boolean wormholesJump,
            ComputerSettings computers,
            int eventHorizonLight,
            GeneratorSettings generators,
            ZatSettings zat,
            RingSettings rings,
            JumperSettings jumper
    ) {

        /** The out-of-the-box value of each option. */
        public static final Options DEFAULTS = new Options(false, 1, false,
                Map.of(Level.OVERWORLD.identifier(), true),
                Map.of(), true, false, ShieldSettings.DEFAULTS, ZpmSettings.DEFAULTS, 10.0, true,
                ComputerSettings.DEFAULTS, 12, GeneratorSettings.DEFAULTS, ZatSettings.DEFAULTS,
                RingSettings.DEFAULTS, JumperSettings.DEFAULTS);

        /**
         * Runs on every construction, including each with... copy, so gateDefaults is always
         * re-copied.
         */
        public Options {
            // Map.copyOf gives an unmodifiable map and throws on a null map, key or value.
            gateDefaults = Map.copyOf(gateDefaults);
        }

        /**
         * Every with... below passes all seventeen components in declaration order; adding or
         * reordering a component means updating each of them and CODEC's constructor call.
         */
        Options withKawooshBreaksUnbreakable(final boolean breaks) {
            return new Options(breaks, this.chunkLoadingRange, this.logStargateEvents, this.tokraWorlds,
                    this.gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    this.shields, this.zpm, this.otherGroupMultiplier, this.wormholesJump, this.computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * The range is not checked here.
         */
        Options withChunkLoadingRange(final int range) {
            return new Options(this.kawooshBreaksUnbreakable, range, this.logStargateEvents, this.tokraWorlds,
                    this.gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    this.shields, this.zpm, this.otherGroupMultiplier, this.wormholesJump, this.computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * Changes only logStargateEvents.
         */
        Options withLogStargateEvents(final boolean log) {
            return new Options(this.kawooshBreaksUnbreakable, this.chunkLoadingRange, log, this.tokraWorlds,
                    this.gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    this.shields, this.zpm, this.otherGroupMultiplier, this.wormholesJump, this.computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * The new map goes through the compact constructor, which copies it.
         */
        Options withGateDefaults(final Map<Identifier, JsonElement> gateDefaults) {
            return new Options(this.kawooshBreaksUnbreakable, this.chunkLoadingRange, this.logStargateEvents, this.tokraWorlds,
                    gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    this.shields, this.zpm, this.otherGroupMultiplier, this.wormholesJump, this.computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * Both breaking rules change together, matching SGConfig.withBreaking.
         */
        Options withBreaking(final boolean ownersBreakGates, final boolean generatedGatesBreakable) {
            return new Options(this.kawooshBreaksUnbreakable, this.chunkLoadingRange, this.logStargateEvents,
                    this.tokraWorlds, this.gateDefaults, ownersBreakGates, generatedGatesBreakable,
                    this.shields, this.zpm, this.otherGroupMultiplier, this.wormholesJump, this.computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * Changes only the ZPM settings.
         */
        Options withZpm(final ZpmSettings zpm) {
            return new Options(this.kawooshBreaksUnbreakable, this.chunkLoadingRange, this.logStargateEvents,
                    this.tokraWorlds, this.gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    this.shields, zpm, this.otherGroupMultiplier, this.wormholesJump, this.computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * Accepts any double, including negatives the other_group codec would reject.
         */
        Options withOtherGroupMultiplier(final double otherGroupMultiplier) {
            return new Options(this.kawooshBreaksUnbreakable, this.chunkLoadingRange, this.logStargateEvents,
                    this.tokraWorlds, this.gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    this.shields, this.zpm, otherGroupMultiplier, this.wormholesJump, this.computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * Changes only wormholesJump.
         */
        Options withWormholesJump(final boolean jump) {
            return new Options(this.kawooshBreaksUnbreakable, this.chunkLoadingRange, this.logStargateEvents,
                    this.tokraWorlds, this.gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    this.shields, this.zpm, this.otherGroupMultiplier, jump, this.computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * Changes only the computer settings.
         */
        Options withComputers(final ComputerSettings computers) {
            return new Options(this.kawooshBreaksUnbreakable, this.chunkLoadingRange, this.logStargateEvents,
                    this.tokraWorlds, this.gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    this.shields, this.zpm, this.otherGroupMultiplier, this.wormholesJump, computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * The value is not limited to 0 to MAX_LIGHT here.
         */
        Options withEventHorizonLight(final int eventHorizonLight) {
            return new Options(this.kawooshBreaksUnbreakable, this.chunkLoadingRange, this.logStargateEvents,
                    this.tokraWorlds, this.gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    this.shields, this.zpm, this.otherGroupMultiplier, this.wormholesJump,
                    this.computers, eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }

        /**
         * Changes only the shield settings.
         */
        Options withShields(final ShieldSettings shields) {
            return new Options(this.kawooshBreaksUnbreakable, this.chunkLoadingRange, this.logStargateEvents,
                    this.tokraWorlds, this.gateDefaults, this.ownersBreakGates, this.generatedGatesBreakable,
                    shields, this.zpm, this.otherGroupMultiplier, this.wormholesJump, this.computers,
                    this.eventHorizonLight, this.generators, this.zat, this.rings, this.jumper);
        }
    }

}
