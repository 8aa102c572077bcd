package com.valsalor.sgcraft.mod.tool;

import com.valsalor.sgcraft.api.SGCraftApi;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.gate.GateTargeting;
import com.valsalor.sgcraft.mod.gate.LockDials;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.network.SGNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * The Explorer Dialer session: the GUI opening (recording the gate in front of the
 * player as visited), the refresh while it is open, and the actions — dial the
 * listed gate, disconnect, rename.
 *
 * <p>EDD permission is checked at open and on every action.
 */
public final class ExplorerDialer {

    /**
     * The most entries one refresh lists. A world can hold more gates; past the cap
     * the unvisited, unnamed entries are the first to leave, so visited gates and
     * nicknamed ones stay.
     */
    public static final int MAX_LISTED = 4000;

    /** The one listing order — shared by the GUI entries and the capped refresh. */
    private static final Comparator<ExplorerPayloads.Listed> ORDER = Comparator
            .comparing(ExplorerPayloads.Listed::world)
            .thenComparing(ExplorerPayloads.Listed::address);

    /** At most one refresh every 20 ticks per player, four other actions a second. */
    private static final ActionThrottle THROTTLE = new ActionThrottle(20, 4);

    private ExplorerDialer() {
    }

    /** Open the Explorer Dialer: record the gate in front as visited, then send the first state. */
    public static void open(ServerPlayer player) {
        if (!SGPermissions.check(player, SGPermissions.EDD)) return;
        // Only a gate within tool range is recorded; open goes ahead even with no gate in front.
        GateTargeting.find(player, ToolActions.range())
                .ifPresent(gate -> ExplorerData.visit(player, gate.position()));
        send(player, true, "");
    }

    /** Apply one action, then push the refreshed state to the open session. */
    public static void action(ServerPlayer player, ExplorerPayloads.Action action) {
        if (!SGPermissions.check(player, SGPermissions.EDD)) return;
        // Refreshes get their own quiet window; every other action counts against the per-second rate.
        if (!THROTTLE.allows(player, action.kind() == ExplorerPayloads.Action.Kind.REFRESH)) return;
        // the window stays open after the hand drops the item — every action
        // only answers with a notice until it is back in hand
        if (!holding(player)) {
            send(player, false, "You aren't holding an explorer dialer");
            return;
        }
        var listed = parse(action.gate());
        var message = "";
        switch (action.kind()) {
            case DIAL -> {
                var target = GateTargeting.find(player, ToolActions.range());
                // The address is resolved from the nearby gate's dimension, matching the address
                // shown in the listing.
                var address = listed.flatMap(gate -> SGCraftApi.get().addressing().addressOf(
                        gate, target.map(near -> near.position().dimension()).orElse(player.level().dimension())));
                // The checks run in this order: no nearby gate first, then no address.
                if (target.isEmpty()) {
                    message = "There is no gate near you";
                    break;
                }
                if (address.isEmpty()) {
                    message = "No address reaches that gate from here";
                    break;
                }
                if (LockDials.wanted(target.get())) {
                    // The lock-dial callback may run after the player has left, so the connection
                    // is checked before replying.
                    LockDials.start(target.get(), address.get(), ToolActions.cause(player), result -> {
                        if (player.connection != null) send(player, false, ToolActions.explain(target.get(), result));
                    });
                } else {
                    // Gates whose chevrons lock on dial use QUICK mode. A dial that has already
                    // ended answers in the immediate state below; a running one sends only a
                    // non-connected result, later.
                    CompletableFuture<DialResult> dial = target.get().dial(address.get(), target.get().get(GateProperties.CHEVRONS_LOCK_ON_DIAL).orElse(false)
                                    ? DialMode.QUICK : DialMode.STANDARD, ToolActions.cause(player))
                            .toCompletableFuture();
                    DialResult now = dial.getNow(null);
                    if (now != null) {
                        message = ToolActions.explain(now);
                    } else {
                        dial.thenAccept(result -> {
                            if (result != DialResult.CONNECTED && player.connection != null) {
                                send(player, false, ToolActions.explain(result));
                            }
                        });
                    }
                }
            }
            case DISCONNECT -> message = GateTargeting.find(player, ToolActions.range())
                    .map(gate -> ToolActions.explain(gate.disconnect(ToolActions.cause(player))))
                    .orElse("There is no gate near you");
            // A listing key that does not parse makes rename a silent no-op.
            case RENAME -> listed.ifPresent(gate -> ExplorerData.rename(
                    player.level().getServer(), player.getUUID(), gate, action.name()));
            default -> {
                // no action: the fresh state below is the whole refresh
            }
        }
        // Every allowed action ends with a full fresh state. Dial results may follow later as a
        // second message.
        send(player, false, message);
    }

    /** A gate id from the listing, back to a resolved position; garbage resolves to nothing. */
    private static Optional<GlobalPos> parse(String key) {
        var parts = key.split(" ");
        // The key must be exactly what key(GlobalPos) produces: a world id and three integers
        // separated by single spaces.
        if (parts.length != 4) return Optional.empty();
        var world = Identifier.tryParse(parts[0]);
        try {
            return world == null ? Optional.empty()
                    : Optional.of(GlobalPos.of(
                            ResourceKey.create(Registries.DIMENSION, world),
                            new BlockPos(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]))));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    private static boolean holding(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(SGItems.EDD)) return true;
        }
        return false;
    }

    private static void send(ServerPlayer player, boolean open, String message) {
        var target = GateTargeting.find(player, ToolActions.range());
        var entries = entries(player, target);
        SGNetwork.send(player, new ExplorerPayloads.State(
                open, target.map(gate -> ToolActions.info(player, gate)),
                listed(entries), entries.size(), message));
    }

    /**
     * The listing as shipped: the capped, stably ordered view of {@code entries}. Past
     * {@link #MAX_LISTED} the unvisited, unnamed entries go first; the rest is put back
     * in the listing order.
     */
    public static List<ExplorerPayloads.Listed> listed(List<ExplorerPayloads.Listed> entries) {
        // Under the cap, the input list is returned unchanged, which is the same instance.
        if (entries.size() <= MAX_LISTED) return entries;
        var kept = new ArrayList<>(entries);
        // a STABLE sort: kept entries (visited or nicknamed) rank first, in order
        kept.sort(Comparator.comparing(entry -> !entry.visited() && entry.name().isEmpty()));
        var listed = new ArrayList<>(kept.subList(0, MAX_LISTED));
        // The cut list is re-sorted, so the shipped order always matches ORDER.
        listed.sort(ORDER);
        return listed;
    }

    /**
     * Every generated gate the EDD lists, ordered by world id then address string, shared by
     * the open screen and the refresh. Addresses are resolved from the nearby gate's world,
     * or the player's own when no gate is near.
     */
    public static List<ExplorerPayloads.Listed> entries(ServerPlayer player) {
        return entries(player, GateTargeting.find(player, ToolActions.range()));
    }

    private static List<ExplorerPayloads.Listed> entries(ServerPlayer player, Optional<Stargate> near) {
        var from = near
                .map(gate -> gate.position().dimension())
                .orElse(player.level().dimension());
        var visited = ExplorerData.visited(player.level().getServer(), player.getUUID());
        var entries = new ArrayList<ExplorerPayloads.Listed>();
        SGServer.current().ifPresent(server -> server.stargates().store().gates().forEach(record -> {
            var gate = server.stargates().gate(record.position());
            // Gates that are not generated, or whose record no longer resolves to a gate, are
            // skipped entirely.
            if (gate.isEmpty() || !gate.get().get(GateProperties.GENERATED).orElse(false)) return;
            // an address-hidden gate lists no address
            var address = gate.get().get(GateProperties.ADDRESS_VISIBLE).orElse(true)
                    ? SGCraftApi.get().addressing().addressOf(record.position(), from)
                            .map(Address::toString)
                            .orElse("")
                    : "";
            entries.add(new ExplorerPayloads.Listed(
                    key(record.position()),
                    ExplorerData.name(player.level().getServer(), player.getUUID(), record.position()).orElse(""),
                    address,
                    record.position().dimension().identifier().toString(),
                    visited.contains(record.position()),
                    gate.get().state().name().toLowerCase(Locale.ROOT)
            ));
        }));
        entries.sort(ORDER);
        return entries;
    }

    /** The stable wire id of a gate: dimension, then the origin coordinates. */
    static String key(GlobalPos gate) {
        // A dimension id containing a space would break parse. This format must stay in step with
        // parse.
        return gate.dimension().identifier() + " " + gate.pos().getX() + " " + gate.pos().getY()
                + " " + gate.pos().getZ();
    }

}
