/*
 * Turns one requested change to a stored gate property into the value that should actually be
 * stored, after the relevant Pre events have had their say. adjust dispatches on the property's
 * identity to one of four helpers. The map-valued properties, address rules and player rights, are
 * compared key by key, so each changed key raises its own Pre event. The two direction flags and
 * the default rights each raise one gate-wide event. Post events are not posted here: each is
 * appended to the caller's posts list as a Runnable, so the caller decides when they run.
 */
package com.valsalor.sgcraft.mod.access;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.access.AddressRule;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.mod.event.SGEventBus;
import com.valsalor.sgcraft.mod.event.SGEvents;
import com.valsalor.sgcraft.mod.gate.SGStargate;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

// Runs the vetoable Pre events for a change to a gate-access property and returns the corrected value,
// queueing the matching Post events in `posts`.
public final class AccessChanges {

    private AccessChanges() {}

    // The corrected value to store; properties that are not about access pass through unchanged.
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> adjust(final SGStargate gate, final GateProperty<T> property,
            final Optional<T> old, final Optional<T> value, final Cause cause, final List<Runnable> posts) {
        // Comparisons are by identity, so only the exact registered property instances are
        // handled; the unchecked casts rely on each instance carrying the matching value type.
        if (property == GateProperties.ADDRESS_RULES) {
            return (Optional<T>) rules(gate, (Optional<Map<Address, AddressRule>>) old,
                (Optional<Map<Address, AddressRule>>) value, cause, posts);
        }
        if (property == GateProperties.ALLOW_INCOMING || property == GateProperties.ALLOW_OUTGOING) {
            return (Optional<T>) defaults(gate, (GateProperty<Boolean>) property, (Optional<Boolean>) value,
                cause, posts);
        }
        if (property == GateProperties.PLAYER_RIGHTS) {
            return (Optional<T>) players(gate, (Optional<Map<UUID, Set<GateRight>>>) old,
                (Optional<Map<UUID, Set<GateRight>>>) value, cause, posts);
        }
        if (property == GateProperties.DEFAULT_RIGHTS) {
            return (Optional<T>) defaultRights(gate, (Optional<Set<GateRight>>) old,
                (Optional<Set<GateRight>>) value, cause, posts);
        }
        // Any other property is returned exactly as requested, with no events raised.
        return value;
    }

    private static Optional<Map<Address, AddressRule>> rules(final SGStargate gate,
            final Optional<Map<Address, AddressRule>> old, final Optional<Map<Address, AddressRule>> value,
            final Cause cause, final List<Runnable> posts) {
        // An absent value means the property is being cleared, so the comparison target is what
        // the gate would then fall back to: the registry default, or no rules at all.
        final Map<Address, AddressRule> before = old.orElse(Map.of());
        final Map<Address, AddressRule> after =
            value.orElseGet(() -> gate.stargates().defaultOf(GateProperties.ADDRESS_RULES).orElse(Map.of()));
        // Per-address events, so a veto is local to one address; the stored map is corrected wholesale.
        final Map<Address, AddressRule> result = new LinkedHashMap<>(after);
        // The union of keys covers added, removed and changed addresses; HashSet iteration gives
        // these events no set order.
        final Set<Address> addresses = new HashSet<>(before.keySet());
        addresses.addAll(after.keySet());
        for (final Address address : addresses) {
            final Optional<AddressRule> was = Optional.ofNullable(before.get(address));
            final Optional<AddressRule> will = Optional.ofNullable(after.get(address));
            if (was.equals(will)) {
                continue;
            }
            final SGEvents.AddressRulePre pre = SGEventBus.get()
                .post(new SGEvents.AddressRulePre(cause, gate, Optional.of(address), was, will));
            // A veto restores the old rule for this address; otherwise the handler's rule is used,
            // which may be rewritten or emptied. Example: before {A: r1}, after {B: r2}; if A's
            // Pre passes with no rule and B's is canceled, B falls back to its absent old rule,
            // result ends up empty, and a Post is queued only for A.
            final Optional<AddressRule> settled = pre.isCanceled() ? was : pre.newRule();
            settled.ifPresentOrElse(rule -> result.put(address, rule), () -> result.remove(address));
            // Posts are queued only when the address's rule actually ends up different from
            // before.
            if (!settled.equals(was)) {
                posts.add(() -> SGEventBus.get()
                    .post(new SGEvents.AddressRulePost(cause, gate, Optional.of(address), was, settled)));
            }
        }
        // If the request was a clear and no handler changed anything, empty is kept so the gate
        // goes on following the default instead of storing a copy of it.
        return value.isEmpty() && result.equals(after) ? Optional.empty() : Optional.of(Map.copyOf(result));
    }

    // The gate-wide directions behave as one address rule for everybody; under a veto the other direction
    // is kept, and the bare boolean stored is `Optional.empty()` when the Pre handler removes the rule.
    private static Optional<Boolean> defaults(final SGStargate gate, final GateProperty<Boolean> property,
            final Optional<Boolean> value, final Cause cause, final List<Runnable> posts) {
        final boolean incoming = property == GateProperties.ALLOW_INCOMING;
        // The old rule is built from both stored directions, each read as true when unset.
        final AddressRule was = new AddressRule(gate.get(GateProperties.ALLOW_INCOMING).orElse(true),
            gate.get(GateProperties.ALLOW_OUTGOING).orElse(true));
        // When clearing, the target is the registry default for this direction, or true.
        final boolean wanted = value.orElseGet(() -> gate.stargates().defaultOf(property).orElse(true));
        // Only the requested direction changes; the other one is carried over from the stored
        // values.
        final AddressRule will = incoming ? new AddressRule(wanted, was.outgoing())
            : new AddressRule(was.incoming(), wanted);
        final SGEvents.AddressRulePre pre = SGEventBus.get()
            .post(new SGEvents.AddressRulePre(cause, gate, Optional.empty(), Optional.of(was),
                Optional.of(will)));
        if (pre.isCanceled()) {
            return Optional.of(incoming ? was.incoming() : was.outgoing());
        }
        if (pre.newRule().isEmpty()) {
            // Deleting the rule restores the defaults; there is no rule left to report as stored.
            posts.add(() -> SGEventBus.get().post(new SGEvents.AddressRulePost(cause, gate, Optional.empty(),
                Optional.of(was), Optional.empty())));
            return Optional.empty();
        }
        // Unlike the per-address path, a Post is queued whenever the Pre is not canceled, even if
        // the handler left the rule as it was.
        final AddressRule settled = pre.newRule().get();
        posts.add(() -> SGEventBus.get().post(new SGEvents.AddressRulePost(cause, gate, Optional.empty(),
            Optional.of(was), Optional.of(settled))));
        // Only this direction's half of the handler's rule is returned, so a change the handler
        // makes to the other direction appears in the Post but is not stored by this call.
        return Optional.of(incoming ? settled.incoming() : settled.outgoing());
    }

    private static Optional<Map<UUID, Set<GateRight>>> players(final SGStargate gate,
            final Optional<Map<UUID, Set<GateRight>>> old, final Optional<Map<UUID, Set<GateRight>>> value,
            final Cause cause, final List<Runnable> posts) {
        final Map<UUID, Set<GateRight>> before = old.orElse(Map.of());
        // Unlike address rules, a clear is compared against an empty map, with no registry
        // default.
        final Map<UUID, Set<GateRight>> after = value.orElse(Map.of());
        // Per-player events, so a veto is local to one player; the stored map is corrected wholesale.
        final Map<UUID, Set<GateRight>> result = new LinkedHashMap<>(after);
        final Set<UUID> players = new HashSet<>(before.keySet());
        players.addAll(after.keySet());
        for (final UUID player : players) {
            final Optional<Set<GateRight>> was = Optional.ofNullable(before.get(player));
            final Optional<Set<GateRight>> will = Optional.ofNullable(after.get(player));
            if (Objects.equals(was, will)) {
                continue;
            }
            final SGEvents.RightsPre pre = SGEventBus.get()
                .post(new SGEvents.RightsPre(cause, gate, Optional.of(player), was, will));
            // Settled as for addresses: a veto keeps the player's old rights; otherwise the
            // handler's set is used, and an empty result removes the player's entry.
            final Optional<Set<GateRight>> settled = pre.isCanceled() ? was : pre.newRights();
            settled.ifPresentOrElse(rights -> result.put(player, rights), () -> result.remove(player));
            if (!settled.equals(was)) {
                posts.add(() -> SGEventBus.get()
                    .post(new SGEvents.RightsPost(cause, gate, Optional.of(player), was, settled)));
            }
        }
        // As with address rules, a clear that no handler touched stays empty.
        return value.isEmpty() && result.equals(after) ? Optional.empty() : Optional.of(Map.copyOf(result));
    }

    private static Optional<Set<GateRight>> defaultRights(final SGStargate gate,
            final Optional<Set<GateRight>> old, final Optional<Set<GateRight>> value, final Cause cause,
            final List<Runnable> posts) {
        // The new value is always present: handlers see a clear as the registry default, or an
        // empty set.
        final Optional<Set<GateRight>> will =
            Optional.of(value.orElseGet(() -> gate.stargates().defaultOf(GateProperties.DEFAULT_RIGHTS).orElse(Set.of())));
        final SGEvents.RightsPre pre = SGEventBus.get()
            .post(new SGEvents.RightsPre(cause, gate, Optional.empty(), old, will));
        // A veto returns the stored value unchanged and queues no Post.
        if (pre.isCanceled()) {
            return old;
        }
        final Optional<Set<GateRight>> settled = pre.newRights();
        // A Post is queued for every change that is not canceled, including one the handler left
        // equal to the old value.
        posts.add(() -> SGEventBus.get().post(new SGEvents.RightsPost(cause, gate, Optional.empty(), old,
            settled)));
        // An empty result from the handler clears the property.
        return settled.isEmpty() ? Optional.empty() : settled;
    }
}
