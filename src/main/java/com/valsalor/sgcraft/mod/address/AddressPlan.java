package com.valsalor.sgcraft.mod.address;

import com.valsalor.sgcraft.api.address.Symbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The groups, the group of every world and the symbol of every world that follow from the settings
 * and the symbols already recorded, with the problems found on the way.
 *
 * <p>A world whose group doesn't exist or is left out is in the default group. The default group
 * always exists, and its symbol is {@link Symbol#GIZA} unless the settings give it another.
 */
public record AddressPlan(List<Group> groups,
                          Map<ResourceKey<Level>, String> worldGroups,
                          Map<ResourceKey<Level>, Symbol> worldSymbols,
                          List<Problem> problems) {

    /** One group as the server sees it. */
    public record Group(String name, Symbol symbol, boolean automatic) {
        /** Whether this is the default group. */
        public boolean isDefault() {
            return name.equals("default");
        }
    }

    /**
     * One problem with the settings, as a translation key, an English fallback and its arguments.
     */
    public record Problem(boolean error, String key, String fallback, List<String> args) {

        /** In English. */
        public String english() {
            return String.format(fallback, args.toArray());
        }

        /** As a translatable component. */
        public Component text() {
            return Component.translatableWithFallback(key, fallback, args.toArray());
        }
    }

    /**
     * The group and world symbols already handed out, and the groups the worlds were in.
     */
    public record Recorded(Map<String, Symbol> groupSymbols,
                           Map<ResourceKey<Level>, Symbol> worldSymbols,
                           Map<ResourceKey<Level>, String> worldGroups) {

        public static final Recorded NONE = new Recorded(Map.of(), Map.of(), Map.of());
    }

    public AddressPlan {
        // Copies keep the plan unchanged by later edits to the maps and lists passed in; the
        // linked maps keep their order.
        groups = List.copyOf(groups);
        worldGroups = Collections.unmodifiableMap(new LinkedHashMap<>(worldGroups));
        worldSymbols = Collections.unmodifiableMap(new LinkedHashMap<>(worldSymbols));
        problems = List.copyOf(problems);
    }

    /**
     * Resolves the plan. {@code worlds} is the loaded dimensions; only they are given new symbols.
     */
    public static AddressPlan of(AddressSettings settings, Recorded recorded,
                                 List<ResourceKey<Level>> worlds) {
        List<Problem> problems = new ArrayList<>();
        Map<String, Group> groups = groups(settings, recorded, problems);
        // The loaded worlds and the ones already recorded.
        Set<ResourceKey<Level>> all = new LinkedHashSet<>(worlds);
        // Worlds that are recorded but not loaded keep their group and symbol, so their symbol is
        // not handed to a loaded world.
        all.addAll(recorded.worldSymbols().keySet());

        Map<ResourceKey<Level>, String> worldGroups = new LinkedHashMap<>();
        for (ResourceKey<Level> world : all) {
            String named = settings.groupOf(world);
            if (groups.containsKey(named)) {
                worldGroups.put(world, named);
            } else {
                worldGroups.put(world, "default");
                // Only loaded worlds are reported, and not when the group already has an error of its own.
                if (worlds.contains(world) && !leftOut(named, problems)) {
                    problems.add(problem(true, "unknown_group", "World %s is set to group %s,"
                        + " which doesn't exist, so it is in the default group", world.identifier().toString(), named));
                }
            }
        }

        Map<String, Set<Symbol>> taken = new HashMap<>();
        Map<ResourceKey<Level>, Symbol> worldSymbols = new LinkedHashMap<>();
        // Recorded symbols are claimed first, in order, before any new symbol is handed out, so a
        // new world never takes a symbol an existing world still holds.
        for (ResourceKey<Level> world : all) {
            Symbol had = recorded.worldSymbols().get(world);
            String group = worldGroups.get(world);
            // A world keeps its recorded symbol while it stays in the same group and no other world has claimed it.
            if (had != null && group.equals(recorded.worldGroups().getOrDefault(world, "default"))
                && taken.computeIfAbsent(group, g -> new HashSet<>()).add(had)) {
                worldSymbols.put(world, had);
            }
        }
        // The remaining loaded worlds get their recorded symbol if still free, otherwise the first free one.
        for (ResourceKey<Level> world : worlds) {
            if (worldSymbols.containsKey(world)) continue;
            String group = worldGroups.get(world);
            Set<Symbol> used = taken.computeIfAbsent(group, g -> new HashSet<>());
            Optional<Symbol> symbol = Optional.ofNullable(recorded.worldSymbols().get(world))
                .filter(s -> !used.contains(s))
                .or(() -> firstFree(used));
            if (symbol.isPresent()) {
                used.add(symbol.get());
                worldSymbols.put(world, symbol.get());
            } else {
                // A missing symbol is a warning, not an error, so it does not count as a group
                // error in leftOut.
                problems.add(problem(false, "group_full", "World %s has no symbol because group %s"
                    + " already has %s worlds. Addresses of 8 or 9 symbols can't reach it",
                    world.identifier().toString(), group, String.valueOf(Symbol.COUNT)));
            }
        }
        return new AddressPlan(List.copyOf(groups.values()), worldGroups, worldSymbols, problems);
    }

    private static Map<String, Group> groups(AddressSettings settings, Recorded recorded, List<Problem> problems) {
        Map<String, Group> groups = new LinkedHashMap<>();
        Map<Symbol, String> owners = new HashMap<>();
        Optional<String> own = Optional.ofNullable(settings.groups().get("default"))
            .flatMap(AddressSettings.GroupSettings::symbol);
        // An empty symbol on the default group falls back to @.
        if (own.isPresent() && own.get().isEmpty()) {
            problems.add(problem(false, "default_cleared",
                "The default group's symbol is empty in the settings, so it uses @"));
        }
        // A default symbol that is empty or not a single symbol falls back to @, but only the
        // empty case is reported.
        Symbol defaultSymbol = own.flatMap(AddressPlan::symbol).orElse(Symbol.GIZA);
        groups.put("default", new Group("default", defaultSymbol, false));
        owners.put(defaultSymbol, "default");

        // Groups with a symbol of their own are placed before the ones whose symbol is chosen.
        List<String> automatic = new ArrayList<>();
        for (Map.Entry<String, AddressSettings.GroupSettings> entry : settings.groups().entrySet()) {
            String name = entry.getKey();
            if (name.equals("default")) continue;
            Optional<Symbol> symbol = entry.getValue().symbol().flatMap(AddressPlan::symbol);
            if (symbol.isEmpty()) {
                automatic.add(name);
                continue;
            }
            // The default group is already in the map, so 39 groups means the default and 38
            // others.
            if (groups.size() >= Symbol.COUNT) { tooMany(name, problems); continue; }
            // The default group took its symbol first, so no other group can claim it.
            if (owners.containsKey(symbol.get())) {
                problems.add(problem(true, "symbol_taken", "Group %s can't have the symbol %s because group %s"
                    + " has it. Its worlds are in the default group until you give it another symbol",
                    name, symbol.get().toString(), owners.get(symbol.get())));
                continue;
            }
            groups.put(name, new Group(name, symbol.get(), false));
            owners.put(symbol.get(), name);
        }
        Set<Symbol> reserved = new HashSet<>();
        automatic.forEach(name -> Optional.ofNullable(recorded.groupSymbols().get(name)).ifPresent(reserved::add));
        for (String name : automatic) {
            // A group with no symbol of its own keeps its recorded one when nobody else has it;
            // otherwise it gets the lowest one that is free and not recorded for another such group.
            Set<Symbol> unavailable = new HashSet<>(owners.keySet());
            unavailable.addAll(reserved);
            Optional<Symbol> symbol = Optional.ofNullable(recorded.groupSymbols().get(name))
                .filter(s -> !owners.containsKey(s))
                .or(() -> firstFree(unavailable));
            // With 39 groups every symbol is used, so both checks fail together; each is reported
            // as too many groups.
            if (groups.size() >= Symbol.COUNT || symbol.isEmpty()) {
                tooMany(name, problems);
                continue;
            }
            groups.put(name, new Group(name, symbol.get(), true));
            owners.put(symbol.get(), name);
        }
        return groups;
    }

    private static void tooMany(String name, List<Problem> problems) {
        problems.add(problem(true, "too_many_groups", "Group %s is left out because a server can have only"
            + " %s groups. Its worlds are in the default group",
            name, String.valueOf(Symbol.COUNT)));
    }

    /** Whether an error has already been reported for this group. */
    private static boolean leftOut(String name, List<Problem> problems) {
        // Errors whose first argument is the group name count; this relies on symbol_taken and
        // too_many_groups giving the group name first.
        return problems.stream().anyMatch(p -> p.error()
            && !p.args().isEmpty() && p.args().getFirst().equals(name));
    }

    private static Optional<Symbol> symbol(String text) {
        return text.length() == 1 ? Symbol.of(text.charAt(0)) : Optional.empty();
    }

    private static Optional<Symbol> firstFree(Set<Symbol> used) {
        // Symbols are tried from index 0 up to 38, so the lowest free index is chosen.
        for (int i = 0; i < Symbol.COUNT; i++) {
            Symbol symbol = new Symbol(i);
            if (!used.contains(symbol)) return Optional.of(symbol);
        }
        return Optional.empty();
    }

    private static Problem problem(boolean error, String key, String fallback, String... args) {
        return new Problem(error, "message.sgcraft.addresses." + key, fallback, List.of(args));
    }

    public Optional<Group> group(String name) {
        return groups.stream().filter(g -> g.name().equals(name)).findFirst();
    }

    public Group defaultGroup() {
        // The default group is always put in first, so the first group is always it.
        return groups.getFirst();
    }

    /** The world's group, or the default group for a world not in the plan. */
    public String groupOf(ResourceKey<Level> world) {
        return worldGroups.getOrDefault(world, "default");
    }

    /** The world's own symbol, empty for a world that has none. */
    public Optional<Symbol> symbolOf(ResourceKey<Level> world) {
        return Optional.ofNullable(worldSymbols.get(world));
    }

    /** The worlds assigned to a group. Empty for a group nothing is in, or that doesn't exist. */
    public List<ResourceKey<Level>> worldsIn(String group) {
        return worldGroups.entrySet().stream()
            .filter(e -> e.getValue().equals(group))
            .map(Map.Entry::getKey).toList();
    }

    public Recorded recorded() {
        // Feeding this back as the recorded symbols keeps every group and world on the symbol it
        // has now when the plan is resolved again.
        Map<String, Symbol> groupSymbols = new LinkedHashMap<>();
        groups.forEach(g -> groupSymbols.put(g.name(), g.symbol()));
        Map<ResourceKey<Level>, String> groups = new LinkedHashMap<>();
        // Only worlds with a symbol are recorded, with the group they are in now.
        worldSymbols.keySet().forEach(world -> groups.put(world, groupOf(world)));
        return new Recorded(groupSymbols, worldSymbols, groups);
    }
}
