/*
 * Serves the tool menus: the PDD, the gate control tablet, the GDO and the configurator. Each
 * public entry point checks the player's permission and finds the gate the player is looking at,
 * is near, or has listed on a held item. It then applies the change through the gate or the
 * address book, with the player as cause, and answers with a full state payload built from the
 * live gate. Outcomes become short messages through the explain overloads, and "" stands for
 * success. A dial that has not finished answers later from its future. GDO viewers sit in a shared
 * map that tickGdo refreshes, and offline name lookups run off the server thread, one per player.
 */
package com.valsalor.sgcraft.mod.tool;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.addressbook.AddressBook;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.Iris;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.addressbook.DefaultAddresses;
import com.valsalor.sgcraft.mod.addressbook.ItemAddressBook;
import com.valsalor.sgcraft.mod.addressbook.ListAddressBook;
import com.valsalor.sgcraft.mod.block.entity.PowerUnitBlockEntity;
import com.valsalor.sgcraft.mod.energy.DialCosts;
import com.valsalor.sgcraft.mod.gate.DialStyle;
import com.valsalor.sgcraft.mod.gate.GateOrientation;
import com.valsalor.sgcraft.mod.gate.GateTargeting;
import com.valsalor.sgcraft.mod.gate.LockDials;
import com.valsalor.sgcraft.mod.gate.SGIris;
import com.valsalor.sgcraft.mod.gate.SGStargate;
import com.valsalor.sgcraft.mod.item.IrisUpgradeItem;
import com.valsalor.sgcraft.mod.item.SGDataComponents;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.network.SGNetwork;
import com.valsalor.sgcraft.mod.zpm.ZpmDeviceBlockEntity;
import com.valsalor.sgcraft.mod.zpm.ZpmLinks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.Prediction;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Applies tool-menu actions as the player. */
public final class ToolActions {
    /** Extra reach beyond the tool range that a request may come from. */
    private static final int SLACK = 4;
    /** The longest name kept for an address or a tabled gate. */
    private static final int MAX_NAME = 48;
    /**
     * Its own instance, apart from the tablet's, gates PDD requests. pdd tells it whether the
     * request is only a REFRESH, and a request it refuses is dropped with no reply.
     */
    private static final ActionThrottle PDD_THROTTLE = new ActionThrottle(10, 10);
    /**
     * The tablet's counterpart to PDD_THROTTLE, used the same way by tablet().
     */
    private static final ActionThrottle TABLET_THROTTLE = new ActionThrottle(10, 10);
    /** Players with a name lookup in flight; one at a time, so an edit can't pile work on the cache. */
    private static final Set<UUID> LOOKING_UP = ConcurrentHashMap.newKeySet();
    /** How long a GDO menu may sit idle before it stops tracking its gate. */
    private static final int GDO_WATCH_TICKS = 40;

    /**
     * Only static members; never created.
     */
    private ToolActions() {
    }

    /**
     * The running server's configured tool range, or the config default when no server is running.
     * It is the search radius for GateTargeting and the base of near()'s reach.
     */
    static int range() {
        return SGServer.current().map(server -> server.config().toolRange()).orElse(SGConfig.DEFAULTS.toolRange());
    }

    /** The player as a gate control cause. */
    public static Cause cause(ServerPlayer player) {
        // All gate and address book calls in this class take their cause from here.
        return Cause.of(player);
    }

    /** A gate's controls-screen snapshot, the address hidden when the gate is configured not to show it. */
    public static ToolPayloads.GateInfo info(ServerPlayer player, Stargate gate) {
        // An unset ADDRESS_VISIBLE counts as visible, so the address is hidden only when the gate
        // says so.
        boolean visible = gate.get(GateProperties.ADDRESS_VISIBLE).orElse(true);
        // The address is worked out from the player's current dimension, not the gate's. It is ""
        // when hidden or when no address reaches the gate.
        String address = visible
                ? SGCraftApi.get().addressing().addressOf(gate.position(), player.level().dimension())
                        .map(Address::toString).orElse("")
                : "";
        // The gate type's registry id, or "" when the type holder has no key.
        String type = gate.type().unwrapKey().map(key -> key.identifier().toString()).orElse("");
        // The client gets the iris state as its enum ordinal, so reordering that enum changes what
        // the number means. NO_IRIS is sent when the gate has none.
        int iris = gate.iris().map(i -> i.state().ordinal()).orElse(ToolPayloads.GateInfo.NO_IRIS);
        boolean shield = gate.iris().map(i -> SGIris.isShield(i.type())).orElse(false);

        // Locale.ROOT keeps the lowercase state name the same on every server locale, for example
        // CONNECTED becomes "connected".
        return new ToolPayloads.GateInfo(
                gate.position().pos(), address, type, gate.state().name().toLowerCase(Locale.ROOT), iris, shield);
    }

    /** The gate at a position in the player's world when the player is still close enough to act on it. */
    private static Optional<Stargate> near(ServerPlayer player, BlockPos pos) {
        // The position comes from the client's request, so reach is checked here: with a tool
        // range of 16 the gate's block centre must be within 16 + 6 + 4 = 26 blocks of the player.
        if (!pos.closerToCenterThan(player.position(), range() + 6 + SLACK)) {
            return Optional.empty();
        }
        // Looks the gate up in the player's own dimension. The result is empty when no server is
        // running or no gate is registered there.
        return SGServer.current()
                .flatMap(server -> server.stargates().gate(GlobalPos.of(player.level().dimension(), pos)))
                .map(Stargate.class::cast);
    }

    /** Shows why a request did nothing, in the action bar above the hotbar. */
    private static void overlay(ServerPlayer player, String message) {
        // An empty message means the action succeeded, so nothing is shown.
        if (!message.isEmpty()) {
            player.sendOverlayMessage(Component.literal(message).withStyle(ChatFormatting.RED));
        }
    }

    /** Shows one translatable line in the action bar. */
    private static void tell(ServerPlayer player, String key, String fallback) {
        // The fallback text is shown when the client has no translation for the key.
        player.sendOverlayMessage(
                Component.translatableWithFallback(key, fallback).withStyle(ChatFormatting.RED));
    }

    /** The reason a control action did not finish. */
    static String explain(ActionResult result) {
        // DONE maps to "", which callers treat as "nothing to report". Any outcome not listed,
        // such as NOT_POSSIBLE, gets the generic wording.
        return switch (result) {
            case DONE -> "";
            case NO_CHANGE -> "Nothing changed";
            case DENIED -> "You aren't allowed to do that";
            case CANCELED -> "Something stopped it";
            default -> "That isn't possible now";
        };
    }

    /** The reason a book edit did not finish, naming the real rule when one failed. */
    private static String explain(AddressBook book, Address address, ActionResult result) {
        // Only an ItemAddressBook knows which entries are locked defaults, so other books fall
        // through to the generic wording.
        if (result == ActionResult.DENIED && book instanceof ItemAddressBook item && item.isLocked(address)) {
            return "That address came with the server's defaults and is locked";
        }
        // A full book is reported only when the add failed as NOT_POSSIBLE, the address is not
        // already there, and the size has reached MAX_ENTRIES.
        if (result == ActionResult.NOT_POSSIBLE && book.find(address).isEmpty() && book.size() >= ListAddressBook.MAX_ENTRIES) {
            return "The book is full, at 200 addresses";
        }
        return explain(result);
    }

    /** The reason a dial did not connect, saying how much energy is missing when that is why. */
    public static String explain(Stargate gate, DialResult result) {
        // Only an SGStargate can report the missing energy. %,d with Locale.ROOT groups digits
        // with commas, so 1234567 prints as "1,234,567 GE".
        if (result == DialResult.NOT_ENOUGH_ENERGY && gate instanceof SGStargate sg) {
            return String.format(Locale.ROOT, "Insufficient energy to dial, requires: %,d GE", sg.energyNeeded());
        }
        return explain(result);
    }

    /** The reason a dial did not connect. */
    static String explain(DialResult result) {
        // CONNECTED maps to "" so a successful dial shows no message.
        return switch (result) {
            case CONNECTED -> "";
            case INVALID_ADDRESS -> "That isn't a whole address";
            case UNREACHABLE -> "No address reaches that gate from here";
            case NOT_ENOUGH_CHEVRONS -> "This gate doesn't have enough chevrons for that address";
            case NO_GATE -> "There is no gate at that address";
            case SAME_GATE -> "That is this gate's own address";
            case BUSY -> "This gate is busy";
            case TARGET_BUSY -> "The gate at that address is busy";
            case INCOMPATIBLE -> "This gate can't connect to that type of gate";
            case NOT_ENOUGH_ENERGY -> "This gate doesn't have the energy";
            case DENIED -> "You aren't allowed to dial that";
            case CANCELED -> "Something stopped the dial";
            case INTERRUPTED -> "The dial was interrupted";
            default -> "The dial failed";
        };
    }

    /**
     * Fills the held PDD with the server's default addresses before sending, so the opened screen
     * already lists them.
     */
    public static void openPdd(ServerPlayer player) {
        if (!SGPermissions.check(player, SGPermissions.PDD)) {
            return;
        }
        fillDefaults(player, SGItems.PDD);
        sendPdd(player, true, "");
    }

    /** Opens the PDD, filling in the address of the gate the player is looking at when there is one. */
    public static void openPddOnGate(ServerPlayer player) {
        if (!SGPermissions.check(player, SGPermissions.PDD)) {
            return;
        }
        fillDefaults(player, SGItems.PDD);
        // Only whether a gate is looked at matters here. The look reaches at least 6 blocks, so a
        // tool range of 4 still looks 6 blocks away. The state itself still comes from
        // GateTargeting.find within range().
        boolean onGate = GateTargeting.lookedAt(player, Math.max(range(), 6)).isPresent();
        sendPdd(player, true, onGate, "");
    }

    /**
     * The usual reply, which leaves the client's address lookup alone.
     */
    private static void sendPdd(ServerPlayer player, boolean open, String message) {
        sendPdd(player, open, false, message);
    }

    /** @param fillAddress seed the code lookup with the looked-at gate's address */
    private static void sendPdd(ServerPlayer player, boolean open, boolean fillAddress, String message) {
        // The gate found within range() supplies the dimension that book entries are resolved
        // from. Without a gate the player's own dimension is used, and no entry can be marked as
        // the dialer's own.
        Optional<Stargate> gate = GateTargeting.find(player, range());
        Optional<AddressBook> book = pddBook(player);
        ResourceKey<Level> from =
                gate.map(g -> g.position().dimension()).orElse(player.level().dimension());
        Optional<GlobalPos> dialer = gate.map(Stargate::position);
        // With no PDD held, no entries are sent.
        List<ToolPayloads.BookEntry> entries = book.map(b -> entries(b, from, dialer)).orElse(List.of());
        SGNetwork.send(player, new ToolPayloads.PddState(
                open,
                fillAddress,
                gate.map(g -> info(player, g)),
                entries,
                book.isPresent(),
                !book.isPresent() && message.isEmpty() ? "You aren't holding a PDD" : message));
    }

    /**
     * InteractionHand.values() lists the main hand before the off hand, so a PDD in the main hand
     * is used when both hands hold one.
     */
    private static Optional<AddressBook> pddBook(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.is(SGItems.PDD)) {
                return Optional.of(ItemAddressBook.of(stack));
            }
        }
        return Optional.empty();
    }

    /** Applies one PDD action, then answers with the updated state. */
    public static void pdd(ServerPlayer player, ToolPayloads.PddAction action) {
        if (!SGPermissions.check(player, SGPermissions.PDD)) {
            return;
        }
        // A throttled request gets no reply at all, not even a state refresh.
        if (!PDD_THROTTLE.allows(player, action.kind() == ToolPayloads.PddAction.Kind.REFRESH)) {
            return;
        }
        // The held item is read again on every request, because the player may have put the PDD
        // away since the screen opened.
        Optional<AddressBook> held = pddBook(player);
        if (held.isEmpty()) {
            sendPdd(player, false, "You aren't holding a PDD");
            return;
        }
        AddressBook book = held.get();
        // Text that fails to parse, or that is longer than the most chevrons any gate has, becomes
        // empty and is reported as "That isn't an address".
        Optional<Address> address = address(action.address());
        // Surrounding whitespace is stripped. A blank name is later replaced by the address text
        // in name().
        String name = action.name().strip();
        // Edits need the PDD edit permission; dialing and disconnecting do not
        boolean edits = switch (action.kind()) {
            case ADD, RENAME, REMOVE, MOVE -> true;
            default -> false;
        };
        // A denied edit still gets a state reply, and the reply names the missing permission so
        // the player knows which one to ask for.
        if (edits && !SGPermissions.has(player, SGPermissions.PDD_EDIT)) {
            sendPdd(
                    player,
                    false,
                    "You don't have permission to change a PDD's addresses (" + SGPermissions.PDD_EDIT.name() + ")");
            return;
        }
        // Each branch yields the message sent back with the fresh state, and "" means it worked.
        String message = switch (action.kind()) {
            case ADD -> {
                if (address.isEmpty()) {
                    yield "That isn't an address";
                }
                // Saved in its lasting form
                Address kept = SGServer.require().addressing().lasting(address.get(), player.level().dimension());
                // The lasting form is what gets stored and compared, so a blank name defaults to
                // that form's text, not to the text as typed.
                ActionResult result = book.add(kept, Component.literal(name(name, kept)), cause(player));
                String reason = explain(book, kept, result);
                // NO_CHANGE from add means the address is already in the book. It is recognised by
                // explain's exact wording, so changing that wording breaks this mapping.
                yield reason.equals("Nothing changed") ? "This PDD already has that address" : reason;
            }
            // Rename and remove use the address as typed, not its lasting form, so they match only
            // an entry saved in that same form.
            case RENAME ->
                address.map(a -> explain(book, a, book.rename(a, Component.literal(name(name, a)), cause(player))))
                        .orElse("That isn't an address");
            case REMOVE ->
                address.map(a -> explain(book, a, book.remove(a, cause(player))))
                        .orElse("That isn't an address");
            // Move uses the plain explain, so it never reports a locked or full book. The client's
            // index is passed through unchecked here.
            case MOVE -> address.map(a -> explain(book.move(a, action.index(), cause(player))))
                    .orElse("That isn't an address");
            case DIAL -> {
                // The dialing gate is whichever one is near the player at the time of the request.
                Optional<Stargate> gate = GateTargeting.find(player, range());
                String result;
                if (gate.isEmpty()) {
                    result = "There is no gate near you";
                } else if (address.isEmpty()) {
                    result = "That isn't an address";
                } else if (LockDials.wanted(gate.get())) {
                    LockDials.start(
                            gate.get(),
                            toDial(book, address.get(), gate.get()),
                            cause(player),
                            dialResult -> {
                                // connection is null once the player has left, and a late result
                                // then goes nowhere.
                                if (player.connection != null) {
                                    overlay(player, explain(gate.get(), dialResult));
                                }
                            });
                    result = "";
                } else {
                    // The address is shortened by toDial when it comes from the book.
                    // CHEVRONS_LOCK_ON_DIAL picks QUICK mode, and otherwise the dial is STANDARD.
                    CompletableFuture<DialResult> dial = gate.get()
                            .dial(
                                    toDial(book, address.get(), gate.get()),
                                    gate.get()
                                                    .get(GateProperties.CHEVRONS_LOCK_ON_DIAL)
                                                    .orElse(false)
                                            ? DialMode.QUICK
                                            : DialMode.STANDARD,
                                    cause(player))
                            .toCompletableFuture();
                    // getNow(null) gives the result of a dial that settled at once, and null while
                    // it is still running.
                    DialResult now = dial.getNow(null);
                    if (now != null) {
                        // A dial that connected at once shows no message. Any other result is
                        // explained, with the energy figure when that is the reason.
                        result = now == DialResult.CONNECTED ? "" : explain(gate.get(), now);
                    } else {
                        // A dial still running answers when it ends
                        dial.thenAccept(dialResult -> {
                            // Only a failure is reported later, by both a refreshed PDD state and
                            // an action bar line. A later success stays silent.
                            if (dialResult != DialResult.CONNECTED && player.connection != null) {
                                sendPdd(player, false, explain(gate.get(), dialResult));
                                overlay(player, explain(gate.get(), dialResult));
                            }
                        });
                        // Nothing is known yet while the dial runs, so the immediate reply has no
                        // message.
                        result = "";
                    }
                }

                // The same message also goes to the action bar, and an empty one is skipped there.
                overlay(player, result);
                yield result;
            }
            // Disconnect acts on the gate near the player, not on one named in the request.
            case DISCONNECT ->
                GateTargeting.find(player, range())
                        .map(gate -> explain(gate.disconnect(cause(player))))
                        .orElse("There is no gate near you");
            // REFRESH and any other kind change nothing and just get the current state.
            default -> "";
        };
        // Every request that gets past the early returns ends with a full state reply, even when
        // the dial result is still pending.
        sendPdd(player, false, message);
    }

    /**
     * Builds one entry per book address, in book order. Each address is resolved from the given
     * dimension to find its gate's state, whether it is the dialing gate itself, and the target
     * gate's world id.
     */
    private static List<ToolPayloads.BookEntry> entries(
            AddressBook book, ResourceKey<Level> from, Optional<GlobalPos> dialer) {
        List<ToolPayloads.BookEntry> entries = new ArrayList<>();
        book.forEach(entry -> {
            Optional<Stargate> target = SGCraftApi.get().stargates().byAddress(entry.address(), from);
            // The dialer check is needed because Optional.empty() equals Optional.empty(). Without
            // it, an address with no gate would be marked as the gate's own whenever there is no
            // dialer.
            boolean own = dialer.isPresent() && target.map(Stargate::position).equals(dialer);
            // The world is named only for a gate that still exists, and is "" otherwise.
            String world = target
                    .filter(Stargate::exists)
                    .map(gate -> gate.position().dimension().identifier().toString())
                    .orElse("");
            entries.add(new ToolPayloads.BookEntry(
                    entry.name().getString(), entry.address().toString(), status(target), own, world));
        });
        return entries;
    }

    /** The address to hand a dial: one saved in the book is shortened for the dialing gate's world. */
    private static Address toDial(AddressBook book, Address address, Stargate gate) {
        // Only an address saved in the book is shortened, relative to the dialing gate's
        // dimension. A typed address is dialed exactly as typed.
        return book.find(address).isPresent()
                ? SGServer.require()
                        .addressing()
                        .shortest(address, gate.position().dimension())
                : address;
    }

    /** The state of the gate at an address, or no_gate when there is none. */
    public static String status(Address address, ResourceKey<Level> from) {
        // Resolves the address from the given dimension and reports that gate's state.
        return status(SGCraftApi.get().stargates().byAddress(address, from));
    }

    private static String status(Optional<Stargate> gate) {
        // A gate object that no longer exists reads as "no_gate", the same as an address with no
        // gate at all.
        return gate.filter(Stargate::exists)
                .map(g -> g.state().name().toLowerCase(Locale.ROOT))
                .orElse("no_gate");
    }

    private static Optional<Address> address(String text) {
        // Address.parse rejects bad text, and the size filter rejects addresses longer than the
        // largest chevron count the gate registry allows.
        return Address.parse(text)
                .filter(address -> address.size() <= SGCraftApi.get().stargates().maxChevrons());
    }

    private static String name(String name, Address address) {
        // Names are cut to MAX_NAME UTF-16 chars, so a 60-char name keeps its first 48. An empty
        // name becomes the address text.
        String trimmed = name.length() > MAX_NAME ? name.substring(0, MAX_NAME) : name;
        return trimmed.isEmpty() ? address.toString() : trimmed;
    }

    /**
     * Opens with the first listed gate chosen. sendTablet clamps this to -1 when the tablet lists
     * no gates.
     */
    public static void openTablet(ServerPlayer player) {
        if (!SGPermissions.check(player, SGPermissions.TABLET)) {
            return;
        }
        fillDefaults(player, SGItems.GATE_CONTROL_TABLET);
        sendTablet(player, true, 0, "");
    }

    /** Fills the book of the held item with the server's default addresses. */
    private static void fillDefaults(ServerPlayer player, net.minecraft.world.item.Item item) {
        // The return ends the lambda, not the method. It stops the hand loop after the first hand
        // holding the item, so only that stack is filled. Nothing is filled when no server is
        // running.
        SGServer.current().ifPresent(server -> {
            for (InteractionHand hand : InteractionHand.values()) {
                if (player.getItemInHand(hand).is(item)) {
                    DefaultAddresses.fill(
                            player.getItemInHand(hand), server.defaultAddresses());
                    return;
                }
            }
        });
    }

    /**
     * Builds the tablet's full state: the listed gates, the chosen gate's book view, the gate near
     * the player, and a message.
     */
    private static void sendTablet(ServerPlayer player, boolean open, int chosen, String message) {
        Optional<ItemStack> tablet = tablet(player);
        List<TabletGate> listed = tablet.map(ToolActions::tabletGates).orElse(List.of());
        List<ToolPayloads.TabletGateInfo> gates = new ArrayList<>();
        for (TabletGate listedGate : listed) {
            gates.add(tabletInfo(player, listedGate));
        }
        // The chosen index is clamped to the list. With three gates, 7 becomes 2 and -1 becomes 0,
        // and with no gates the result is -1.
        int selected = listed.isEmpty() ? -1 : Math.max(0, Math.min(chosen, listed.size() - 1));
        // Book entries are resolved from the chosen gate's dimension and marked against its
        // position, since the tablet dials from that gate and not from the player.
        ResourceKey<Level> from = selected < 0
                ? player.level().dimension()
                : listed.get(selected).position().dimension();
        Optional<GlobalPos> dialer =
                selected < 0 ? Optional.empty() : Optional.of(listed.get(selected).position());
        List<ToolPayloads.BookEntry> entries = tablet.map(stack -> entries(
                        ItemAddressBook.of(stack), from, dialer))
                .orElse(List.of());
        // The gate near the player is sent separately from the chosen one, and is what ADD_GATE
        // would add.
        Optional<ToolPayloads.GateInfo> near =
                GateTargeting.find(player, range()).map(gate -> info(player, gate));
        SGNetwork.send(player, new ToolPayloads.TabletState(
                open,
                gates,
                selected,
                entries,
                near,
                tablet.isPresent(),
                !tablet.isPresent() && message.isEmpty()
                        ? "You aren't holding a gate control tablet"
                        : message));
    }

    /** One tabled gate as the tablet lists it, named the way the tablet names it. */
    private static ToolPayloads.TabletGateInfo tabletInfo(ServerPlayer player, TabletGate listed) {
        // A listed gate that no longer exists keeps its stored name and position but shows an
        // empty address and type, NO_IRIS and "no_gate".
        Optional<Stargate> gate = SGCraftApi.get().stargates().at(listed.position()).filter(Stargate::exists);
        // The address is shown only when the gate allows it, and is resolved from the player's
        // dimension.
        String address = gate.filter(g -> g.get(GateProperties.ADDRESS_VISIBLE).orElse(true))
                .flatMap(g -> SGCraftApi.get().addressing().addressOf(g.position(), player.level().dimension()))
                .map(Address::toString)
                .orElse("");
        String type = gate.flatMap(g -> g.type().unwrapKey())
                .map(key -> key.identifier().toString())
                .orElse("");
        int iris = gate.flatMap(Stargate::iris)
                .map(i -> i.state().ordinal())
                .orElse(ToolPayloads.GateInfo.NO_IRIS);
        boolean shield = gate.flatMap(Stargate::iris)
                .map(i -> SGIris.isShield(i.type()))
                .orElse(false);
        return new ToolPayloads.TabletGateInfo(
                listed.name(),
                listed.position().dimension().identifier().toString(),
                listed.position().pos(),
                address,
                type,
                status(gate),
                iris,
                shield);
    }

    /** Whether the player holds the item in either hand. */
    private static boolean holding(ServerPlayer player, net.minecraft.world.item.Item item) {
        // Checks both hands, where tablet() and pddBook() return the first matching stack.
        return player.getMainHandItem().is(item) || player.getOffhandItem().is(item);
    }

    /**
     * The main hand is searched first, so a tablet there wins over one in the off hand.
     */
    private static Optional<ItemStack> tablet(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.is(SGItems.GATE_CONTROL_TABLET)) {
                return Optional.of(stack);
            }
        }
        return Optional.empty();
    }

    private static List<TabletGate> tabletGates(ItemStack stack) {
        // A stack with no stored list reads as an empty one.
        return stack.getOrDefault(SGDataComponents.TABLET_GATES, List.of());
    }

    /**
     * An empty list removes the component rather than storing an empty one. A non-empty list is
     * stored as an unmodifiable copy, so later edits to the working list do not reach the item.
     */
    private static void setTabletGates(ItemStack stack, List<TabletGate> gates) {
        if (gates.isEmpty()) {
            stack.remove(SGDataComponents.TABLET_GATES);
        } else {
            stack.set(SGDataComponents.TABLET_GATES, List.copyOf(gates));
        }
    }

    /** Applies one action to the held tablet, then answers with its grid and that gate's book. */
    public static void tablet(ServerPlayer player, ToolPayloads.TabletAction action) {
        if (!SGPermissions.check(player, SGPermissions.TABLET)) {
            return;
        }
        // A throttled request gets no reply.
        if (!TABLET_THROTTLE.allows(player, action.kind() == ToolPayloads.TabletAction.Kind.REFRESH)) {
            return;
        }
        Optional<ItemStack> held = tablet(player);
        if (held.isEmpty()) {
            // The reply keeps the client's chosen index even though there is no tablet to show.
            sendTablet(player, false, action.gate(), "You aren't holding a gate control tablet");
            return;
        }
        ItemStack stack = held.get();
        AddressBook book = ItemAddressBook.of(stack);
        // A mutable working copy. Changes reach the item only through setTabletGates.
        List<TabletGate> gates = new ArrayList<>(tabletGates(stack));
        // The index must fall inside the list. Anything else leaves chosen empty, which the
        // branches report as "Choose a gate first".
        Optional<TabletGate> chosen = action.gate() >= 0 && action.gate() < gates.size()
                ? Optional.of(gates.get(action.gate()))
                : Optional.empty();
        // The live gate at the chosen listed position, present only while it still exists. Gate
        // actions act on it at any distance from the player.
        Optional<Stargate> chosenGate = chosen.flatMap(listed -> SGCraftApi.get().stargates().at(listed.position()))
                .filter(Stargate::exists);
        Optional<Address> address = address(action.address());
        String name = action.name().strip();
        // Branches move the selection, for example to a newly added gate. sendTablet clamps
        // whatever index results.
        int selected = action.gate();
        String message = "";
        switch (action.kind()) {
            case ADD_GATE -> {
                // A gate is added only from what the player is near. The player needs the USE
                // right on it, and a position already listed is refused.
                Optional<Stargate> near = GateTargeting.find(player, range());
                if (near.isEmpty()) {
                    message = "There is no gate near you";
                } else if (!near.get().access().allows(cause(player), GateRight.USE)) {
                    message = "You aren't allowed to use this gate";
                } else if (gates.stream().anyMatch(
                        g -> g.position().equals(near.get().position()))) {
                    message = "This tablet already has that gate";
                } else {
                    // The default name is the gate's address from the player's dimension. Failing
                    // that it is its coordinates in short form, such as "10, 64, -3".
                    String fallback = SGCraftApi.get()
                            .addressing()
                            .addressOf(near.get().position(), player.level().dimension())
                            .map(Address::toString)
                            .orElse(near.get().position().pos().toShortString());
                    gates.add(new TabletGate(near.get().position(), gateName(name, fallback)));
                    setTabletGates(stack, gates);
                    // The new gate goes at the end of the list and becomes the selection.
                    selected = gates.size() - 1;
                }
            }
            case RENAME_GATE -> {
                if (chosen.isEmpty()) {
                    message = "Choose a gate first";
                } else {
                    // Keeps the position. A blank name keeps the old name, because gateName falls
                    // back to it.
                    gates.set(
                            action.gate(),
                            new TabletGate(chosen.get().position(), gateName(name, chosen.get().name())));
                    setTabletGates(stack, gates);
                }
            }
            case REMOVE_GATE -> {
                if (chosen.isEmpty()) {
                    message = "Choose a gate first";
                } else {
                    // After removal the selection moves to the previous gate: removing index 3
                    // selects 2, and removing index 0 selects 0.
                    gates.remove(action.gate());
                    setTabletGates(stack, gates);
                    selected = Math.max(0, action.gate() - 1);
                }
            }
            case MOVE_GATE -> {
                // A target index outside the list makes the move do nothing, with no message. The
                // check uses the size before removal, so in [A, B, C] moving gate 0 to index 2
                // removes A and inserts it at the end, giving [B, C, A].
                if (chosen.isPresent() && action.index() >= 0 && action.index() < gates.size()) {
                    gates.add(action.index(), gates.remove(action.gate()));
                    setTabletGates(stack, gates);
                    selected = action.index();
                }
            }
            case DIAL -> {
                if (chosen.isEmpty()) {
                    message = "Choose a gate first";
                } else if (chosenGate.isEmpty()) {
                    message = "That gate is gone";
                } else if (address.isEmpty()) {
                    message = "That isn't an address";
                } else {
                    // selected is assigned in several branches, so it is not effectively final. It
                    // is copied here for the lambda below.
                    int replyTo = selected;
                    Stargate gate = chosenGate.get();
                    // The chosen gate dials wherever it is, using toDial and the same QUICK or
                    // STANDARD choice as the PDD.
                    CompletableFuture<DialResult> dial = gate.dial(
                                    toDial(book, address.get(), gate),
                                    gate.get(GateProperties.CHEVRONS_LOCK_ON_DIAL)
                                                    .orElse(false)
                                            ? DialMode.QUICK
                                            : DialMode.STANDARD,
                                    cause(player))
                            .toCompletableFuture();
                    DialResult now = dial.getNow(null);
                    if (now != null) {
                        // An immediate result uses the plain wording without the energy figure.
                        // CONNECTED gives "".
                        message = explain(now);
                    } else {
                        // A later failure resends the tablet state with the same gate selected. A
                        // later success stays silent.
                        dial.thenAccept(result -> {
                            if (result != DialResult.CONNECTED && player.connection != null) {
                                sendTablet(player, false, replyTo, explain(result));
                            }
                        });
                    }
                }
            }
            // The chosen gate's iris or shield is opened or closed, depending on the action kind.
            case OPEN_IRIS, CLOSE_IRIS -> {
                message = chosen.isEmpty()
                        ? "Choose a gate first"
                        : chosenGate
                                .map(found -> iris(
                                        found,
                                        action.kind() == ToolPayloads.TabletAction.Kind.OPEN_IRIS,
                                        cause(player)))
                                .orElse("That gate is gone");
            }
            case CONFIGURE -> {
                // The tablet names the gate, the configurator sheet does the rest
                if (chosen.isEmpty()) {
                    message = "Choose a gate first";
                } else if (chosenGate.isEmpty()) {
                    message = "That gate is gone";
                } else if (!chosenGate.get().access().allows(cause(player), GateRight.CONFIGURE)) {
                    message = "You aren't allowed to configure this gate";
                } else {
                    // Returns without a tablet reply: the configurator state sent here opens that
                    // screen instead.
                    sendConfigurator(player, chosenGate.get(), true, "");
                    return;
                }
            }
            // Disconnects the chosen gate, wherever it is.
            case DISCONNECT -> {
                message = chosen.isEmpty()
                        ? "Choose a gate first"
                        : chosenGate
                                .map(found -> explain(found.disconnect(cause(player))))
                                .orElse("That gate is gone");
            }
            // The book edits below mirror the PDD's, acting on the tablet's own address book.
            case ADD -> {
                if (address.isEmpty()) {
                    message = "That isn't an address";
                } else {
                    // Stored in its lasting form for the player's current dimension, as in the
                    // PDD.
                    Address kept = SGServer.require().addressing().lasting(address.get(), player.level().dimension());
                    ActionResult result = book.add(kept, Component.literal(name(name, kept)), cause(player));
                    message = explain(book, kept, result);
                    // The duplicate case is again recognised by explain's exact NO_CHANGE wording.
                    if (message.equals("Nothing changed")) {
                        message = "This tablet already has that address";
                    }
                }
            }
            case RENAME ->
                message = address.map(
                                a -> explain(book, a, book.rename(a, Component.literal(name(name, a)), cause(player))))
                        .orElse("That isn't an address");
            case REMOVE ->
                message = address.map(a -> explain(book, a, book.remove(a, cause(player))))
                        .orElse("That isn't an address");
            case MOVE -> message = address.map(a -> explain(book.move(a, action.index(), cause(player))))
                    .orElse("That isn't an address");
        }
        // Every tablet action except CONFIGURE on a valid gate ends with a tablet state reply.
        sendTablet(player, false, selected, message);
    }

    /**
     * Cut like name(), but a blank name falls back to the given text rather than to an address.
     */
    private static String gateName(String name, String fallback) {
        String trimmed = name.length() > MAX_NAME ? name.substring(0, MAX_NAME) : name;
        return trimmed.isEmpty() ? fallback : trimmed;
    }

    // ---- GDO -------------------------------------------------------------

    /** Who is looking at a GDO's face, where that gate is, and the state last sent. */
    private static final Map<UUID, GdoViewer> GDO_VIEWERS = new HashMap<>();

    /**
     * gate is only a block position. The dimension comes from the player's level when near()
     * checks it each tick. sent is the last state pushed, and asked is the server tick of the
     * player's last GDO request.
     */
    private record GdoViewer(BlockPos gate, ToolPayloads.GdoState sent, int asked) {}

    /** Stops tracking a player's GDO. */
    public static void forget(UUID player) {
        // Removes the player's entry, so tickGdo stops sending them updates.
        GDO_VIEWERS.remove(player);
    }

    /**
     * Drops every tracked viewer at once.
     */
    public static void clear() {
        GDO_VIEWERS.clear();
    }

    /**
     * Sends each tracked GDO viewer its gate's state when that has changed, and stops tracking viewers who left,
     * are out of reach of the gate, or have not asked within {@link #GDO_WATCH_TICKS}.
     */
    public static void tickGdo(MinecraftServer server) {
        // Skips the player list lookups when nobody is watching.
        if (GDO_VIEWERS.isEmpty()) {
            return;
        }
        int now = server.getTickCount();
        // A single pass drops stale viewers and updates the rest. entry.setValue may be used
        // inside removeIf because it does not change the map's structure.
        GDO_VIEWERS.entrySet().removeIf(entry -> {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            GdoViewer viewer = entry.getValue();
            // A viewer who asked at tick 100 is dropped at tick 141, because 41 is more than 40.
            if (player == null || now - viewer.asked() > GDO_WATCH_TICKS) {
                return true;
            }
            // near() resolves in the player's current dimension with the reach check, so changing
            // world or walking away ends tracking.
            Optional<Stargate> gate = near(player, viewer.gate());
            if (gate.isEmpty()) {
                return true; // out of reach or gone: the menu no longer reaches it
            }
            // Built with open false and no message, just like the copy stored by sendGdo, so the
            // comparison sees only real gate changes.
            ToolPayloads.GdoState state = gdoState(player, gate.get(), false, "");
            if (!state.equals(viewer.sent())) {
                SGNetwork.send(player, state);
                // asked is kept unchanged: pushed updates do not extend the watch, only the
                // player's own requests do.
                entry.setValue(new GdoViewer(viewer.gate(), state, viewer.asked()));
            }

            return false;
        });
    }

    /**
     * Opens on the gate near the player, telling them when there is none.
     */
    public static void openGdo(ServerPlayer player) {
        if (!SGPermissions.check(player, SGPermissions.GDO)) {
            return;
        }
        Optional<Stargate> gate = GateTargeting.find(player, range());
        if (gate.isEmpty()) {
            tell(player, "message.sgcraft.no_gate_near", "There is no gate near you");
            return;
        }
        sendGdo(player, gate.get(), true, "");
    }

    private static void sendGdo(ServerPlayer player, Stargate gate, boolean open, String message) {
        // The state the player sees may carry a message, but the stored baseline never does. Each
        // send also resets the watch tick.
        SGNetwork.send(player, gdoState(player, gate, open, message));
        GDO_VIEWERS.put(
                player.getUUID(), new GdoViewer(gate.position().pos(), gdoState(player, gate, false, ""), player.level().getServer().getTickCount()));
    }

    private static ToolPayloads.GdoState gdoState(
            ServerPlayer player, Stargate gate, boolean open, String message) {
        Optional<Stargate> remote = remote(gate);
        // Disconnect is offered in every state except IDLE and CLOSING.
        boolean canDisconnect =
                gate.state() != GateState.IDLE && gate.state() != GateState.CLOSING;
        return new ToolPayloads.GdoState(
                open,
                info(player, gate),
                remote.map(other -> info(player, other)),
                canDisconnect,
                message);
    }

    private static Optional<Stargate> remote(Stargate gate) {
        // A far side exists only while the gate is CONNECTED, and it is taken from its connection.
        if (gate.state() != GateState.CONNECTED) {
            return Optional.empty();
        }
        return gate.connection().flatMap(connection -> connection.other(gate));
    }

    public static void gdo(ServerPlayer player, ToolPayloads.GdoAction action) {
        if (!SGPermissions.check(player, SGPermissions.GDO)) {
            return;
        }
        // The request names the gate by position, and near() checks it is still in reach.
        Optional<Stargate> gate = near(player, action.gate());
        if (gate.isEmpty()) {
            tell(player, "message.sgcraft.no_gate_near", "There is no gate near you");
            return;
        }
        Cause cause = cause(player);
        // Looked up before the action, so a remote iris action needs the wormhole to be open at
        // that moment.
        Optional<Stargate> remote = remote(gate.get());
        String message = switch (action.kind()) {
            case OPEN_LOCAL -> iris(gate.get(), true, cause);
            case CLOSE_LOCAL -> iris(gate.get(), false, cause);
            case OPEN_REMOTE ->
                remote.map(other -> iris(other, true, cause)).orElse("The wormhole isn't open");
            case CLOSE_REMOTE ->
                remote.map(other -> iris(other, false, cause)).orElse("The wormhole isn't open");
            // Disconnects the local gate, with the player as cause.
            case DISCONNECT -> explain(gate.get().disconnect(cause));
            default -> "";
        };
        // The reply also refreshes the stored baseline and the watch tick.
        sendGdo(player, gate.get(), false, message);
    }

    /** Opens or closes a gate's iris or shield, telling why when it cannot. */
    public static String iris(Stargate gate, boolean open, Cause cause) {
        // Opens or closes whichever iris the gate has, and reports a gate with no iris.
        Optional<Iris> iris = gate.iris();
        if (iris.isEmpty()) {
            return "That gate has no iris";
        }
        ActionResult result = open ? iris.get().open(cause) : iris.get().close(cause);
        // Failing to close a shield as NOT_POSSIBLE is reported as lack of energy. Other results
        // use the general wording.
        if (result == ActionResult.NOT_POSSIBLE && !open && SGIris.isShield(iris.get().type())) {
            return "The gate doesn't have the energy to raise its shield";
        }
        return explain(result);
    }

    // ---- Configurator ----------------------------------------------------

    /** Opens the configurator on the gate near the player, when they may configure it. */
    public static void openConfigurator(ServerPlayer player) {
        // Needs the configurator permission, a gate in range, and the CONFIGURE right on that
        // gate.
        if (!SGPermissions.check(player, SGPermissions.CONFIGURATOR)) {
            return;
        }
        Optional<Stargate> gate = GateTargeting.find(player, range());
        if (gate.isEmpty()) {
            tell(player, "message.sgcraft.no_gate_near", "There is no gate near you");
            return;
        }
        if (!gate.get().access().allows(cause(player), GateRight.CONFIGURE)) {
            tell(player, "message.sgcraft.cannot_configure", "You aren't allowed to configure this gate");
            return;
        }
        sendConfigurator(player, gate.get(), true, "");
    }

    private static String json(Component name) {
        // Encodes the display name as JSON text for the client, or "" when encoding fails.
        return ComponentSerialization.CODEC
                .encodeStart(JsonOps.INSTANCE, name)
                .result()
                .map(com.google.gson.JsonElement::toString)
                .orElse("");
    }

    private static void sendConfigurator(ServerPlayer player, Stargate gate, boolean open, String message) {
        Registry<GateProperty<?>> properties = player.level()
                .getServer()
                .registryAccess()
                .lookupOrThrow(SGCraftRegistries.GATE_PROPERTY);
        // Players who do not manage the gate see neither the PLAYER_RIGHTS property nor the list
        // of players.
        boolean manage = gate.access().mayManage(cause(player));
        List<ToolPayloads.Property> values = new ArrayList<>();
        for (GateProperty<?> property : properties) {
            Identifier id = properties.getKey(property);
            // Properties without a registry id are skipped.
            if (id != null && (manage || property != GateProperties.PLAYER_RIGHTS)) {
                values.add(property(gate, id, property));
            }
        }
        // Only the gate types this gate's size supports, plus the type it already has
        List<String> types = new ArrayList<>();
        List<String> typeNames = new ArrayList<>();
        // Keeps a type the gate already has even when its size no longer supports it, so the
        // picker can show the current value.
        player.level()
                .getServer()
                .registryAccess()
                .lookupOrThrow(SGCraftRegistries.GATE_TYPE)
                .listElements()
                .filter(type -> type.value().supports(gate.size()) || type.value() == gate.type().value())
                .forEach(type -> {
                    types.add(type.key().identifier().toString());
                    // typeNames stays parallel to types, one entry for each.
                    typeNames.add(json(type.value().name()));
                });
        // Only the iris types this gate's type accepts, so the picker never offers one it would refuse
        List<String> irisTypes = new ArrayList<>();
        List<String> irisNames = new ArrayList<>();
        player.level().getServer().registryAccess()
                .lookupOrThrow(SGCraftRegistries.IRIS_TYPE)
                .listElements()
                .filter(iris -> gate.type().value().acceptsIris(iris.key()))
                .forEach(iris -> {
                    irisTypes.add(iris.key().identifier().toString());
                    // irisNames stays parallel to irisTypes, one entry for each.
                    irisNames.add(json(iris.value().name()));
                });
        List<ToolPayloads.Named> players = new ArrayList<>();
        if (manage) {
            // Each player in PLAYER_RIGHTS is sent with a display name, which is the UUID text
            // when the cache has no name.
            for (UUID uuid : gate.get(GateProperties.PLAYER_RIGHTS).orElse(Map.of()).keySet()) {
                players.add(new ToolPayloads.Named(uuid.toString(), name(player, uuid)));
            }
        }
        Optional<ToolPayloads.Named> owner = gate.owner()
                .map(uuid -> new ToolPayloads.Named(uuid.toString(), name(player, uuid)));
        // The energy rate is sent as the reciprocal of the FORGE_ENERGY rate: a rate of 4 sends
        // 0.25.
        SGNetwork.send(player, new ToolPayloads.ConfiguratorState(
                open,
                info(player, gate),
                gate.chevrons(),
                types,
                gate.position().dimension().identifier().toString(),
                typeNames,
                irisTypes,
                irisNames,
                values,
                players,
                message,
                1.0 / SGCraftApi.get().energy().rate(PowerUnitBlockEntity.FORGE_ENERGY),
                GateOrientation.of(gate.orientation()).getSerializedName(),
                owner,
                manage,
                fitsFreely(player),
                SGPermissions.isAdmin(player),
                zpmLinks(player, gate)));
    }

    /** The ZPM devices a gate is linked to, each with how many ZPMs it holds, or why that is unknown. */
    private static List<String> zpmLinks(ServerPlayer player, Stargate gate) {
        // One line per linked device, such as "1, 2, 3: 1 ZPM", or "2 ZPMs" for any other count.
        // Loaded is checked first, so only loaded positions are read. A device missing from a
        // loaded position reads "no longer there", and a missing world or unloaded position reads
        // "not loaded".
        List<String> links = new ArrayList<>();
        var server = player.level().getServer();
        ServerLevel level = server.getLevel(gate.position().dimension());
        for (GlobalPos device : ZpmLinks.devicesOf(server, gate.position())) {
            String at = device.pos().toShortString();
            if (level != null && level.isLoaded(device.pos())) {
                if (level.getBlockEntity(device.pos()) instanceof ZpmDeviceBlockEntity found) {
                    links.add(at + ": " + found.loaded() + (found.loaded() == 1 ? " ZPM" : " ZPMs"));
                } else {
                    links.add(at + ": no longer there");
                }
            } else {
                links.add(at + ": not loaded");
            }
        }
        return links;
    }

    /** Whether the player may change the gate's type, chevrons, iris and invulnerability without upgrades. */
    private static boolean fitsFreely(ServerPlayer player) {
        // Creative players and admins change type, chevrons, iris and invulnerability directly,
        // without upgrades.
        return player.isCreative() || SGPermissions.isAdmin(player);
    }

    /**
     * Uses the server's name cache and falls back to the UUID text when the name is unknown.
     */
    private static String name(ServerPlayer player, UUID uuid) {
        return player.level()
                .getServer()
                .services()
                .nameToIdCache()
                .get(uuid)
                .map(NameAndId::name)
                .orElse(uuid.toString());
    }

    private static <T> ToolPayloads.Property property(Stargate gate, Identifier id, GateProperty<T> property) {
        // own is the value set on this gate itself. The client gets it with a flag saying whether
        // it is set, and the fallback shown when it is not.
        Optional<T> own = SGServer.require().stargates().ownProperty(gate.position(), property);
        return new ToolPayloads.Property(
                id.toString(),
                json(property, own),
                own.isPresent(),
                json(property, fallback(gate, property)));
    }

    private static <T> String json(GateProperty<T> property, Optional<T> value) {
        // An empty or unencodable value is sent as "".
        return value.flatMap(v -> property.codec().encodeStart(JsonOps.INSTANCE, v).result())
                .map(com.google.gson.JsonElement::toString)
                .orElse("");
    }

    /**
     * What the gate falls back to when left with no value of its own: the inherited value, else the server default
     * the property stands in for.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Optional<T> fallback(Stargate gate, GateProperty<T> property) {
        // A value inherited from elsewhere takes priority over any config default.
        Optional<T> inherited = SGServer.require().stargates().inherited(gate.position(), property);
        if (inherited.isPresent()) {
            return inherited;
        }

        // Each property below is matched by identity, so its value has the property's type and the
        // raw casts hold.
        // The default ring speed comes from the gate's type, using Milky Way when the type has no
        // registry key.
        if (property == GateProperties.RING_SPEED) {
            return (Optional) Optional.of(DialStyle.of(gate.type().unwrapKey().orElse(GateTypes.MILKY_WAY))
                    .defaultSpeed());
        }

        // These three defaults come straight from the server config.
        SGConfig config = SGServer.require().config();
        if (property == GateProperties.ENERGY_PER_NAQUADAH) {
            return (Optional) Optional.of(config.energyPerNaquadah());
        }
        if (property == GateProperties.DISTANCE_FACTOR_MULTIPLIER) {
            return (Optional) Optional.of(config.distanceFactorMultiplier());
        }
        if (property == GateProperties.INTER_WORLD_MULTIPLIER) {
            return (Optional) Optional.of(config.interWorldMultiplier());
        }

        // The per-kind dial cost defaults
        DialCosts costs = config.dialCosts();
        // Each dial cost kind has an enabled property and an energy property, and each maps to its
        // own field of the config's cost entry.
        for (DialCosts.Kind kind : DialCosts.Kind.values()) {
            if (property == kind.enabledProperty()) {
                return (Optional) Optional.of(costs.get(kind).enabled());
            }
            if (property == kind.energyProperty()) {
                return (Optional) Optional.of(costs.get(kind).energy());
            }
        }

        // Any other property has no fallback, and the client gets "".
        return Optional.empty();
    }

    /**
     * The gate a configurator request names: one near the player when they hold a configurator, else one listed
     * on the held tablet.
     */
    private static Optional<Stargate> configured(ServerPlayer player, String world, BlockPos pos) {
        // Identifier.tryParse gives null for an unparseable world, which limits the lookup to the
        // player's own surroundings.
        Identifier id = Identifier.tryParse(world);
        // The player's own range wins; the tablet's list is the fallback
        if (holding(player, SGItems.CONFIGURATOR)
                && (id == null || id.equals(player.level().dimension().identifier()))) {
            Optional<Stargate> near = near(player, pos);
            // A nearby gate is returned when found. With an unparseable world the nearby result is
            // final even when empty; otherwise the tablet is tried next.
            if (near.isPresent() || id == null) {
                return near;
            }
        }
        // The tablet path needs the exact dimension and position to be listed on a held tablet and
        // the gate to still exist. No reach check applies to it.
        GlobalPos at = GlobalPos.of(ResourceKey.create(Registries.DIMENSION, id), pos);
        return tablet(player)
                .filter(stack -> tabletGates(stack).stream().anyMatch(listed -> listed.position().equals(at)))
                .flatMap(stack -> SGCraftApi.get().stargates().at(at))
                .filter(Stargate::exists);
    }

    /**
     * Applies the configurator sheet. The gate's type, chevrons, iris and invulnerability change here only for
     * creative players and operators; others use upgrades.
     */
    public static void configurator(ServerPlayer player, ToolPayloads.ConfiguratorApply apply) {
        // The required permission follows the held item: the configurator's when one is held, else
        // the tablet's.
        if (!SGPermissions.check(player,
                holding(player, SGItems.CONFIGURATOR) ? SGPermissions.CONFIGURATOR : SGPermissions.TABLET)) {
            return;
        }
        Optional<Stargate> found = configured(player, apply.world(), apply.gate());
        if (found.isEmpty()) {
            tell(player, "message.sgcraft.no_gate_near", "There is no gate near you");
            return;
        }
        Stargate gate = found.get();
        Cause cause = cause(player);
        if (!gate.access().allows(cause, GateRight.CONFIGURE)) {
            tell(player, "message.sgcraft.cannot_configure", "You aren't allowed to configure this gate");
            return;
        }
        // A refresh only resends the sheet and changes nothing.
        if (apply.refresh()) {
            sendConfigurator(player, gate, false, "");
            return;
        }
        List<String> problems = new ArrayList<>();
        boolean free = fitsFreely(player);
        // Set when a requested change needs an upgrade item instead
        boolean upgradesOnly = false;
        // An empty gate type means the type is left unchanged.
        if (!apply.gateType().isEmpty()) {
            Identifier id = Identifier.tryParse(apply.gateType());
            Optional<Holder.Reference<GateType>> type = id == null
                    ? Optional.empty()
                    : player.level().getServer().registryAccess().lookupOrThrow(SGCraftRegistries.GATE_TYPE).get(id);
            if (type.isEmpty()) {
                problems.add("There is no gate type " + apply.gateType());
            } else if (!gate.type().equals(type.get())) {
                if (free) {
                    problem(problems, "type", gate.setType(type.get(), cause));
                } else {
                    upgradesOnly = true;
                }
            }
        }
        // Zero or less means chevrons are left unchanged.
        if (apply.chevrons() > 0 && apply.chevrons() != gate.chevrons()) {
            if (free) {
                problem(problems, "chevrons", gate.setChevrons(apply.chevrons(), cause));
            } else {
                upgradesOnly = true;
            }
        }
        // An empty orientation leaves the gate's orientation as it is.
        if (!apply.orientation().isEmpty()) {
            turn(gate, apply.orientation(), cause, problems);
        }
        Registry<GateProperty<?>> properties = player.level()
                .getServer()
                .registryAccess()
                .lookupOrThrow(SGCraftRegistries.GATE_PROPERTY);
        // Changes are applied in order. An unknown id is noted as a problem and skipped, and the
        // rest still apply.
        for (ToolPayloads.Change change : apply.changes()) {
            Identifier id = Identifier.tryParse(change.id());
            GateProperty<?> property = id == null ? null : properties.getValue(id);
            if (property == null) {
                problems.add("There is no property " + change.id());
                continue;
            }
            // The iris and invulnerability change here only for creative players and operators
            if ((property == GateProperties.IRIS || property == GateProperties.INVULNERABLE) && !free) {
                upgradesOnly = true;
                continue;
            }
            change(player, gate, property, change, cause, problems);
        }

        // One combined note is added, however many changes needed an upgrade.
        if (upgradesOnly) {
            problems.add(
                    "Use a gate upgrade, a chevron upgrade, an iris upgrade or a shield upgrade to change the gate's type, chevrons or iris. "
                            + "Only operators and creative players change Invulnerable");
        }
        String name = apply.addPlayer().strip();
        if (!name.isEmpty()) {
            // Online now: no lookup needed
            ServerPlayer online = player.level().getServer().getPlayerList().getPlayerByName(name);
            if (online != null) {
                // An online player is added straight away, with no lookup.
                addPlayer(gate, online.nameAndId(), cause, problems);
            } else if (LOOKING_UP.add(player.getUUID())) {
                // The lookup may touch disk; its answer is handled back on the server thread
                lookUp(player, gate, name, cause, problems);
                // Returns without replying: the lookup's completion sends the sheet, together with
                // the problems gathered so far.
                return;
            } else {
                problems.add("Still looking up the last player added");
            }
        }
        // The reply reports either "Changes saved" or every problem found.
        sendConfigurator(player, gate, false, outcome(problems));
    }

    /** Unlinks one ZPM device from the gate, for those who manage the gate, when it is linked to this gate. */
    public static void unlinkZpm(ServerPlayer player, ToolPayloads.ConfiguratorUnlinkZpm unlink) {
        // The required permission follows the held item, as in configurator().
        if (!SGPermissions.check(player,
                holding(player, SGItems.CONFIGURATOR) ? SGPermissions.CONFIGURATOR : SGPermissions.TABLET)) {
            return;
        }
        Optional<Stargate> found = configured(player, unlink.world(), unlink.gate());
        if (found.isEmpty()) {
            tell(player, "message.sgcraft.no_gate_near", "There is no gate near you");
            return;
        }
        Stargate gate = found.get();
        Cause cause = cause(player);
        // Unlinking needs both the CONFIGURE right and manager standing on the gate.
        if (!gate.access().allows(cause, GateRight.CONFIGURE) || !gate.access().mayManage(cause)) {
            tell(player, "message.sgcraft.zpm_link.not_manager",
                    "Only the gate's owner or an operator unlinks its ZPM devices");
            return;
        }
        var server = player.level().getServer();
        // The device position is taken in the gate's dimension.
        GlobalPos device = GlobalPos.of(gate.position().dimension(), unlink.device());
        // Only a device currently linked to this exact gate is unlinked.
        if (ZpmLinks.gateOf(server, device).filter(gate.position()::equals).isEmpty()) {
            tell(player, "message.sgcraft.zpm_link.not_linked",
                    "That ZPM device isn't linked to this gate");
            return;
        }
        ZpmLinks.unlink(server, device);
        player.sendOverlayMessage(Component.translatableWithFallback(
                        "message.sgcraft.zpm_link.unlinked_from_gate",
                        "Unlinked the ZPM device at %s", unlink.device().toShortString())
                .withStyle(ChatFormatting.GREEN));
    }

    private static String outcome(List<String> problems) {
        // Problems are joined with "; ", for example "chevrons: You aren't allowed to do that;
        // There is no property x".
        return problems.isEmpty() ? "Changes saved" : String.join("; ", problems);
    }

    /** Resolves an offline name without holding the server thread: an uncached name is a disk hit. */
    private static void lookUp(
            ServerPlayer player, Stargate gate, String name, Cause cause, List<String> problems) {
        MinecraftServer server = player.level().getServer();
        // The cache lookup runs on the non-critical IO pool. whenCompleteAsync with the server as
        // executor brings the answer back to the server thread.
        CompletableFuture.supplyAsync(
                        () -> server.services().nameToIdCache().get(name), Util.nonCriticalIoPool())
                .whenCompleteAsync((found, error) -> {
                    // Released first, so every outcome, including a failed lookup, frees the
                    // player for the next one.
                    LOOKING_UP.remove(player.getUUID());
                    if (error != null || found.isEmpty()) {
                        problems.add("No player called " + name + " has been seen");
                    } else if (gate.exists() && gate.access().allows(cause, GateRight.CONFIGURE)) {
                        addPlayer(gate, found.get(), cause, problems);
                    }
                    // Only replies while the player and the gate are still there.
                    if (!player.isRemoved() && gate.exists()) {
                        sendConfigurator(player, gate, false, outcome(problems));
                    }
                }, server);
    }

    /** Turns a gate lying flat face up or face down, as named. */
    private static void turn(Stargate gate, String name, Cause cause, List<String> problems) {
        // The orientation is matched by its serialized name, exactly as the client sends it.
        Optional<GateOrientation> lying = Arrays.stream(GateOrientation.values())
                .filter(each -> each.getSerializedName().equals(name))
                .findFirst();
        // Only face-up or face-down orientations are accepted.
        if (lying.isEmpty() || !lying.get().isFlat()) {
            problems.add("A gate can only be turned face up or face down, not " + name);
            return;
        }
        // The gate must already lie flat, so this can only flip it between face up and face down.
        if (!GateOrientation.of(gate.orientation()).isFlat()) {
            problems.add("Only a gate lying flat can be turned");
            return;
        }
        // Keeps the direction the gate faces

        problem(problems, "orientation", gate.setOrientation(lying.get().frontAndTop(GateOrientation.facing(gate.orientation())), cause));
    }

    /** Applies one property, an empty one taking it away and an invalid one listing itself as a problem. */
    private static <T> void change(
            ServerPlayer player, Stargate gate, GateProperty<T> property, ToolPayloads.Change change, Cause cause, List<String> problems) {
        // The value before the change, kept to decide whether an iris upgrade item is given back.
        Optional<T> before = gate.get(property);

        // A gate whose iris counts as included gives nothing back when its iris is swapped.
        boolean included = gate instanceof SGStargate built && built.irisIncluded();
        // Empty JSON removes the property. NO_CHANGE is not reported as a problem.
        if (change.json().isEmpty()) {
            ActionResult result = gate.remove(property, cause);
            if (result != ActionResult.NO_CHANGE) {
                problem(problems, change.id(), result);
            }
            if (!included) {
                irisChanged(player, property, before, gate.get(property));
            }

            return;
        }

        Optional<T> value;
        // Malformed JSON throws from JsonParser, and a codec failure yields an empty result. Both
        // give the same "isn't valid" message.
        try {
            value = property.codec()
                    .parse(JsonOps.INSTANCE, JsonParser.parseString(change.json().get()))
                    .result();
        } catch (RuntimeException e) {
            problems.add(change.id() + " isn't valid");
            return;
        }

        if (value.isEmpty()) {
            problems.add(change.id() + " isn't valid");
        } else if (!value.equals(before)) {
            problem(problems, change.id(), gate.set(property, value.get(), cause));
            if (!included) {
                irisChanged(player, property, before, gate.get(property));
            }
        }
    }

    /**
     * Gives back as an item what a survival player just had swapped away from their gate, so an iris upgrade
     * is an upgrade and not a one-way trade.
     */
    private static void irisChanged(ServerPlayer player, GateProperty<?> property, Optional<?> before, Optional<?> after) {
        // Nothing is given back unless the iris changed from an existing value and the player is
        // not in creative.
        if (property != GateProperties.IRIS || before.isEmpty() || after.equals(before) || player.isCreative()) {
            return;
        }
        // The old value is an iris type key. The upgrade item for that type, when there is one,
        // goes back into the player's inventory.
        if (before.get() instanceof ResourceKey<?> key) {
            key.cast(SGCraftRegistries.IRIS_TYPE)
                    .flatMap(IrisUpgradeItem::forType)
                    .ifPresent(upgrade -> player.getInventory()
                            .placeItemBackInInventory(new ItemStack(upgrade), Prediction.SERVER_ONLY));
        }
    }

    private static void addPlayer(Stargate gate, NameAndId found, Cause cause, List<String> problems) {
        // Copied into a mutable map, because the stored value is treated as read-only.
        Map<UUID, Set<GateRight>> rights = new HashMap<>(gate.get(GateProperties.PLAYER_RIGHTS).orElse(Map.of()));
        // A player who is already listed is skipped without a message.
        if (rights.containsKey(found.id())) {
            return;
        }

        // The cap is checked before adding, using MAX_ENTRIES.
        if (rights.size() >= GateProperties.MAX_ENTRIES) {
            problems.add("A gate lists at most 256 players");
            return;
        }

        // A new player starts with the gate's DEFAULT_RIGHTS, or with none when that is unset.
        rights.put(found.id(), gate.get(GateProperties.DEFAULT_RIGHTS).orElse(Set.of()));
        // The whole map is set again as an immutable copy.
        problem(problems, "player_rights", gate.set(GateProperties.PLAYER_RIGHTS, Map.copyOf(rights), cause));
    }

    private static void problem(List<String> problems, String what, ActionResult result) {
        // Only results other than DONE and NO_CHANGE are recorded, prefixed with what was changed,
        // for example "type: You aren't allowed to do that".
        if (result != ActionResult.DONE && result != ActionResult.NO_CHANGE) {
            problems.add(what + ": " + explain(result));
        }
    }
}
