/*
 * Keeps one fixed list of in-game settings. Each setting is tied to a dotted JSON path, a book
 * page and section, bounds and a getter into SGConfig, and a player's text only takes effect after
 * parsing, a range check and a trial round trip through SGConfig's codec. set picks a base config,
 * the running one for live settings and the loaded file for restart ones, then asks check whether
 * the text is acceptable. A live change is then applied to the server and saved; a restart change
 * is only saved. The list is built once by a Builder whose page, section, live flag and holder
 * carry over from call to call, so the order of calls in build decides each setting's grouping,
 * liveness and holder.
 */
package com.valsalor.sgcraft.mod.settings;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.computer.ComputerSettings;
import com.valsalor.sgcraft.mod.energy.DialCosts;
import com.valsalor.sgcraft.mod.shield.ShieldSettings;
import com.valsalor.sgcraft.mod.worldgen.NaquadahOre;
import com.valsalor.sgcraft.mod.worldgen.NaquadahOreSettings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jspecify.annotations.Nullable;

/**
 * Every setting that can be changed in game, and how a change to one is checked and saved.
 *
 * <p>A setting is named by its dotted path inside the settings file, {@code energy.per_naquadah} and
 * so on. From that path it can be read out of a {@link SGConfig}, reworked in its JSON, and written
 * back in the shape {@code SGConfig}'s codec expects.
 */
public final class SettingsCatalog {

    /** The kind of value a setting holds, and so how it is typed, checked and read. */
    public enum Type { BOOL, WHOLE, DECIMAL }

    /** A page of the settings book. */
    public enum Page {
        /**
         * Each title is a translatable text under the key setting.sgcraft.page.<name>, with the
         * English fallback shown when no translation exists.
         */
        GATES(text("page.gates", "Gates")),
        ENERGY(text("page.energy", "Energy")),
        SHIELDS(text("page.shields", "Shields")),
        MALP(text("page.malp", "MALP")),
        JUMPER(text("page.jumper", "Jumper")),
        WORLDGEN(text("page.worldgen", "Worldgen"));

        private final Component title;

        Page(final Component title) { this.title = title; }

        /** The page's id: its name in lower case. */
        public String id() { return this.name().toLowerCase(Locale.ROOT); }

        public Component title() { return this.title; }
    }

    /**
     * One thing you can change.
     *
     * @param key where it sits in the settings file, as a dotted path
     * @param page the page of the book that lists it
     * @param section the heading it sits under on that page
     * @param label what it is called
     * @param tip what it does
     * @param type how its value is typed
     * @param min the lowest value it may take
     * @param aboveMin whether {@link #min} is excluded, so the value must be strictly above it
     * @param max the highest value it may take
     * @param live whether it changes on a running server; the rest take hold when the server next starts
     * @param holder the object that holds the value, saved and reset whole; null when the value stands
     *               alone and is written as just a field
     * @param get the setting's value in a config
     */
    public record Setting(
        String key,
        Page page,
        Component section,
        Component label,
        Component tip,
        Type type,
        double min,
        boolean aboveMin,
        double max,
        boolean live,
        @Nullable Function<SGConfig, JsonElement> holder,
        Function<SGConfig, Object> get) {

        /** This setting's value in {@code config}, as text. */
        public String valueIn(final SGConfig config) { return SettingsCatalog.format(this.type, this.get.apply(config)); }

        /** The setting's value in the default config. */
        public String defaultValue() { return this.valueIn(SGConfig.DEFAULTS); }

        /**
         * split takes a regular expression, so the dot is escaped; an unescaped "." would match
         * every character. For example, "gates.chunk_loading_range" gives ["gates",
         * "chunk_loading_range"], and a key with no dot gives a one-element array.
         */
        private String[] path() { return this.key.split("\\."); }
    }

    /**
     * What happened, as the player hears it.
     *
     * @param refusal set when the change was not made, and says why
     * @param done set when the change was made, and says what it is now
     * @param saved whether the settings file was actually written
     */
    public record Result(Optional<Component> refusal, Optional<Component> done, boolean saved) {

        /**
         * A refusal always carries saved as false, but messages() leaves out the not-saved line
         * whenever a refusal is present, so the player hears only why.
         */
        static Result refused(final Component why) {
            return new Result(Optional.of(why), Optional.empty(), false);
        }

        /** Everything to say, refusal first. */
        public List<Component> messages() {
            // The order is refusal, then what was done, then the not-saved warning, so a player
            // reading top to bottom gets the outcome before the caveat.
            final List<Component> messages = new ArrayList<>();
            this.refusal.ifPresent(messages::add);
            this.done.ifPresent(messages::add);
            // Only a made change whose file write failed reaches this. In set that happens on the
            // live path, because the restart path turns a failed write into a refusal instead.
            if (this.refusal.isEmpty() && !this.saved) messages.add(text("not_saved", "The settings file couldn't be written, so the change lasts only until the server stops. The server log says why"));
            return messages;
        }
    }

    /**
     * Built once when the class loads. List.copyOf makes it unmodifiable, so callers of all()
     * cannot alter the catalog.
     */
    private static final List<Setting> ALL = build();

    private SettingsCatalog() {}

    /** Every setting, in the order the book lists them. */
    public static List<Setting> all() { return ALL; }

    /**
     * A linear scan by exact key, which is enough for a few dozen entries. If two settings shared
     * a key, the first in book order would win. An unknown key, or null, gives empty.
     */
    public static Optional<Setting> find(final String key) {
        return ALL.stream().filter(setting -> setting.key().equals(key)).findFirst();
    }

    /** The running server's config, carrying the naquadah ore settings currently in use. */
    public static SGConfig running(final SGServer server) {
        // Swaps in the ore settings that NaquadahOre reports as in use, so a live change starts
        // from the ore values the running world generator is really using.
        return server.config().withNaquadahOre(NaquadahOre.settings());
    }

    /**
     * Changes a setting.
     *
     * @param server the running server
     * @param key the setting's path
     * @param text the value the player gave, as text
     */
    public static Result set(final SGServer server, final String key, final String text) {
        // An unknown key is refused before any config is read or loaded. check repeats the same
        // lookup, since it is also called on its own.
        final Optional<Setting> found = find(key);
        if (found.isEmpty()) return Result.refused(text("unknown", "There's no setting called %s", key));
        final Setting setting = found.get();

        // Start from the config that is in effect, so a change to one key keeps the others: the running
        // one for a live setting, the file's for one that waits for a restart.
        final SGConfig base = setting.live() ? running(server) : SGConfig.load();
        // check only tests the change; nothing is applied or written until the branches below.
        final Checked checked = check(base, key, text);
        // A refusal from check is passed on as it is, with saved false.
        if (checked.refusal().isPresent()) return Result.refused(checked.refusal().get());
        final String shown = checked.shown();

        if (setting.live()) {
            // Applied to the running server first, then saved; a failed save still leaves it applied.
            server.stargates().useConfig(checked.next());
            NaquadahOre.use(checked.next().naquadahOre());
            // The save comes after the change is applied, so a failed write only lowers the saved
            // flag; the player is still told the new value along with the not-saved warning.
            final boolean saved = SGConfig.edit(checked.edit());
            return new Result(Optional.empty(), Optional.of(text("set", "%s is now %s", setting.label(), shown)), saved);
        }

        // For a setting that waits for a restart, the file is the only place the change lives. A
        // failed write therefore refuses the change outright instead of reporting it made.
        if (!SGConfig.edit(checked.edit())) return Result.refused(text("not_written", "The settings file couldn't be written, so nothing changed. The server log says why"));
        return new Result(Optional.empty(), Optional.of(text("set_next", "%s will be %s when the server next starts", setting.label(), shown)), true);
    }

    /**
     * A checked change: why it was refused, or how it reads, the edit to make to the settings file and
     * the config it gives.
     */
    public record Checked(Optional<Component> refusal, String shown, Consumer<JsonObject> edit, SGConfig next) {

        /**
         * The filler fields are an empty shown text, an edit that does nothing and the default
         * config. Callers must test refusal before using any other part.
         */
        static Checked refused(final Component why) { return new Checked(Optional.of(why), "", json -> {}, SGConfig.DEFAULTS); }
    }

    /**
     * Whether a setting could be given {@code text}, without giving it.
     *
     * @param base what is in effect now, so one change keeps the others
     */
    public static Checked check(final SGConfig base, final String key, final String text) {
        final Optional<Setting> found = find(key);
        if (found.isEmpty()) return Checked.refused(text("unknown", "There's no setting called %s", key));
        final Setting setting = found.get();

        // Leading and trailing spaces are dropped before parsing, so " true " and "12 " are
        // accepted.
        final Optional<JsonPrimitive> value = parse(setting.type(), text.trim());
        if (value.isEmpty()) {
            final MutableComponent why;
            // The refusal names the kind of value expected, built from the setting's own label.
            switch (setting.type()) {
                case BOOL: why = text("needs_bool", "%s is true or false", setting.label()); break;
                case WHOLE: why = text("needs_whole", "%s is a whole number", setting.label()); break;
                case DECIMAL: why = text("needs_number", "%s is a number", setting.label()); break;
                // Never reached with the three Type constants. An old-style switch statement over
                // an enum does not prove why is assigned, so this default is needed for the code
                // to compile.
                default: throw new MatchException(null, null);
            }
            return Checked.refused(why);
        }

        // Bounds are tested before the codec round trip, so an out-of-range value gets the clearer
        // range message rather than the generic "can't be".
        final Optional<Component> outside = outside(setting, value.get());
        if (outside.isPresent()) return Checked.refused(outside.get());

        // shown is the value as it will be reported. For example, DECIMAL text "2.50" parses to
        // 2.5 and reads "2.5", and WHOLE text "007" parses to 7 and reads "7".
        final String shown = format(setting.type(), unbox(setting.type(), value.get()));
        // The change must decode, and the decoded config must read back as the value asked for.
        final Optional<SGConfig> next = edited(base, setting, value.get());
        // An empty result covers an encode failure, a root that is not an object, and JSON that
        // does not decode; all three become the same refusal.
        if (next.isEmpty() || !setting.valueIn(next.get()).equals(shown)) {
            return Checked.refused(text("not_allowed", "%s can't be %s", setting.label(), shown));
        }
        // A setting in a holder writes its whole object, or removes it when it matches the
        // default. A standalone setting writes just its primitive at its own path. The edit is a
        // closure applied later to the file's JSON, not to the encoded base.
        final Consumer<JsonObject> edit = setting.holder() != null ? wholeEdit(setting, next.get()) : json -> put(json, setting.path(), value.get());
        return new Checked(Optional.empty(), shown, edit, next.get());
    }

    /**
     * The config with {@code value} set, put together the way the decode will read it back.
     *
     * <p>Empty when the config can't be encoded or the changed JSON doesn't decode.
     */
    private static Optional<SGConfig> edited(final SGConfig config, final Setting setting, final JsonPrimitive value) {
        try {
            // getOrThrow throws on an encode error; that is caught below and turned into empty.
            final JsonElement json = SGConfig.CODEC.encodeStart(JsonOps.INSTANCE, config).getOrThrow();
            // A root that is not an object gives empty, which check turns into a refusal.
            if (!(json instanceof final JsonObject root)) return Optional.empty();
            final String[] path = setting.path();
            // The parent path is the key without its last part. For example,
            // "energy.dial_costs.per_chevron.energy" gives ["energy", "dial_costs",
            // "per_chevron"]. The holder's full object is written there first, so the single field
            // changed next sits among all the object's other fields.
            if (setting.holder() != null) put(root, Arrays.copyOf(path, path.length - 1), setting.holder().apply(config));
            // The requested value is written last, so it wins over whatever the holder's object
            // held for that field.
            put(root, path, value);
            // result() gives empty on any decode error rather than throwing, so a rejected value
            // ends here without a log line.
            return SGConfig.CODEC.parse(JsonOps.INSTANCE, root).result();
        } catch (final RuntimeException e) {
            // Refused, naming the setting the change was for.
            SGCraft.LOG.error("Couldn't change {}", setting.key(), e);
            return Optional.empty();
        }
    }

    /** A dial cost as JSON, so its settings are saved and reset as one object. */
    private static Function<SGConfig, JsonElement> cost(final DialCosts.Kind kind) {
        // Encodes the config's current cost for one kind into JSON. getOrThrow throws if that cost
        // cannot be encoded.
        return config -> DialCosts.Cost.CODEC.encodeStart(JsonOps.INSTANCE, config.dialCosts().get(kind)).getOrThrow();
    }

    /** The edit for a setting held in a whole object: the object is written, or removed when it is the default. */
    private static Consumer<JsonObject> wholeEdit(final Setting setting, final SGConfig next) {
        final String[] path = setting.path();
        // The object sits one level above the setting. For example,
        // "energy.dial_costs.open.enabled" gives the parent ["energy", "dial_costs", "open"].
        final String[] parent = Arrays.copyOf(path, path.length - 1);
        final JsonElement whole = setting.holder().apply(next);
        // Left out when it matches the default, so the codec fills the default back in.
        final @Nullable JsonElement written = whole.equals(setting.holder().apply(SGConfig.DEFAULTS)) ? null : whole;
        // written is fixed when check runs. Applying the edit later writes that object, or removes
        // the key when written is null.
        return json -> put(json, parent, written);
    }

    /** Sets, or removes, the value at {@code path}, making any object in the way. */
    private static void put(final JsonObject root, final String[] path, final @Nullable JsonElement value) {
        // Walks down the path, starting at the root, one object per part except the last.
        JsonObject into = root;
        for (int part = 0; part < path.length - 1; part++) {
            // A missing part, or one that holds something other than an object, is replaced by a
            // new empty object. Anything that was there is lost.
            final JsonObject section = into.get(path[part]) instanceof final JsonObject own ? own : new JsonObject();
            // Adding an existing object back under its own name leaves the JSON unchanged, so the
            // same line serves both found and new objects.
            into.add(path[part], section);
            into = section;
        }
        // A null value removes the last key instead of writing a JSON null. With a one-part path,
        // the root itself is changed.
        if (value == null) into.remove(path[path.length - 1]);
        else into.add(path[path.length - 1], value);
    }

    /**
     * Returns empty on any text the type cannot take; check turns that into a refusal naming the
     * expected kind.
     */
    private static Optional<JsonPrimitive> parse(final Type type, final String text) {
        try {
            return switch (type) {
                // true and on, or false and off, are accepted in any case. Any other word, such as
                // "yes" or "1", gives empty.
                case BOOL -> text.equalsIgnoreCase("true") || text.equalsIgnoreCase("on") ? Optional.of(new JsonPrimitive(true))
                    : text.equalsIgnoreCase("false") || text.equalsIgnoreCase("off") ? Optional.of(new JsonPrimitive(false))
                    : Optional.<JsonPrimitive>empty();
                // Long.parseLong rejects "1.0", "1e3", a leading "+" with nothing after it, and
                // anything beyond the long range, each through NumberFormatException.
                case WHOLE -> Optional.<JsonPrimitive>of(new JsonPrimitive(Long.parseLong(text)));
                case DECIMAL -> {
                    // Double.parseDouble also takes forms like "1e3", "2.5f" or "2.5d" and
                    // hexadecimal floats. "NaN" and "Infinity" parse but are then dropped as not
                    // finite.
                    final double number = Double.parseDouble(text);
                    yield Double.isFinite(number) ? Optional.<JsonPrimitive>of(new JsonPrimitive(number)) : Optional.<JsonPrimitive>empty();
                }
            };
        } catch (final NumberFormatException e) {
            return Optional.empty();
        }
    }

    /**
     * Gives the Java value that format expects: a Boolean, a Long or a Double matching the
     * setting's type.
     */
    private static Object unbox(final Type type, final JsonPrimitive value) {
        return switch (type) {
            case BOOL -> value.getAsBoolean();
            case WHOLE -> value.getAsLong();
            case DECIMAL -> value.getAsDouble();
        };
    }

    /**
     * Gives empty when the value is inside the bounds, otherwise the message for that setting's
     * kind of limit.
     */
    private static Optional<Component> outside(final Setting setting, final JsonPrimitive value) {
        // Booleans have no range; their min and max are never looked at.
        if (setting.type() == Type.BOOL) return Optional.empty();
        final double number = value.getAsDouble();
        // With aboveMin, the minimum itself is too low. For example, the FE rates have min 0 and
        // aboveMin set, so "0" is refused and "0.001" passes.
        final boolean low = setting.aboveMin() ? number <= setting.min() : number < setting.min();
        if (!low && number <= setting.max()) return Optional.empty();

        // The bounds are formatted as the setting's own type, so a WHOLE minimum of 1.0 reads "1"
        // and a DECIMAL one reads "1" after zeros are stripped.
        final String min = format(setting.type(), setting.min());
        final String max = format(setting.type(), setting.max());
        // An above-minimum setting names only the minimum, even if it has a maximum.
        if (setting.aboveMin()) return Optional.of(text("above", "%s must be above %s", setting.label(), min));
        // A maximum at or past Integer.MAX_VALUE is treated as no upper limit. For example,
        // energy.power_unit_capacity with max Long.MAX_VALUE gets "must be at least 1", and each
        // worldgen odds setting gets "must be at least 0".
        if (setting.max() >= Integer.MAX_VALUE) return Optional.of(text("at_least", "%s must be at least %s", setting.label(), min));
        // Settings with a real upper bound name both ends. For example, "65" for tools.range gives
        // "Tool reach must be from 1 to 64".
        return Optional.of(text("between", "%s must be from %s to %s", setting.label(), min, max));
    }

    /** How a value of this type reads, in the book and in the chat. */
    public static String format(final Type type, final Object value) {
        return switch (type) {
            // Gives "true" or "false" for a Boolean.
            case BOOL -> String.valueOf(value);
            // Any Number is shown as a long, so a bound of 64.0 reads "64".
            case WHOLE -> String.valueOf(((Number) value).longValue());
            case DECIMAL -> {
                // A Float goes through Float.toString, so 0.1f reads "0.1" instead of the long
                // digits it would show once widened to a double.
                final BigDecimal number = value instanceof final Float single
                    ? new BigDecimal(Float.toString(single))
                    : BigDecimal.valueOf(((Number) value).doubleValue());
                yield number.stripTrailingZeros().toPlainString();
            }
        };
    }

    static MutableComponent text(final String key, final String fallback, final Object... args) {
        // Every key is put under the setting.sgcraft. prefix. The fallback is shown when no
        // translation is loaded, and args fill the %s places in order.
        return Component.translatableWithFallback("setting.sgcraft." + key, fallback, args);
    }

    // ── The menu ──────────────────────────────────────────────────────────────

    private static List<Setting> build() {
        // The Builder carries the current page, section, live flag and holder, so the call order
        // below decides those for each setting.
        final Builder add = new Builder();

        // Starting a page also starts a section, which resets live to true and clears any holder.
        add.page(Page.GATES, text("section.gates", "Gates"));
        add.whole("gates.chunk_loading_range", text("gates.chunk_loading_range", "Chunks kept loaded"), text("gates.chunk_loading_range.tip", "How many chunks around a busy gate's own stay loaded while it dials or holds a wormhole open"), 0, SGConfig.MAX_CHUNK_LOADING_RANGE, SGConfig::chunkLoadingRange);
        add.whole("gates.event_horizon_light", text("gates.event_horizon_light", "Horizon light"), text("gates.event_horizon_light.tip", "How bright an open wormhole's horizon lights the world around it, from 0 for none to 15. Behind a shut iris it lights the gate's back instead"), 0, SGConfig.MAX_LIGHT, SGConfig::eventHorizonLight);
        add.bool("gates.kawoosh_breaks_unbreakable", text("gates.kawoosh_breaks_unbreakable", "Kawoosh breaks unbreakable blocks"), text("gates.kawoosh_breaks_unbreakable.tip", "Whether a kawoosh clears blocks that can't be broken, such as bedrock"), SGConfig::kawooshBreaksUnbreakable);
        add.bool("gates.owners_break_gates", text("gates.owners_break_gates", "Owners can break their gates"), text("gates.owners_break_gates.tip", "Whether a gate's owner can break it even when the gate is set unbreakable"), SGConfig::ownersBreakGates);
        add.bool("gates.generated_gates_breakable", text("gates.generated_gates_breakable", "Generated gates can be broken"), text("gates.generated_gates_breakable.tip", "Whether players can break the gates that generate with the world, unless a gate is set otherwise"), SGConfig::generatedGatesBreakable);
        add.bool("gates.wormholes_jump", text("gates.wormholes_jump", "Wormholes jump"), text("gates.wormholes_jump.tip", "Whether an open wormhole moves to another gate in the same cell when the gate it reaches is broken"), SGConfig::wormholesJump);
        add.bool("gates.log_events", text("gates.log_events", "Log gate events"), text("gates.log_events.tip", "Whether gates forming and breaking, and wormholes opening, closing and going astray, are written to the server log"), SGConfig::logStargateEvents);
        add.section(text("section.tools", "Tools"));
        add.whole("tools.range", text("tools.range", "Tool reach"), text("tools.range.tip", "How far from a player, in blocks, the handheld tools look for a gate"), 1, 64, SGConfig::toolRange);
        add.section(text("section.computers", "Dialing computers"));
        add.whole("computers.link_range", text("computers.link_range", "Link range"), text("computers.link_range.tip", "How far from a dialing computer, in blocks, the base of the gate it dials can be"), 1, ComputerSettings.MAX_LINK_RANGE, config -> config.options().computers().linkRange());
        add.whole("computers.chair_reach", text("computers.chair_reach", "Chair reach"), text("computers.chair_reach.tip", "How far in front of a dialing computer, in blocks, its office chair can stand"), 1, ComputerSettings.MAX_CHAIR_REACH, config -> config.options().computers().chairReach());
        add.bool("computers.requires_power", text("computers.requires_power", "Computers need power"), text("computers.requires_power.tip", "Whether dialing computers and MALP consoles need gate energy from power units or ZPMs near them to run"), config -> config.options().computers().requiresPower());
        add.decimal("computers.energy_per_tick", text("computers.energy_per_tick", "Computer energy per tick"), text("computers.energy_per_tick.tip", "How much gate energy a dialing computer or MALP console uses each tick while it is switched on. It can be a fraction"), 0, false, config -> config.options().computers().energyPerTick());
        add.whole("computers.power_reach", text("computers.power_reach", "Computer power reach"), text("computers.power_reach.tip", "How far from a dialing computer or MALP console, in blocks along each axis, the power units and ZPMs it draws on can be"), 1, ComputerSettings.MAX_POWER_REACH, config -> config.options().computers().powerReach());
        add.whole("computers.history_size", text("computers.history_size", "Dialing history"), text("computers.history_size.tip", "How many of the addresses last dialed from a dialing computer its screen lists, to dial again. 0 keeps none"), 0, ComputerSettings.MAX_HISTORY_SIZE, config -> config.options().computers().historySize());
        add.section(text("section.remote_view", "Remote view"));
        // Only the remote view settings after this call, up to the next section or page, wait for
        // a restart.
        add.restart();
        add.whole("remote_view.horizontal_radius", text("remote_view.horizontal_radius", "View width"), text("remote_view.horizontal_radius.tip", "How far out from the camera a remote view sends blocks, in blocks"), 8, 128, config -> config.remoteView().horizontalRadius());
        add.whole("remote_view.vertical_radius", text("remote_view.vertical_radius", "View height"), text("remote_view.vertical_radius.tip", "How far above and below the camera a remote view sends blocks, in blocks"), 8, 96, config -> config.remoteView().verticalRadius());
        add.whole("remote_view.bytes_per_tick", text("remote_view.bytes_per_tick", "View data per tick"), text("remote_view.bytes_per_tick.tip", "About how many bytes of blocks each viewer is sent each tick. A new view fills in at this rate"), 4_096, 1_048_576, config -> config.remoteView().bytesPerTick());

        // The new page resets live, so energy settings change on a running server again.
        add.page(Page.ENERGY, text("section.energy", "Energy"));
        add.decimal("energy.per_naquadah", text("energy.per_naquadah", "Energy per naquadah"), text("energy.per_naquadah.tip", "How much gate energy one naquadah gives a DHD or a battery"), 0, false, SGConfig::energyPerNaquadah);
        add.whole("energy.power_unit_capacity", text("energy.power_unit_capacity", "Power unit capacity"), text("energy.power_unit_capacity.tip", "The most gate energy a power unit holds"), 1, Long.MAX_VALUE, SGConfig::powerUnitCapacity);
        add.bool("energy.free_in_creative", text("energy.free_in_creative", "Free in creative"), text("energy.free_in_creative.tip", "Whether players in creative mode dial without using energy"), SGConfig::freeInCreative);

        add.section(text("section.dial_costs", "Dial costs"));
        // Each dial cost is saved and reset as one object.
        add.wholeObject(cost(DialCosts.Kind.CHEVRON));
        add.bool("energy.dial_costs.per_chevron.enabled", text("energy.dial_costs.per_chevron.enabled", "Cost per chevron"), text("energy.dial_costs.per_chevron.enabled.tip", "Whether a gate pays energy as each chevron locks"), config -> config.dialCosts().get(DialCosts.Kind.CHEVRON).enabled());
        add.decimal("energy.dial_costs.per_chevron.energy", text("energy.dial_costs.per_chevron.energy", "Energy per chevron"), text("energy.dial_costs.per_chevron.energy.tip", "How much energy a gate pays as each chevron locks, before distance"), 0, false, config -> config.dialCosts().get(DialCosts.Kind.CHEVRON).energy());
        add.wholeObject(cost(DialCosts.Kind.OPEN));
        add.bool("energy.dial_costs.open.enabled", text("energy.dial_costs.open.enabled", "Cost to open"), text("energy.dial_costs.open.enabled.tip", "Whether a gate pays energy as its wormhole opens"), config -> config.dialCosts().get(DialCosts.Kind.OPEN).enabled());
        add.decimal("energy.dial_costs.open.energy", text("energy.dial_costs.open.energy", "Energy to open"), text("energy.dial_costs.open.energy.tip", "How much energy a gate pays as its wormhole opens, before distance"), 0, false, config -> config.dialCosts().get(DialCosts.Kind.OPEN).energy());
        add.wholeObject(cost(DialCosts.Kind.TICK));
        add.bool("energy.dial_costs.per_tick.enabled", text("energy.dial_costs.per_tick.enabled", "Cost while open"), text("energy.dial_costs.per_tick.enabled.tip", "Whether a gate pays energy each tick its wormhole stays open"), config -> config.dialCosts().get(DialCosts.Kind.TICK).enabled());
        add.decimal("energy.dial_costs.per_tick.energy", text("energy.dial_costs.per_tick.energy", "Energy per tick open"), text("energy.dial_costs.per_tick.energy.tip", "How much energy a gate pays each tick its wormhole stays open, before distance"), 0, false, config -> config.dialCosts().get(DialCosts.Kind.TICK).energy());

        // The new section clears the holder, so the multipliers are saved as plain fields.
        add.section(text("section.multipliers", "Multipliers"));
        add.decimal("energy.multipliers.distance_factor", text("energy.multipliers.distance_factor", "Distance multiplier"), text("energy.multipliers.distance_factor.tip", "How much more a wormhole costs the farther it reaches"), 0, false, SGConfig::distanceFactorMultiplier);
        add.decimal("energy.multipliers.inter_world", text("energy.multipliers.inter_world", "Eighth chevron multiplier"), text("energy.multipliers.inter_world.tip", "How many times more a wormhole costs with an eighth chevron, which reaches another world"), 0, false, SGConfig::interWorldMultiplier);
        add.decimal("energy.multipliers.other_group", text("energy.multipliers.other_group", "Ninth chevron multiplier"), text("energy.multipliers.other_group.tip", "How many times more again a wormhole costs with a ninth chevron, which reaches another group of worlds"), 0, false, SGConfig::otherGroupMultiplier);
        add.decimal("energy.multipliers.supergate", text("energy.multipliers.supergate", "Supergate multiplier"), text("energy.multipliers.supergate.tip", "How many times more a wormhole to or from a supergate costs"), 0, false, SGConfig::supergateEnergyMultiplier);

        add.section(text("section.bridges", "Other mods' energy"));
        // aboveMin is true here, so an FE rate must be strictly positive; "0" is refused with
        // "must be above 0".
        add.decimal("energy.bridge_rates.fe_in_per_ge", text("energy.bridge_rates.fe_in_per_ge", "FE per gate energy in"), text("energy.bridge_rates.fe_in_per_ge.tip", "How many FE buy one gate energy, from cables and other mods' chargers"), 0, true, SGConfig::fePerGeIn);
        add.decimal("energy.bridge_rates.fe_out_per_ge", text("energy.bridge_rates.fe_out_per_ge", "FE per gate energy out"), text("energy.bridge_rates.fe_out_per_ge.tip", "How many FE one gate energy gives, from an energy converter or a battery other mods draw on"), 0, true, SGConfig::fePerGeOut);
        add.decimal("energy.converter_rate", text("energy.converter_rate", "Converter rate"), text("energy.converter_rate.tip", "The most gate energy an energy converter turns into FE each tick"), 0, false, SGConfig::converterRate);

        add.section(text("section.zpm", "ZPMs"));
        add.whole("zpm.capacity", text("zpm.capacity", "ZPM capacity"), text("zpm.capacity.tip", "How much gate energy a full ZPM holds"), 1, Long.MAX_VALUE, config -> config.options().zpm().capacity());
        add.whole("zpm.search_range", text("zpm.search_range", "ZPM reach"), text("zpm.search_range.tip", "How far from a gate or a city shield the ZPMs it draws on can be, in blocks along each axis"), 1, 16, config -> config.options().zpm().searchRange());
        // The one decimal with a bound of its own, so a value past 1000 gets "must be from 0 to
        // 1000".
        add.decimal("zpm.tainted_explosion", text("zpm.tainted_explosion", "Tainted ZPM explosion"), text("zpm.tainted_explosion.tip", "How big the explosion is when energy is drawn from a tainted ZPM in a console, cart or hub"), 0, false, 1_000, config -> config.options().zpm().taintedExplosion());
        add.whole("zpm.chest_chance", text("zpm.chest_chance", "ZPM chest chance"), text("zpm.chest_chance.tip", "The chance, in percent, that a generated gate has a chest beside it holding a ZPM"), 0, 100, config -> config.options().zpm().chestChance());
        add.whole("zpm.tainted_chance", text("zpm.tainted_chance", "Tainted ZPM chance"), text("zpm.tainted_chance.tip", "The chance, in percent, that a ZPM found in such a chest is tainted"), 0, 100, config -> config.options().zpm().taintedChance());

        add.page(Page.SHIELDS, text("section.gate_shields", "Gate shields"));
        add.decimal("shields.gate_energy_per_tick", text("shields.gate_energy_per_tick", "Shield energy per tick"), text("shields.gate_energy_per_tick.tip", "How much energy a gate's shield takes each tick while it is raised. It can be a fraction"), 0, false, config -> config.options().shields().gateEnergyPerTick());
        add.whole("shields.console_range", text("shields.console_range", "Console reach"), text("shields.console_range.tip", "How far from a shield console, in blocks, the gate it works can be"), 1, 256, config -> config.options().shields().consoleRange());
        add.section(text("section.city_shields", "City shields"));
        add.decimal("shields.city_energy_per_million_blocks", text("shields.city_energy_per_million_blocks", "Energy per million blocks"), text("shields.city_energy_per_million_blocks.tip", "How much energy a city shield takes each tick for each million blocks it holds"), 0, false, config -> config.options().shields().cityEnergyPerMillionBlocks());
        add.whole("shields.city_max_radius", text("shields.city_max_radius", "Largest radius"), text("shields.city_max_radius.tip", "The most blocks a city shield reaches from its generator, each way"), ShieldSettings.CITY_MIN_RADIUS, ShieldSettings.CITY_LIMIT, config -> config.options().shields().cityMaxRadius());
        add.whole("shields.city_power_reach", text("shields.city_power_reach", "Power reach"), text("shields.city_power_reach.tip", "How far from a city shield generator, in blocks along each axis, the power units it draws from can be"), 1, 16, config -> config.options().shields().cityPowerReach());
        add.bool("shields.city_keeps_chunks_loaded", text("shields.city_keeps_chunks_loaded", "Keeps chunks loaded"), text("shields.city_keeps_chunks_loaded.tip", "Whether a raised city shield keeps every chunk under it loaded"), config -> config.options().shields().cityKeepsChunksLoaded());

        add.page(Page.MALP, text("section.malp", "MALPs and batteries"));
        add.whole("malp.battery_capacity", text("malp.battery_capacity", "Battery capacity"), text("malp.battery_capacity.tip", "The most gate energy a battery holds"), 1, Long.MAX_VALUE, config -> config.malp().batteryCapacity());
        add.decimal("malp.power_unit_charge_rate", text("malp.power_unit_charge_rate", "Power unit charge rate"), text("malp.power_unit_charge_rate.tip", "How much gate energy a power unit puts into the battery in its slot each tick"), 0, false, config -> config.malp().powerUnitChargeRate());
        add.decimal("malp.charger_charge_rate", text("malp.charger_charge_rate", "Charger rate"), text("malp.charger_charge_rate.tip", "How much gate energy a battery charger puts into its battery each tick"), 0, false, config -> config.malp().chargerChargeRate());
        add.decimal("malp.idle_drain", text("malp.idle_drain", "Energy while watched"), text("malp.idle_drain.tip", "How much gate energy a MALP uses each tick while someone watches its feed"), 0, false, config -> config.malp().idleDrain());
        add.decimal("malp.drive_drain", text("malp.drive_drain", "Energy per block driven"), text("malp.drive_drain.tip", "How much gate energy a MALP uses for each block it drives"), 0, false, config -> config.malp().driveDrain());
        add.whole("malp.signal_range", text("malp.signal_range", "Signal range"), text("malp.signal_range.tip", "How far, in blocks, a console or tablet reaches a MALP directly, and reaches a gate to relay through"), 1, 4_096, config -> config.malp().signalRange());
        add.whole("malp.linger_ticks", text("malp.linger_ticks", "Chunk stays loaded"), text("malp.linger_ticks.tip", "How long a MALP's chunks stay loaded after its driver leaves it, in ticks"), 0, 72_000, config -> config.malp().lingerTicks());
        add.section(text("section.consoles", "Consoles and tablets"));
        add.bool("malp.console_damage_interrupts", text("malp.console_damage_interrupts", "Damage interrupts"), text("malp.console_damage_interrupts.tip", "Whether a player at a MALP console who takes damage is taken off it"), config -> config.malp().consoleDamageInterrupts());
        add.whole("malp.console_spectators", text("malp.console_spectators", "Spectators"), text("malp.console_spectators.tip", "How many of the players near a console, nearest first, see the feed on its monitor, whether or not anyone is at it. Each costs the server a stream of the world around the MALP. 0 shows it to none"), 0, 64, config -> config.malp().consoleSpectators());
        add.whole("malp.spectator_range", text("malp.spectator_range", "Spectator range"), text("malp.spectator_range.tip", "How near a console, in blocks, a player must be to see the feed on its monitor"), 1, 64, config -> config.malp().spectatorRange());
        add.decimal("malp.tablet_drain", text("malp.tablet_drain", "Tablet energy per tick"), text("malp.tablet_drain.tip", "How much gate energy a MALP tablet uses from its own battery each tick while it shows a live feed"), 0, false, config -> config.malp().tabletDrain());

        add.page(Page.JUMPER, text("section.jumper_generator", "Shield and cloak"));
        // min 1 without aboveMin, so a capacity of exactly 1 is allowed and 0.5 is refused.
        add.decimal("jumper.generator_capacity", text("jumper.generator_capacity", "Generator capacity"), text("jumper.generator_capacity.tip", "The most gate energy a puddle jumper's cloak generator holds"), 1, false, config -> config.options().jumper().generatorCapacity());
        add.decimal("jumper.recharge_rate", text("jumper.recharge_rate", "Recharge per tick"), text("jumper.recharge_rate.tip", "How much gate energy the generator gains each tick while the drive is on and neither the shield nor the cloak runs"), 0, false, config -> config.options().jumper().rechargeRate());
        add.decimal("jumper.shield_drain", text("jumper.shield_drain", "Shield energy per tick"), text("jumper.shield_drain.tip", "How much gate energy the shield uses each tick while it is up"), 0, false, config -> config.options().jumper().shieldDrain());
        add.decimal("jumper.cloak_drain", text("jumper.cloak_drain", "Cloak energy per tick"), text("jumper.cloak_drain.tip", "How much gate energy the cloak uses each tick while it is on"), 0, false, config -> config.options().jumper().cloakDrain());
        add.decimal("jumper.hit_cost", text("jumper.hit_cost", "Energy per damage"), text("jumper.hit_cost.tip", "How much gate energy the shield spends on each point of damage it stops"), 0, false, config -> config.options().jumper().hitCost());
        add.whole("jumper.knockdown_ticks", text("jumper.knockdown_ticks", "Knocked down for"), text("jumper.knockdown_ticks.tip", "How long the shield stays down once its energy runs out, in ticks"), 0, 72_000, config -> config.options().jumper().knockdownTicks());
        add.decimal("jumper.crash_speed", text("jumper.crash_speed", "Safe crash speed"), text("jumper.crash_speed.tip", "How fast a jumper may meet a block, in blocks a tick, before it is hurt"), 0, false, config -> config.options().jumper().crashSpeed());
        add.decimal("jumper.crash_damage", text("jumper.crash_damage", "Crash damage"), text("jumper.crash_damage.tip", "How much damage a jumper takes meeting a block, for each block a tick it goes faster than the safe speed"), 0, false, config -> config.options().jumper().crashDamage());
        add.whole("jumper.drone_refill_ticks", text("jumper.drone_refill_ticks", "Drone rebuild time"), text("jumper.drone_refill_ticks.tip", "How long a jumper takes to build each drone it has launched again, in ticks; 0 never does"), 0, 72_000, config -> config.options().jumper().droneRefillTicks());

        add.page(Page.WORLDGEN, text("section.naquadah_ore", "Naquadah ore"));
        add.bool("worldgen.naquadah_ore.enable_naquadah_ore", text("worldgen.naquadah_ore.enable_naquadah_ore", "Naquadah ore"), text("worldgen.naquadah_ore.enable_naquadah_ore.tip", "Whether naquadah ore generates at all. /sgcraft ore worlds sets the worlds it generates in"), config -> config.naquadahOre().enableNaquadahOre());
        add.bool("worldgen.naquadah_ore.add_ores_to_existing_worlds", text("worldgen.naquadah_ore.add_ores_to_existing_worlds", "Add to existing chunks"), text("worldgen.naquadah_ore.add_ores_to_existing_worlds.tip", "Whether chunks made without naquadah ore, such as before SGCraft was added, get it when they load"), config -> config.naquadahOre().addOresToExistingWorlds());
        // The upper bound is Integer.MAX_VALUE, so an out-of-range value gets the "at least 0"
        // message, not "from 0 to".
        add.whole("worldgen.naquadah_ore.gen_under_lava_odds", text("worldgen.naquadah_ore.gen_under_lava_odds", "Under lava odds"), text("worldgen.naquadah_ore.gen_under_lava_odds.tip", "One chunk in this many gets clusters under lava. 0 gives none"), 0, Integer.MAX_VALUE, config -> NaquadahOreSettings.Count.GEN_UNDER_LAVA_ODDS.get(config.naquadahOre()));
        add.whole("worldgen.naquadah_ore.max_nodes_under_lava", text("worldgen.naquadah_ore.max_nodes_under_lava", "Under lava columns"), text("worldgen.naquadah_ore.max_nodes_under_lava.tip", "The most columns of a chunk searched for lava. Each gives a cluster wherever lava lies on a solid block"), 0, Integer.MAX_VALUE, config -> NaquadahOreSettings.Count.MAX_NODES_UNDER_LAVA.get(config.naquadahOre()));
        add.whole("worldgen.naquadah_ore.gen_isolated_odds", text("worldgen.naquadah_ore.gen_isolated_odds", "Isolated odds"), text("worldgen.naquadah_ore.gen_isolated_odds.tip", "One chunk in this many gets nodes away from lava. 0 gives none"), 0, Integer.MAX_VALUE, config -> NaquadahOreSettings.Count.GEN_ISOLATED_ODDS.get(config.naquadahOre()));
        add.whole("worldgen.naquadah_ore.max_isolated_nodes", text("worldgen.naquadah_ore.max_isolated_nodes", "Isolated nodes"), text("worldgen.naquadah_ore.max_isolated_nodes.tip", "The most nodes away from lava such a chunk gets"), 0, Integer.MAX_VALUE, config -> NaquadahOreSettings.Count.MAX_ISOLATED_NODES.get(config.naquadahOre()));

        add.section(text("section.villages", "Villages"));
        // Only the village settings that follow, to the end of the list, wait for a restart.
        add.restart();
        add.whole("worldgen.village_gates.weight", text("worldgen.village_gates.weight", "Gate plaza weight"), text("worldgen.village_gates.weight.tip", "How often villages build a gate plaza, against the other pieces they can build. 0 builds none"), 0, 150, config -> config.villageGates().weight());
        add.bool("worldgen.village_gates.tokra", text("worldgen.village_gates.tokra", "Tok'ra at village gates"), text("worldgen.village_gates.tokra.tip", "Whether a Tok'ra stands in front of a village's gate once it is built"), config -> config.villageGates().tokra());

        // Copied so the Builder's own mutable list does not escape.
        return List.copyOf(add.settings);
    }

    /** Accumulates the menu's entries while keeping the code of the menu itself readable. */
    private static final class Builder {
        /**
         * Filled in call order, which is the order all() gives.
         */
        private final List<Setting> settings = new ArrayList<>();
        /**
         * The page, section, live flag and holder below are copied into each Setting when it is
         * added.
         */
        private Page page = Page.GATES;
        /**
         * Empty until the first page or section call; build starts with a page call, so no setting
         * ends up with it.
         */
        private Component section = Component.empty();
        /**
         * True by default; only restart() lowers it, and the next section or page raises it again.
         */
        private boolean live = true;
        /**
         * Null means the setting is written as a plain field. It is set by wholeObject and cleared
         * by each section or page.
         */
        private @Nullable Function<SGConfig, JsonElement> holder;

        void page(final Page page, final Component section) {
            this.page = page;
            // A new page starts with a new section.
            this.section(section);
        }

        /**
         * Resetting live and holder here keeps a restart or holder from leaking past the end of
         * its section.
         */
        void section(final Component section) {
            this.section = section;
            this.live = true;
            this.holder = null;
        }

        /** Marks the rest of the section as taking hold only when the server next starts. */
        void restart() { this.live = false; }

        /** Settings from now to the section's end are one object, saved and reset whole. */
        void wholeObject(final Function<SGConfig, JsonElement> holder) { this.holder = holder; }

        /**
         * The zero bounds are placeholders, since outside returns early for BOOL.
         */
        void bool(final String key, final Component label, final Component tip, final Function<SGConfig, ?> get) {
            this.add(key, label, tip, Type.BOOL, 0, false, 0, get);
        }

        /**
         * The long bounds are widened to double, so Long.MAX_VALUE becomes 2^63 as a double. That
         * is still at or past Integer.MAX_VALUE, which gives the "at least" message.
         */
        void whole(final String key, final Component label, final Component tip, final long min, final long max, final Function<SGConfig, ?> get) {
            this.add(key, label, tip, Type.WHOLE, min, false, max, get);
        }

        void decimal(final String key, final Component label, final Component tip, final double min, final boolean aboveMin, final Function<SGConfig, ?> get) {
            // Long.MAX_VALUE stands for no upper bound here, so the range message is "above" or
            // "at least", never "from ... to".
            this.add(key, label, tip, Type.DECIMAL, min, aboveMin, Long.MAX_VALUE, get);
        }

        /** A decimal with an upper bound of its own. */
        void decimal(final String key, final Component label, final Component tip, final double min, final boolean aboveMin, final double max, final Function<SGConfig, ?> get) {
            this.add(key, label, tip, Type.DECIMAL, min, aboveMin, max, get);
        }

        private void add(final String key, final Component label, final Component tip, final Type type, final double min, final boolean aboveMin, final double max, final Function<SGConfig, ?> get) {
            // get::apply adapts a Function<SGConfig, ?> to the Function<SGConfig, Object> the
            // record holds. The page, section, live flag and holder are those in force at this
            // moment.
            this.settings.add(new Setting(key, this.page, this.section, label, tip, type, min, aboveMin, max, this.live, this.holder, get::apply));
        }
    }
}
