/*
 * Answers whether a gate may connect to another gate and whether a player holds a right on it,
 * reading the gate's stored owner, rights maps and address rules on every call. Connection checks
 * look for an address rule that reaches the other gate and otherwise fall back to the gate-wide
 * direction flags. Player checks combine the admin node with owner, per-player and default rights.
 * Both kinds post a Check event seeded with the computed answer and return whatever the event
 * holds afterwards; mayManage posts no event.
 */
package com.valsalor.sgcraft.mod.access;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.access.AddressRule;
import com.valsalor.sgcraft.api.access.GateAccess;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.event.SGEventBus;
import com.valsalor.sgcraft.mod.event.SGEvents;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

// The access policy for a gate, computed server-side from the gate's owner, rights lists and address
// rules; each result is posted as a Check event that may change it.
public final class SGGateAccess implements GateAccess {

    private final SGStargate gate;

    public SGGateAccess(final SGStargate gate) {
        this.gate = gate;
    }

    @Override
    public boolean allowsIncoming(final Stargate from) {
        // A matching address rule overrides the gate-wide flag; with neither one set, incoming
        // connections are allowed.
        final boolean rule = this.rule(from).map(AddressRule::incoming)
            .orElseGet(() -> this.gate.get(GateProperties.ALLOW_INCOMING).orElse(true));
        return SGEventBus.get().post(new SGEvents.CheckConnection(Cause.of(this.gate.server()), this.gate,
            from, true, rule)).allowed();
    }

    @Override
    public boolean allowsOutgoing(final Stargate to) {
        final boolean rule = this.rule(to).map(AddressRule::outgoing)
            .orElseGet(() -> this.gate.get(GateProperties.ALLOW_OUTGOING).orElse(true));
        return SGEventBus.get().post(new SGEvents.CheckConnection(Cause.of(this.gate.server()), this.gate,
            to, false, rule)).allowed();
    }

    /**
     * Each rule's address is resolved in this gate's dimension and matched to the other gate by
     * position, so the first matching entry in the map's iteration order wins. An address that
     * reaches no gate is skipped.
     */
    private Optional<AddressRule> rule(final Stargate other) {
        final Map<Address, AddressRule> rules =
            this.gate.get(GateProperties.ADDRESS_RULES).orElse(Map.of());
        if (rules.isEmpty()) {
            return Optional.empty();
        }
        for (final Map.Entry<Address, AddressRule> rule : rules.entrySet()) {
            final Optional<Stargate> reached = this.gate.stargates()
                .byAddress(rule.getKey(), this.gate.position().dimension());
            if (reached.isPresent() && reached.get().position().equals(other.position())) {
                return Optional.of(rule.getValue());
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean allows(final UUID player, final GateRight right) {
        // Admin status can only be checked for a player who is online.
        final ServerPlayer online = this.gate.server().getPlayerList().getPlayer(player);
        final boolean allowed = (online != null && SGPermissions.isAdmin(online)) || this.listed(player, right);
        return SGEventBus.get().post(new SGEvents.CheckPlayer(Cause.of(this.gate.server()), this.gate,
            Optional.of(player), right, allowed)).allowed();
    }

    @Override
    public boolean allows(final Cause cause, final GateRight right) {
        final Optional<Player> player = cause.first(Player.class);
        // A cause with no player in it is allowed, and the event then carries no player.
        final boolean allowed = player.map(p -> SGPermissions.isAdmin(p) || this.listed(p.getUUID(), right))
            .orElse(true);
        return SGEventBus.get().post(new SGEvents.CheckPlayer(cause, this.gate, player.map(Player::getUUID),
            right, allowed)).allowed();
    }

    @Override
    public boolean mayManage(final Cause cause) {
        // Only admins and the owner may manage; as with allows, a cause without a player is
        // allowed.
        return cause.first(Player.class)
            .map(player -> SGPermissions.isAdmin(player) || this.gate.owner()
                .filter(player.getUUID()::equals).isPresent()).orElse(true);
    }

    private boolean listed(final UUID player, final GateRight right) {
        // The owner holds every right.
        if (this.gate.owner().filter(player::equals).isPresent()) {
            return true;
        }
        // A per-player entry replaces the default rights entirely. With PLAYER_RIGHTS {p: {}} and
        // DEFAULT_RIGHTS containing the right, p is still refused.
        final Set<GateRight> rights = this.gate.get(GateProperties.PLAYER_RIGHTS).orElse(Map.of()).get(player);
        if (rights != null) {
            return rights.contains(right);
        }
        return this.gate.get(GateProperties.DEFAULT_RIGHTS).orElse(Set.of()).contains(right);
    }
}
