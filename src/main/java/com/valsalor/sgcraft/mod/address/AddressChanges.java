package com.valsalor.sgcraft.mod.address;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.gate.GateStore;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Edits to the address settings, and what each one will do when the server next starts.
 *
 * <p>The settings file is edited in a copy first, and a change is refused there rather than saved if
 * it would leave the settings with a problem they didn't already have.
 */
public final class AddressChanges {

    private AddressChanges() {
    }

    /** One edit. Group names and symbol characters travel as text. */
    public enum Kind {
        CELL_CHUNKS, POINT_OF_ORIGIN, CLEAR_ORIGIN, CLEAR_CELL, CLEAR_WORLD,
        WORLD_GROUP, CREATE_GROUP, REMOVE_GROUP, GROUP_SYMBOL, SECRET_LAYOUT
    }

    /** {@code world} is empty for a change to the defaults; {@code value} is empty for "clear". */
    public record Change(Kind kind, Optional<Identifier> world, String group, String value) { }

    /**
     * What came of an edit: refused, or previewed and, when asked, saved.
     */
    public record Outcome(boolean saved, Optional<Component> refusal,
                          List<Component> lines, List<Component> warnings) {

        static Outcome refused(Component refusal) {
            return new Outcome(false, Optional.of(refusal), List.of(), List.of());
        }
    }

    /**
     * Previews, and optionally saves, one edit: {@link #batch} with a single change.
     */
    public static Outcome run(MinecraftServer server, Change change, boolean save) {
        // The batch index is dropped; a single change is either refused whole or not at all.
        return batch(server, List.of(change), save).outcome();
    }

    /** The outcome of a batch, with the index of the refused change, or -1 when none was refused. */
    public record Batch(int refused, Outcome outcome) { }

    /**
     * Previews, and optionally saves, an ordered list of edits as one transaction: one write, and
     * one line per world whose addresses change, with a warning for worlds that have gates.
     *
     * <p>An edit is checked against the settings the edits before it left, and is refused, with
     * nothing saved, when it cannot be applied or when it adds a problem the settings didn't have
     * before it.
     */
    public static Batch batch(MinecraftServer server, List<Change> changes, boolean save) {
        SGAddressing addressing = SGServer.require().addressing();
        // The gate store is created when missing, so a server with no gates yet still gets a
        // preview.
        GateStore store = server.getDataStorage().computeIfAbsent(GateStore.TYPE);
        AddressPlan.Recorded recorded = SGAddressing.recorded(store);
        List<ResourceKey<Level>> worlds = new ArrayList<>();
        server.getAllLevels().forEach(level -> worlds.add(level.dimension()));
        AddressSettings saved = SGConfig.load().addresses();
        // The plan of the saved settings is kept apart from the running one, so each world's
        // address can be compared from where the file stands to where the batch leaves it.
        AddressPlan first = AddressPlan.of(saved, recorded, worlds);
        // The edits are assembled as the batch goes, so each one is checked against the settings
        // the earlier ones left.
        java.util.function.Consumer<JsonObject> edits = j -> { };
        // Nothing is written while checking: each step previews the settings file with every
        // accepted edit so far plus this one.
        AddressSettings pending = saved;
        AddressPlan before = first;
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            Optional<Component> refuse = refusal(change, pending, before);
            if (refuse.isPresent()) return new Batch(i, Outcome.refused(refuse.get()));
            java.util.function.Consumer<JsonObject> with = edits.andThen(j -> edit(j, change));
            AddressSettings next = SGConfig.previewEdit(with).addresses();
            AddressPlan after = AddressPlan.of(next, recorded, worlds);
            for (AddressPlan.Problem problem : after.problems()) {
                // Only problems the settings didn't already have refuse a change, so a file that
                // already has problems can still be edited without clearing them first.
                if (!before.problems().contains(problem)) {
                    return new Batch(i, Outcome.refused(problem.text()));
                }
            }
            // The accumulated edit, settings and plan only advance once a change passes, so a
            // refusal leaves them as the last accepted change made them.
            edits = with;
            pending = next;
            before = after;
        }
        List<Component> lines = new ArrayList<>();
        List<Component> warnings = new ArrayList<>();
        for (ResourceKey<Level> world : worlds) {
            WorldAddress was = WorldAddress.of(saved.layoutOf(world), first, world);
            WorldAddress will = WorldAddress.of(pending.layoutOf(world), before, world);
            // Worlds whose addresses are the same before and after the batch get no line, even
            // when individual edits in the batch changed them and changed them back.
            if (was.equals(will)) continue;
            WorldAddress now = addressing.worldAddress(world);
            String id = world.identifier().toString();
            // The edit may only return the world to what the running server already uses, in which
            // case nothing changes at restart and no gate warning is needed.
            if (will.equals(now)) {
                lines.add(whole("keeps", "%s keeps the addresses it has now", id));
                continue;
            }
            lines.add(whole("next", "%s will have %s when the server next starts", id, will.describe()));
            long gates = store.gateCount(world);
            if (gates > 0) {
                // The warning differs by whether every address changes or only the 8- and 9-symbol
                // ones, which depend on the world's own symbol.
                warnings.add(warning(id, gates, now.changesEveryAddress(will)));
                if (save) {
                    // The log line is written only when saving, so previews leave no trace in the
                    // log.
                    SGCraft.LOG.warn("Gate addresses in {} ({} gates) change when the server next starts: {}",
                                     id, gates, now.changesTo(will));
                }
            }
        }
        // Group lines follow the world lines, one per group change, in the order of the batch.
        changes.forEach(c -> groupLines(c, lines));
        // One write for the whole batch.
        if (save && !changes.isEmpty() && !SGConfig.edit(edits)) {
            // The index is -1 because no single change was refused; the write itself failed.
            return new Batch(-1, Outcome.refused(whole("not_saved",
                "The settings file couldn't be written. The server log says why")));
        }
        return new Batch(-1, new Outcome(save, Optional.empty(), lines, warnings));
    }

    /** The whole batch as one settings edit. */
    public static java.util.function.Consumer<JsonObject> edits(List<Change> changes) {
        // Edits are applied in list order, so a later change to the same setting wins.
        return j -> changes.forEach(c -> edit(j, c));
    }

    private static Component warning(String world, long gates, boolean every) {
        MutableComponent text = every
            ? whole("warning", "Warning: after a restart, every gate in %s (%s gates) gets a new address."
                + " Address books and saved addresses will stop reaching them."
                + " Change it back before the server restarts to keep the old addresses", world, gates)
            : whole("warning_naming", "Warning: after a restart, the gates in %s (%s gates) get new"
                + " addresses of 8 and 9 symbols. Address books keep those, so they will stop reaching these gates."
                + " Change it back before the server restarts to keep the old addresses", world, gates);
        return text.withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
    }

    private static void groupLines(Change change, List<Component> lines) {
        switch (change.kind()) {
            case CREATE_GROUP -> lines.add(change.value().isEmpty()
                ? whole("group_created", "Group %s will exist when the server next starts, with a symbol SGCraft chooses",
                    change.group())
                : whole("group_created_symbol", "Group %s will exist when the server next starts, with the symbol %s",
                    change.group(), change.value()));
            case REMOVE_GROUP -> lines.add(whole("group_removed",
                "Group %s will be gone when the server next starts. Its worlds go to the default group",
                change.group()));
            case GROUP_SYMBOL -> lines.add(change.value().isEmpty()
                ? whole("group_symbol_auto",
                    "Group %s will have a symbol SGCraft chooses when the server next starts", change.group())
                : whole("group_symbol",
                    "Group %s will have the symbol %s when the server next starts", change.group(), change.value()));
            default -> { }
        }
    }

    /**
     * Why an edit cannot be applied to the settings it would apply to, or empty if it can.
     */
    private static Optional<Component> refusal(Change change, AddressSettings pending, AddressPlan plan) {
        String group = change.group();
        // The default group counts as existing even when the settings have no entry for it.
        boolean exists = group.equals("default") || pending.groups().containsKey(group);
        return switch (change.kind()) {
            case CELL_CHUNKS -> cellChunks(change.value()).isPresent() ? Optional.empty()
                : Optional.of(whole("bad_cell_chunks", "A cell is 1 to %s chunks across", AddressLayout.MAX_CELL_CHUNKS));
            case CREATE_GROUP -> {
                if (!AddressSettings.isGroupName(group)) {
                    yield Optional.of(whole("bad_group_name", "A group's name is 1 to %s lowercase letters,"
                        + " digits and underscores", AddressSettings.MAX_GROUP_NAME));
                }
                if (exists) yield Optional.of(whole("group_exists", "There is already a group named %s", group));
                // 39 is the number of symbols firstFree can hand out, so a group beyond that could
                // never get one.
                if (plan.groups().size() >= Symbol.COUNT) {
                    yield Optional.of(whole("group_limit", "A server can have only %s groups, and this one has them all",
                        Symbol.COUNT));
                }
                // An empty symbol passes here; SGCraft chooses one when the plan is next built.
                yield symbolTaken(change.value(), group, plan);
            }
            case REMOVE_GROUP -> group.equals("default")
                ? Optional.of(whole("default_stays", "The default group can't be removed"))
                : exists ? Optional.empty() : Optional.of(noGroup(group));
            case WORLD_GROUP -> {
                if (!exists) yield Optional.of(noGroup(group));
                List<ResourceKey<Level>> members = plan.worldsIn(group);
                // A world already in the group doesn't count against the limit, so moving it there
                // again is allowed when the group is full.
                boolean member = change.world().isPresent()
                    && members.stream().anyMatch(w -> w.identifier().equals(change.world().get()));
                if (!member && members.size() >= Symbol.COUNT) {
                    yield Optional.of(whole("group_at_limit", "Group %s already has %s worlds,"
                        + " the most a group can have",
                        group, Symbol.COUNT));
                }
                yield Optional.empty();
            }
            case GROUP_SYMBOL -> {
                if (!exists) yield Optional.of(noGroup(group));
                // Clearing the default group's symbol is refused here; the plan would fall back to
                // @ and report it.
                if (group.equals("default") && change.value().isEmpty()) {
                    yield Optional.of(whole("default_needs_symbol",
                        "The default group always has a symbol. Give it one; @ is its usual symbol"));
                }
                yield symbolTaken(change.value(), group, plan);
            }
            case SECRET_LAYOUT -> change.value().equals("true") || change.value().equals("false")
                ? Optional.empty() : Optional.of(whole("bad_secret_layout", "The secret layout is true or false"));
            // Point of origin and the clearing kinds are not checked here; a bad value shows up as
            // a new problem in the previewed plan.
            default -> Optional.empty();
        };
    }

    /** The cell size, when the value is a whole number in range. */
    private static Optional<Integer> cellChunks(String value) {
        try {
            int chunks = Integer.parseInt(value);
            // For example, "0" and "257" are refused, "256" is accepted.
            return chunks >= 1 && chunks <= AddressLayout.MAX_CELL_CHUNKS ? Optional.of(chunks) : Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    private static Optional<Component> symbolTaken(String value, String group, AddressPlan plan) {
        if (value.isEmpty()) return Optional.empty();
        // A group's own current symbol is not counted as taken, so setting a group's symbol to the
        // one it has passes.
        return plan.groups().stream()
            .filter(g -> !g.name().equals(group) && String.valueOf(g.symbol().character()).equals(value))
            .findFirst()
            .map(g -> whole("symbol_in_use", "Group %s already has the symbol %s", g.name(), value));
    }

    private static Component noGroup(String group) {
        return whole("no_group", "There is no group named %s", group);
    }

    /** A translatable line with its English fallback. */
    private static MutableComponent whole(String key, String fallback, Object... args) {
        return Component.translatableWithFallback("message.sgcraft.addresses." + key, fallback, args);
    }

    /**
     * Applies one change to the settings JSON, then drops the world and group sections left empty.
     */
    public static void edit(JsonObject root, Change change) {
        JsonObject addresses = section(root, "addresses");
        // Reading the world section creates it, so every world change leaves an entry that prune
        // removes again if nothing was put in it.
        Optional<JsonObject> world = change.world().map(id -> section(section(addresses, "worlds"), id.toString()));
        switch (change.kind()) {
            // The value is parsed without a check; refusal has already checked CELL_CHUNKS
            // changes, and a non-number here throws.
            case CELL_CHUNKS -> world.orElse(addresses).addProperty("cell_chunks", Integer.parseInt(change.value()));
            case POINT_OF_ORIGIN -> world.orElse(addresses).addProperty("point_of_origin", change.value());
            // Clearing kinds do nothing without a world; defaults are not cleared by them.
            case CLEAR_ORIGIN -> world.ifPresent(o -> o.remove("point_of_origin"));
            case CLEAR_CELL -> world.ifPresent(o -> o.remove("cell_chunks"));
            case CLEAR_WORLD -> world.ifPresent(o -> { o.remove("cell_chunks"); o.remove("point_of_origin"); });
            case WORLD_GROUP -> world.ifPresent(o -> {
                // Membership of the default group is written as no group at all, matching how a
                // missing group is read.
                if (change.group().equals("default")) o.remove("group");
                else o.addProperty("group", change.group());
            });
            case CREATE_GROUP -> {
                JsonObject group = new JsonObject();
                if (!change.value().isEmpty()) group.addProperty("symbol", change.value());
                // Creating a group that is already there replaces its entry, dropping any symbol
                // it had.
                section(addresses, "groups").add(change.group(), group);
            }
            case REMOVE_GROUP -> {
                section(addresses, "groups").remove(change.group());
                // Its worlds go back to the default group.
                for (var entry : section(addresses, "worlds").entrySet()) {
                    if (entry.getValue() instanceof JsonObject o
                        && o.has("group") && o.get("group").getAsString().equals(change.group())) {
                        o.remove("group");
                    }
                }
            }
            case GROUP_SYMBOL -> {
                // Setting a symbol on a group with no entry creates one, including for the default
                // group.
                JsonObject group = section(section(addresses, "groups"), change.group());
                if (change.value().isEmpty()) group.remove("symbol");
                else group.addProperty("symbol", change.value());
            }
            case SECRET_LAYOUT ->
                addresses.addProperty("secret_layout", Boolean.parseBoolean(change.value()));
        }
        // Group entries that are empty are kept, since an empty entry still makes a group exist;
        // only an empty groups section is dropped.
        prune(addresses, "worlds");
        prune(addresses, "groups");
    }

    private static JsonObject section(JsonObject in, String name) {
        // A section that is missing or holds a value other than an object is replaced by a fresh
        // empty one.
        if (in.get(name) instanceof JsonObject o) return o;
        JsonObject fresh = new JsonObject();
        in.add(name, fresh);
        return fresh;
    }

    /** A world with no settings is the same as one not written, so empty entries are not left behind. */
    private static void prune(JsonObject addresses, String name) {
        if (!(addresses.get(name) instanceof JsonObject section)) return;
        if (name.equals("worlds")) {
            section.entrySet().removeIf(e -> e.getValue() instanceof JsonObject o && o.isEmpty());
        }
        if (section.isEmpty()) addresses.remove(name);
    }

}
