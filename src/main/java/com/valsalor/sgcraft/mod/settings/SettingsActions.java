package com.valsalor.sgcraft.mod.settings;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.address.AddressChanges;
import com.valsalor.sgcraft.mod.address.AddressPlan;
import com.valsalor.sgcraft.mod.address.AddressSettings;
import com.valsalor.sgcraft.mod.address.SGAddressing;
import com.valsalor.sgcraft.mod.address.WorldAddress;
import com.valsalor.sgcraft.mod.gate.GateStore;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/// The server's handling of the screen's packets: opening handshake, live preview and the batched save.
public final class SettingsActions {

    /// The tick each player was last sent a state on, so a broadcast can skip those already up to date.
    private static final Map<UUID, Integer> SENT = new HashMap<>();
    /// The tick a pending broadcast was scheduled on, or -1 if none is pending.
    private static int changedOn = -1;

    private SettingsActions() {
    }

    /// Sends the current state along with the screen's open handshake.
    public static void open(ServerPlayer player) {
        send(player, true, List.of(), p -> {
        }, 0, -1, -1, false, false);
    }

    /// Sends the current state in reply to a refresh request.
    public static void request(ServerPlayer player, SettingsPayloads.Request request) {
        send(player, false, List.of(), p -> {
        }, 0, -1, -1, false, false);
    }

    /// Previews the edits and sends the resulting state back; when saving and nothing was refused, applies them,
    /// asking for confirmation first if there are warnings.
    public static void edits(ServerPlayer player, SettingsPayloads.Edits edits) {
        // Anyone not an admin gets the refusal state from send, so the edits are never previewed
        // or applied for them.
        if (!SGPermissions.isAdmin(player)) {
            send(player, false, List.of(), p -> {
            }, 0, -1, -1, false, false);
            return;
        }
        MinecraftServer server = player.level().getServer();
        // Wire changes are mapped to address changes before anything else, so an unparseable world
        // id reaches the batch as an empty world.
        List<AddressChanges.Change> changes = edits.changes().stream().map(SettingsActions::change).toList();
        Preview preview = preview(server, changes, edits.options());
        // Saving requires a clean preview; a refused preview falls through and only returns the
        // partial state.
        if (edits.save() && preview.refusal().isEmpty()) {
            // Warnings alone never block a save, but the first save with warnings goes back as a
            // Confirm and waits for the same edits with confirmed set.
            if (!preview.warnings().isEmpty() && !edits.confirmed()) {
                SGNetwork.send(player, new SettingsPayloads.Confirm(edits, json(preview.warnings())));
                return;
            }
            List<Component> messages = new ArrayList<>();
            if (!changes.isEmpty()) {
                // This is the only call that commits address changes; the preview passed false.
                AddressChanges.Outcome outcome = AddressChanges.batch(server, changes, true).outcome();
                outcome.refusal().ifPresent(messages::add);
                messages.addAll(outcome.lines());
                messages.addAll(outcome.warnings());
            }
            for (SettingsPayloads.SetOption option : edits.options()) {
                // Settings are written after the address changes, matching the order the preview
                // checked them in.
                messages.addAll(SettingsCatalog.set(SGServer.require(), option.key(), option.value()).messages());
            }
            // The saved state carries no preview edit, since the saved file already holds
            // everything.
            send(player, false, messages, p -> {
            }, edits.sequence(), -1, -1, true, false);
            // Other admins' screens are told the settings moved; this player was just marked sent
            // this tick, so the broadcast skips them.
            changed();
            return;
        }
        // A preview or a refused save replies with the state as it would be after only the
        // accepted edits.
        send(player, false, preview.refusal().stream().toList(), preview.edit(), edits.sequence(),
                preview.refused(), preview.refusedOption(), false, false);
    }

    /// What a whole edit batch leaves behind, however far it got.
    ///
    /// @param refused the first refused address change, or -1
    /// @param refusedOption the index of the first refused setting, or -1
    /// @param refusal why the edit was refused, if it was - the first failing change's reason, or the refused setting's
    /// @param edit how much of the batch went through
    /// @param warnings the warnings raised along the way
    private record Preview(int refused, int refusedOption, Optional<Component> refusal, Consumer<JsonObject> edit,
                           List<Component> warnings) {
    }

    /// Checks each edit - address changes first, then settings against the result - and builds the edit that would
    /// apply the accepted ones. Never commits anything to the running server.
    private static Preview preview(MinecraftServer server, List<AddressChanges.Change> changes,
                                   List<SettingsPayloads.SetOption> options) {
        // A refused address change stops the batch; only the changes before it go into the edit,
        // and settings are not checked at all.
        AddressChanges.Batch batch = AddressChanges.batch(server, changes, false);
        if (batch.refused() >= 0) {
            return new Preview(batch.refused(), -1, batch.outcome().refusal(),
                    AddressChanges.edits(changes.subList(0, batch.refused())), List.of());
        }
        Consumer<JsonObject> edit = AddressChanges.edits(changes);
        for (int index = 0; index < options.size(); index++) {
            SettingsPayloads.SetOption option = options.get(index);
            // Each setting is checked against the file as it would be after the address changes
            // and every earlier accepted setting, so later settings see earlier ones.
            SettingsCatalog.Checked checked = SettingsCatalog.check(SGConfig.previewEdit(edit), option.key(),
                    option.value());
            if (checked.refusal().isPresent()) {
                // A refused setting keeps the edit built so far and the address warnings, and
                // reports its index among the options.
                return new Preview(-1, index, checked.refusal(), edit, batch.outcome().warnings());
            }
            edit = edit.andThen(checked.edit());
        }
        return new Preview(-1, -1, Optional.empty(), edit, batch.outcome().warnings());
    }

    private static AddressChanges.Change change(SettingsPayloads.Change change) {
        // An empty world string means no world; an unparseable one also becomes empty.
        Optional<Identifier> world = change.world().isEmpty() ? Optional.empty()
                : Optional.ofNullable(Identifier.tryParse(change.world()));
        return new AddressChanges.Change(change.kind(), world, change.group(), change.value());
    }

    /// Drops a player's last-update entry.
    public static void forget(UUID player) {
        SENT.remove(player);
    }

    /// Forgets every player and any pending broadcast.
    public static void clear() {
        SENT.clear();
        changedOn = -1;
    }

    /// Schedules one state refresh, on the next tick, for every admin not already sent a state on the tick it was
    /// scheduled; repeated calls before then coalesce into that one.
    private static void changed() {
        Optional<SGServer> current = SGServer.current();
        // A broadcast already pending absorbs this call; with no running server there is nothing
        // to refresh.
        if (current.isEmpty() || changedOn >= 0) {
            return;
        }
        MinecraftServer server = current.get().server();
        changedOn = server.getTickCount();
        current.get().nextTick(() -> {
            // The tick is read and the pending flag reset before sending, so a change made during
            // the sends schedules a new broadcast.
            int tick = changedOn;
            changedOn = -1;
            // The player list is copied so sending can't disturb the iteration.
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                Integer sent = SENT.get(player.getUUID());
                // An admin already sent a state on the scheduling tick, e.g. the one who saved,
                // gets no duplicate.
                if (SGPermissions.isAdmin(player) && (sent == null || sent != tick)) {
                    send(player, false, List.of(), p -> {
                    }, 0, -1, -1, false, true);
                }
            }
            // Entries only matter for the one pending broadcast, so they are dropped once it has
            // run.
            SENT.clear();
        });
    }

    private static void send(ServerPlayer player, boolean open, List<Component> messages, Consumer<JsonObject> edit,
                             int reply, int refused, int refusedOption, boolean saved, boolean refresh) {
        // Recorded before the admin check, so even a refused player counts as sent on this tick.
        SENT.put(player.getUUID(), player.level().getServer().getTickCount());
        if (!SGPermissions.isAdmin(player)) {
            SGNetwork.send(player, SettingsPayloads.State.refused(open));
            return;
        }
        MinecraftServer server = player.level().getServer();
        SGAddressing addressing = SGServer.require().addressing();
        GateStore store = server.getDataStorage().computeIfAbsent(GateStore.TYPE);
        // What the file would hold if the proposed edit were saved.
        SGConfig file = SGConfig.previewEdit(edit);
        AddressSettings pending = file.addresses();
        // The keys of every loaded world.
        List<ResourceKey<Level>> keys = new ArrayList<>();
        server.getAllLevels().forEach(level -> keys.add(level.dimension()));
        // The next plan is built from the edited file, the gate records and the worlds loaded now.
        AddressPlan next = AddressPlan.of(pending, SGAddressing.recorded(store), keys);
        List<SettingsPayloads.World> worlds = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            ResourceKey<Level> key = level.dimension();
            WorldAddress now = addressing.worldAddress(key);
            // The world's address after the edits comes from the edited layout and the next plan,
            // not the running one.
            WorldAddress after = WorldAddress.of(pending.layoutOf(key), next, key);
            Optional<AddressSettings.WorldLayout> layout = Optional.ofNullable(pending.worlds().get(key.identifier()));
            worlds.add(new SettingsPayloads.World(key.identifier().toString(), store.gateCount(key),
                    layout.flatMap(AddressSettings.WorldLayout::pointOfOrigin).isPresent(),
                    now.layout().pointOfOrigin(), after.layout().pointOfOrigin(),
                    now.group(), after.group(), text(now.symbol()), text(after.symbol()),
                    layout.flatMap(AddressSettings.WorldLayout::cellChunks).isPresent(),
                    now.layout().cellChunks(), after.layout().cellChunks()));
        }
        AddressPlan running = addressing.plan();
        List<SettingsPayloads.Group> groups = new ArrayList<>();
        for (AddressPlan.Group group : next.groups()) {
            groups.add(new SettingsPayloads.Group(group.name(),
                    text(running.group(group.name()).map(AddressPlan.Group::symbol)), String.valueOf(group.symbol().character()),
                    group.automatic(), next.worldsIn(group.name()).size()));
        }
        // Groups the running plan has but the edited one wouldn't, shown with no next symbol and no worlds.
        for (AddressPlan.Group group : running.groups()) {
            if (next.group(group.name()).isEmpty()) {
                groups.add(new SettingsPayloads.Group(group.name(), String.valueOf(group.symbol().character()), "",
                        group.automatic(), 0));
            }
        }
        List<Component> all = new ArrayList<>(messages);
        // The next plan's problems follow the handling messages, so the screen always shows both.
        next.problems().forEach(problem -> all.add(problem.text()));
        SGNetwork.send(player, new SettingsPayloads.State(open, true,
                addressing.settings().pointOfOrigin(), pending.pointOfOrigin(),
                addressing.settings().cellChunks(), pending.cellChunks(), worlds, groups,
                options(SettingsCatalog.running(SGServer.require()), file), json(all), reply, refused, refusedOption,
                saved, refresh));
    }

    /// Every catalogued setting, with its type, range, value in the file and - read off the running config, not the
    /// file - what's currently in effect.
    private static List<SettingsPayloads.Option> options(SGConfig running, SGConfig file) {
        List<SettingsPayloads.Option> options = new ArrayList<>();
        for (SettingsCatalog.Setting setting : SettingsCatalog.all()) {
            options.add(new SettingsPayloads.Option(setting.key(), setting.page().id(), json(setting.page().title()),
                    json(setting.section()), json(setting.label()), json(setting.tip()), setting.type(), setting.min(),
                    setting.aboveMin(), setting.max(), setting.live(), setting.valueIn(running),
                    setting.valueIn(file), setting.defaultValue()));
        }
        return options;
    }

    /// A component as JSON text, falling back to its plain string if it can't be encoded.
    private static String json(Component component) {
        // Shares the list form's fallback, so a single component is never lost to an encoding
        // error.
        return json(List.of(component)).getFirst();
    }

    private static String text(Optional<Symbol> symbol) {
        return symbol.map(each -> String.valueOf(each.character())).orElse("");
    }

    private static List<String> json(List<Component> components) {
        // An encoding failure yields the plain string rather than dropping the message.
        return components.stream().map(component -> ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, component)
                .result().map(Object::toString).orElse(component.getString())).toList();
    }
}
