/*
 * Supplies the concrete event objects that carry a cause plus the gate, connection, position or
 * placement data a listener reads. Three private abstract bases stack: Base holds the required
 * cause, OfGate adds a required gate, and CancelableOfGate adds a plain canceled flag; each public
 * class extends the shallowest base that gives it what it needs. Pre-style classes expose setters
 * (costs, destination, placement, new values, rules, rights, the canceled flag) so that listener
 * changes stay on the event object, while every Post class keeps its fields final. Two shared
 * static helpers narrow property-typed values by property identity and reject negative costs.
 */
package com.valsalor.sgcraft.mod.event;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.access.AddressRule;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.event.Cancelable;
import com.valsalor.sgcraft.api.event.Event;
import com.valsalor.sgcraft.api.event.gate.AccessEvent;
import com.valsalor.sgcraft.api.event.gate.BreakGateEvent;
import com.valsalor.sgcraft.api.event.gate.ChangeGateOwnerEvent;
import com.valsalor.sgcraft.api.event.gate.ChangeGatePropertyEvent;
import com.valsalor.sgcraft.api.event.gate.ChangeGateStateEvent;
import com.valsalor.sgcraft.api.event.gate.ConnectionEvent;
import com.valsalor.sgcraft.api.event.gate.DialEvent;
import com.valsalor.sgcraft.api.event.gate.FormGateEvent;
import com.valsalor.sgcraft.api.event.gate.IrisEvent;
import com.valsalor.sgcraft.api.event.gate.PlaceGateEvent;
import com.valsalor.sgcraft.api.event.gate.TravelEvent;
import com.valsalor.sgcraft.api.gate.Connection;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GatePlacement;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.api.gate.GateSize;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.Iris;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.api.gate.Stargate;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.FrontAndTop;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;

/**
 * Implementations of the {@link com.valsalor.sgcraft.api.event} interfaces, each carrying a
 * {@link com.valsalor.sgcraft.api.Cause Cause}.
 *
 * <p>The private bases keep every {@code gate()}-style accessor defined once.
 */
public final class SGEvents {

    /**
     * The private constructor keeps this holder from being instantiated from outside; only the
     * nested classes are used.
     */
    private SGEvents() {
    }

    /**
     * Root of every event here; the cause accessor lives in this one place.
     */
    private abstract static class Base implements Event {

        private final Cause cause;

        Base(final Cause cause) {
            // Checked at construction, so a null cause fails here with a NullPointerException
            // naming "cause", and cause() cannot return null.
            this.cause = Objects.requireNonNull(cause, "cause");
        }

        @Override
        public Cause cause() {
            return this.cause;
        }

    }

    private abstract static class OfGate extends Base {

        private final Stargate gate;

        OfGate(final Cause cause, final Stargate gate) {
            super(cause);
            // Same rule as the cause: the gate is required at construction, so gate() is never
            // null for any subclass.
            this.gate = Objects.requireNonNull(gate, "gate");
        }

        public Stargate gate() {
            return this.gate;
        }

    }

    /**
     * Base for gate events that listeners may veto. With SGEventBus.post, listeners registered
     * with ignoreCanceled are skipped while the flag is true.
     */
    private abstract static class CancelableOfGate extends OfGate implements Cancelable {

        /**
         * Starts false, as any boolean field does, so a new event is not canceled until a listener
         * sets it.
         */
        private boolean canceled;

        CancelableOfGate(final Cause cause, final Stargate gate) {
            super(cause, gate);
        }

        @Override
        public boolean isCanceled() {
            return this.canceled;
        }

        @Override
        public void setCanceled(final boolean canceled) {
            // A plain assignment, so setCanceled(false) reverses an earlier veto; listeners later
            // in delivery order, including ignoreCanceled ones, then run again.
            this.canceled = canceled;
        }

    }

    /** {@link DialEvent.Pre}. */
    public static final class DialPre extends CancelableOfGate implements DialEvent.Pre {

        /**
         * Address and target are fixed here; a listener can only cancel the dial, not change where
         * it goes.
         */
        private final Address address;
        private final Stargate target;

        public DialPre(final Cause cause, final Stargate gate, final Address address, final Stargate target) {
            super(cause, gate);
            this.address = address;
            this.target = target;
        }

        @Override
        public Address address() {
            return this.address;
        }

        @Override
        public Stargate target() {
            return this.target;
        }
    }

    /** {@link DialEvent.Cost}. */
    public static final class DialCost extends OfGate implements DialEvent.Cost {

        /**
         * Not cancelable, since it extends OfGate directly; a listener influences the dial only by
         * adjusting the three costs.
         */
        private final Address address;
        private final Stargate target;
        private long chevronCost;
        private long openCost;
        private double tickCost;

        /**
         * The initial costs are stored as passed; only the setters below apply the non-negative
         * check.
         */
        public DialCost(
                final Cause cause,
                final Stargate gate,
                final Address address,
                final Stargate target,
                final long chevronCost,
                final long openCost,
                final double tickCost
        ) {
            super(cause, gate);
            this.address = address;
            this.target = target;
            this.chevronCost = chevronCost;
            this.openCost = openCost;
            this.tickCost = tickCost;
        }

        @Override
        public Address address() {
            return this.address;
        }

        @Override
        public Stargate target() {
            return this.target;
        }

        @Override
        public long chevronCost() {
            return this.chevronCost;
        }

        @Override
        public void setChevronCost(final long cost) {
            // Goes through the long overload of notNegative, so for example setChevronCost(-1)
            // throws IllegalArgumentException and the previous cost stays in place; zero is
            // accepted.
            this.chevronCost = notNegative(cost);
        }

        @Override
        public long openCost() {
            return this.openCost;
        }

        @Override
        public void setOpenCost(final long cost) {
            // Same long check as the chevron cost; a rejected value leaves the old open cost
            // unchanged.
            this.openCost = notNegative(cost);
        }

        @Override
        public double tickCost() {
            return this.tickCost;
        }

        @Override
        public void setTickCost(final double cost) {
            // The double overload also refuses NaN, so setTickCost(Double.NaN) throws and the old
            // tick cost stays.
            this.tickCost = notNegative(cost);
        }
    }

    /** {@link DialEvent.LockChevron}. */
    public static final class DialLockChevron extends OfGate implements DialEvent.LockChevron {

        private final Address address;
        /**
         * Passed through as given; no range is enforced here.
         */
        private final int index;

        public DialLockChevron(
                final Cause cause,
                final Stargate gate,
                final Address address,
                final int index
        ) {
            super(cause, gate);
            this.address = address;
            this.index = index;
        }

        @Override
        public Address address() {
            return this.address;
        }

        @Override
        public int index() {
            return this.index;
        }
    }

    /** {@link DialEvent.Post}. */
    public static final class DialPost extends OfGate implements DialEvent.Post {

        /**
         * Reports the outcome of a dial; every field is final, so listeners only observe it.
         */
        private final Address address;
        private final DialResult result;
        /**
         * Held as an Optional, so target() hands back exactly what the constructor got.
         */
        private final Optional<Stargate> target;

        public DialPost(
                final Cause cause,
                final Stargate gate,
                final Address address,
                final DialResult result,
                final Optional<Stargate> target
        ) {
            super(cause, gate);
            this.address = address;
            this.result = result;
            this.target = target;
        }

        @Override
        public Address address() {
            return this.address;
        }

        @Override
        public DialResult result() {
            return this.result;
        }

        @Override
        public Optional<Stargate> target() {
            return this.target;
        }
    }

    /**
     * Base for events about a connection rather than a single gate; it extends Base, so it has no
     * gate() accessor.
     */
    private abstract static class OfConnection extends Base implements ConnectionEvent {

        private final Connection connection;

        OfConnection(final Cause cause, final Connection connection) {
            super(cause);
            // The connection is required, so connection() is never null for Open, Disconnect or
            // Close.
            this.connection = Objects.requireNonNull(connection, "connection");
        }

        @Override
        public Connection connection() {
            return this.connection;
        }

    }

    /** {@link ConnectionEvent.Open}. */
    public static final class ConnectionOpen extends OfConnection implements ConnectionEvent.Open {

        /**
         * Carries only the cause and connection; there is nothing for a listener to change.
         */
        public ConnectionOpen(final Cause cause, final Connection connection) {
            super(cause, connection);
        }

    }

    /** {@link ConnectionEvent.Disconnect}. */
    public static final class ConnectionDisconnect extends OfConnection implements ConnectionEvent.Disconnect {

        /**
         * Keeps its own canceled flag because OfConnection does not extend CancelableOfGate; it
         * starts false and setCanceled(false) clears it again, just like the shared base.
         */
        private boolean canceled;

        public ConnectionDisconnect(final Cause cause, final Connection connection) {
            super(cause, connection);
        }

        @Override
        public boolean isCanceled() {
            return this.canceled;
        }

        @Override
        public void setCanceled(final boolean canceled) {
            this.canceled = canceled;
        }

    }

    /** {@link ConnectionEvent.Close}. */
    public static final class ConnectionClose extends OfConnection implements ConnectionEvent.Close {

        /**
         * Like Open, this carries only the cause and connection and has no setter.
         */
        public ConnectionClose(final Cause cause, final Connection connection) {
            super(cause, connection);
        }

    }

    /** {@link ChangeGateStateEvent}. */
    public static final class StateChange extends OfGate implements ChangeGateStateEvent {

        /**
         * Both states are final, so listeners see the transition but cannot alter or cancel it.
         */
        private final GateState previous;
        private final GateState current;

        public StateChange(
                final Cause cause,
                final Stargate gate,
                final GateState previous,
                final GateState current
        ) {
            super(cause, gate);
            this.previous = previous;
            this.current = current;
        }

        @Override
        public GateState previous() {
            return this.previous;
        }

        @Override
        public GateState current() {
            return this.current;
        }
    }

    /** {@link TravelEvent.Pre}. */
    public static final class TravelPre extends CancelableOfGate implements TravelEvent.Pre {

        private final Entity traveler;
        /**
         * Not final, unlike the traveler, because listeners may redirect the trip through
         * setDestination.
         */
        private Stargate destination;

        public TravelPre(final Cause cause, final Stargate gate, final Entity traveler, final Stargate destination) {
            super(cause, gate);
            this.traveler = traveler;
            this.destination = destination;
        }

        @Override
        public Entity traveler() {
            return this.traveler;
        }

        @Override
        public Stargate destination() {
            return this.destination;
        }

        @Override
        public void setDestination(final Stargate destination) {
            // A listener can redirect the traveler to another gate but cannot clear the
            // destination; passing null throws and keeps the old one.
            this.destination = Objects.requireNonNull(destination, "destination");
        }
    }

    /** {@link TravelEvent.Post}. */
    public static final class TravelPost extends OfGate implements TravelEvent.Post {

        /**
         * Final fields here: the trip has happened, so the traveler and destination are read-only.
         */
        private final Entity traveler;
        private final Stargate destination;

        public TravelPost(
                final Cause cause,
                final Stargate gate,
                final Entity traveler,
                final Stargate destination
        ) {
            super(cause, gate);
            this.traveler = traveler;
            this.destination = destination;
        }

        @Override
        public Entity traveler() {
            return this.traveler;
        }

        @Override
        public Stargate destination() {
            return this.destination;
        }
    }

    /** {@link FormGateEvent.Pre}. */
    public static final class FormPre extends Base implements FormGateEvent.Pre {

        private final GlobalPos position;
        private final FrontAndTop orientation;
        private final GateType type;
        private final GateSize size;
        /**
         * Starts false; setCanceled below assigns it directly, so a veto can also be undone.
         */
        private boolean canceled;

        public FormPre(
                final Cause cause,
                final GlobalPos position,
                final FrontAndTop orientation,
                final GateType type,
                final GateSize size
        ) {
            super(cause);
            this.position = position;
            this.orientation = orientation;
            this.type = type;
            this.size = size;
        }

        @Override
        public GlobalPos position() {
            return this.position;
        }

        @Override
        public FrontAndTop orientation() {
            return this.orientation;
        }

        @Override
        public GateType type() {
            return this.type;
        }

        @Override
        public GateSize size() {
            return this.size;
        }

        @Override
        public boolean isCanceled() {
            return this.canceled;
        }

        @Override
        public void setCanceled(final boolean canceled) {
            this.canceled = canceled;
        }
    }

    /** {@link FormGateEvent.Post}. */
    public static final class FormPost extends OfGate implements FormGateEvent.Post {

        /**
         * Only the cause and the gate are carried.
         */
        public FormPost(final Cause cause, final Stargate gate) {
            super(cause, gate);
        }
    }

    /** {@link BreakGateEvent.Pre}. */
    public static final class BreakPre extends CancelableOfGate implements BreakGateEvent.Pre {

        /**
         * Carries only the gate; the one action open to a listener is cancelling.
         */
        public BreakPre(final Cause cause, final Stargate gate) {
            super(cause, gate);
        }
    }

    /** {@link BreakGateEvent.Post}. */
    public static final class BreakPost extends OfGate implements BreakGateEvent.Post {

        public BreakPost(final Cause cause, final Stargate gate) {
            super(cause, gate);
        }

    }

    /** {@link ChangeGateOwnerEvent.Pre}. */
    public static final class OwnerPre extends CancelableOfGate implements ChangeGateOwnerEvent.Pre {

        /**
         * Both owners are Optional values stored as given; a listener cannot change them, only
         * cancel the change.
         */
        private final Optional<UUID> oldOwner;
        private final Optional<UUID> newOwner;

        public OwnerPre(
                final Cause cause,
                final Stargate gate,
                final Optional<UUID> oldOwner,
                final Optional<UUID> newOwner
        ) {
            super(cause, gate);
            this.oldOwner = oldOwner;
            this.newOwner = newOwner;
        }

        @Override
        public Optional<UUID> oldOwner() {
            return this.oldOwner;
        }

        @Override
        public Optional<UUID> newOwner() {
            return this.newOwner;
        }
    }

    /** {@link ChangeGateOwnerEvent.Post}. */
    public static final class OwnerPost extends OfGate implements ChangeGateOwnerEvent.Post {

        /**
         * Read-only copy of the owner change, with the same Optional fields as the Pre event.
         */
        private final Optional<UUID> oldOwner;
        private final Optional<UUID> newOwner;

        public OwnerPost(
                final Cause cause,
                final Stargate gate,
                final Optional<UUID> oldOwner,
                final Optional<UUID> newOwner
        ) {
            super(cause, gate);
            this.oldOwner = oldOwner;
            this.newOwner = newOwner;
        }

        @Override
        public Optional<UUID> oldOwner() {
            return this.oldOwner;
        }

        @Override
        public Optional<UUID> newOwner() {
            return this.newOwner;
        }
    }

    /** {@link PlaceGateEvent.Pre}. */
    public static final class PlacePre extends Base implements PlaceGateEvent.Pre {

        /**
         * Not final, so a listener may replace the placement; the event has no gate yet and
         * extends Base.
         */
        private GatePlacement placement;
        private boolean canceled;

        public PlacePre(final Cause cause, final GatePlacement placement) {
            super(cause);
            this.placement = placement;
        }

        @Override
        public GatePlacement placement() {
            return this.placement;
        }

        @Override
        public void setPlacement(final GatePlacement placement) {
            // Replacing is allowed, clearing is not: null throws a NullPointerException naming
            // "placement", and the old placement stays.
            this.placement = Objects.requireNonNull(placement, "placement");
        }

        @Override
        public boolean isCanceled() {
            return this.canceled;
        }

        @Override
        public void setCanceled(final boolean canceled) {
            this.canceled = canceled;
        }
    }

    /** {@link PlaceGateEvent.Post}. */
    public static final class PlacePost extends OfGate implements PlaceGateEvent.Post {

        /**
         * Paired here with the gate, which this event carries along with the placement.
         */
        private final GatePlacement placement;

        public PlacePost(final Cause cause, final Stargate gate, final GatePlacement placement) {
            super(cause, gate);
            this.placement = placement;
        }

        @Override
        public GatePlacement placement() {
            return this.placement;
        }
    }

    /** {@link IrisEvent.Pre}. */
    public static final class IrisPre extends CancelableOfGate implements IrisEvent.Pre {

        /**
         * Iris and its target state are fixed; listeners can only cancel the iris change.
         */
        private final Iris iris;
        private final IrisState target;

        public IrisPre(final Cause cause, final Stargate gate, final Iris iris, final IrisState target) {
            super(cause, gate);
            this.iris = iris;
            this.target = target;
        }

        @Override
        public Iris iris() {
            return this.iris;
        }

        @Override
        public IrisState target() {
            return this.target;
        }
    }

    /** {@link IrisEvent.Post}. */
    public static final class IrisPost extends OfGate implements IrisEvent.Post {

        /**
         * Read-only pair of iris and target state, with no setter.
         */
        private final Iris iris;
        private final IrisState target;

        public IrisPost(final Cause cause, final Stargate gate, final Iris iris, final IrisState target) {
            super(cause, gate);
            this.iris = iris;
            this.target = target;
        }

        @Override
        public Iris iris() {
            return this.iris;
        }

        @Override
        public IrisState target() {
            return this.target;
        }
    }

    /** {@link ChangeGatePropertyEvent.Pre}. */
    public static final class PropertyPre extends CancelableOfGate implements ChangeGatePropertyEvent.Pre {

        /**
         * The property instance is the key for the typed accessors below: values are only handed
         * out to a caller holding this same instance.
         */
        private final GateProperty<?> property;
        private final Optional<?> oldValue;
        /**
         * Mutable and wildcard-typed; setNewValue only replaces it after the property identity
         * check, which keeps it matching the property's type.
         */
        private Optional<?> newValue;

        public PropertyPre(
                final Cause cause,
                final Stargate gate,
                final GateProperty<?> property,
                final Optional<?> oldValue,
                final Optional<?> newValue
        ) {
            super(cause, gate);
            this.property = property;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        public GateProperty<?> property() {
            return this.property;
        }

        @Override
        public <T> Optional<T> oldValue(final GateProperty<T> property) {
            // Goes through as(), so asking with a different property returns empty even when an
            // old value exists; for an event about property A, oldValue(B) is always empty.
            return as(this.property, property, this.oldValue);
        }

        @Override
        public <T> Optional<T> newValue(final GateProperty<T> property) {
            return as(this.property, property, this.newValue);
        }

        public Optional<?> newValue() {
            return this.newValue;
        }

        @Override
        public <T> boolean setNewValue(final GateProperty<T> property, final Optional<T> value) {
            // Compared by identity, not equals; a different instance returns false and nothing
            // changes.
            if (property != this.property) {
                return false;
            }
            // Same property instance, so the value's type matches it.
            this.newValue = Objects.requireNonNull(value, "value");
            // The Optional itself must be non-null, but Optional.empty() is accepted and stored.
            return true;
        }
    }

    /** {@link ChangeGatePropertyEvent.Post}. */
    public static final class PropertyPost extends OfGate implements ChangeGatePropertyEvent.Post {

        /**
         * Same layout as the Pre event with all three fields final.
         */
        private final GateProperty<?> property;
        private final Optional<?> oldValue;
        private final Optional<?> newValue;

        public PropertyPost(
                final Cause cause,
                final Stargate gate,
                final GateProperty<?> property,
                final Optional<?> oldValue,
                final Optional<?> newValue
        ) {
            super(cause, gate);
            this.property = property;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        public GateProperty<?> property() {
            return this.property;
        }

        @Override
        public <T> Optional<T> oldValue(final GateProperty<T> property) {
            // The same identity narrowing as in the Pre event, so a mismatched property yields
            // empty.
            return as(this.property, property, this.oldValue);
        }

        @Override
        public <T> Optional<T> newValue(final GateProperty<T> property) {
            return as(this.property, property, this.newValue);
        }
    }

    /** {@link AccessEvent.CheckPlayer}. */
    public static final class CheckPlayer extends OfGate implements AccessEvent.CheckPlayer {

        /**
         * Asks whether one player holds one right; the player is an Optional stored as given.
         */
        private final Optional<UUID> player;
        private final GateRight right;
        /**
         * Starts with the value the constructor received; listeners overwrite it, and under
         * SGEventBus delivery order, which is priority and then registration, the last one to call
         * setAllowed decides.
         */
        private boolean allowed;

        public CheckPlayer(
                final Cause cause,
                final Stargate gate,
                final Optional<UUID> player,
                final GateRight right,
                final boolean allowed
        ) {
            super(cause, gate);
            this.player = player;
            this.right = right;
            this.allowed = allowed;
        }

        @Override
        public Optional<UUID> player() {
            return this.player;
        }

        @Override
        public GateRight right() {
            return this.right;
        }

        @Override
        public boolean allowed() {
            return this.allowed;
        }

        @Override
        public void setAllowed(final boolean allowed) {
            // No veto flag here: the answer is just this boolean, and a later listener can set it
            // back to true.
            this.allowed = allowed;
        }
    }

    /** {@link AccessEvent.CheckConnection}. */
    public static final class CheckConnection extends OfGate implements AccessEvent.CheckConnection {

        /**
         * Checks a connection between this gate and another; incoming records its direction and is
         * fixed.
         */
        private final Stargate other;
        private final boolean incoming;
        private boolean allowed;

        public CheckConnection(
                final Cause cause,
                final Stargate gate,
                final Stargate other,
                final boolean incoming,
                final boolean allowed
        ) {
            super(cause, gate);
            this.other = other;
            this.incoming = incoming;
            this.allowed = allowed;
        }

        @Override
        public Stargate other() {
            return this.other;
        }

        @Override
        public boolean incoming() {
            return this.incoming;
        }

        @Override
        public boolean allowed() {
            return this.allowed;
        }

        @Override
        public void setAllowed(final boolean allowed) {
            // Same last-writer-wins rule as CheckPlayer; nothing else on this event is mutable.
            this.allowed = allowed;
        }
    }

    /** {@link AccessEvent.ChangeAddressRule.Pre}. */
    public static final class AddressRulePre extends CancelableOfGate implements AccessEvent.ChangeAddressRule.Pre {

        /**
         * Address, old rule and new rule are all Optionals; only the new rule may be replaced.
         */
        private final Optional<Address> address;
        private final Optional<AddressRule> oldRule;
        private Optional<AddressRule> newRule;

        public AddressRulePre(
                final Cause cause,
                final Stargate gate,
                final Optional<Address> address,
                final Optional<AddressRule> oldRule,
                final Optional<AddressRule> newRule
        ) {
            super(cause, gate);
            this.address = address;
            this.oldRule = oldRule;
            this.newRule = newRule;
        }

        @Override
        public Optional<Address> address() {
            return this.address;
        }

        @Override
        public Optional<AddressRule> oldRule() {
            return this.oldRule;
        }

        @Override
        public Optional<AddressRule> newRule() {
            return this.newRule;
        }

        @Override
        public void setNewRule(final Optional<AddressRule> rule) {
            // The Optional must be non-null, but Optional.empty() is accepted, so a listener may
            // turn a rule change into a removal.
            this.newRule = Objects.requireNonNull(rule, "rule");
        }
    }

    /** {@link AccessEvent.ChangeAddressRule.Post}. */
    public static final class AddressRulePost extends OfGate implements AccessEvent.ChangeAddressRule.Post {

        /**
         * Read-only record of the address rule change, with no setter.
         */
        private final Optional<Address> address;
        private final Optional<AddressRule> oldRule;
        private final Optional<AddressRule> newRule;

        public AddressRulePost(
                final Cause cause,
                final Stargate gate,
                final Optional<Address> address,
                final Optional<AddressRule> oldRule,
                final Optional<AddressRule> newRule
        ) {
            super(cause, gate);
            this.address = address;
            this.oldRule = oldRule;
            this.newRule = newRule;
        }

        @Override
        public Optional<Address> address() {
            return this.address;
        }

        @Override
        public Optional<AddressRule> oldRule() {
            return this.oldRule;
        }

        @Override
        public Optional<AddressRule> newRule() {
            return this.newRule;
        }
    }

    /** {@link AccessEvent.ChangeRights.Pre}. */
    public static final class RightsPre extends CancelableOfGate implements AccessEvent.ChangeRights.Pre {

        private final Optional<UUID> player;
        private final Optional<Set<GateRight>> oldRights;
        /**
         * The one mutable field of this event: a listener may swap the proposed rights.
         */
        private Optional<Set<GateRight>> newRights;

        public RightsPre(
                final Cause cause,
                final Stargate gate,
                final Optional<UUID> player,
                final Optional<Set<GateRight>> oldRights,
                final Optional<Set<GateRight>> newRights
        ) {
            super(cause, gate);
            this.player = player;
            this.oldRights = oldRights;
            this.newRights = newRights;
        }

        @Override
        public Optional<UUID> player() {
            return this.player;
        }

        @Override
        public Optional<Set<GateRight>> oldRights() {
            return this.oldRights;
        }

        @Override
        public Optional<Set<GateRight>> newRights() {
            return this.newRights;
        }

        @Override
        public void setNewRights(final Optional<Set<GateRight>> rights) {
            // The set is copied with Set.copyOf, so later edits to the caller's set do not reach
            // the event; a set holding a null element throws, and an empty Optional stays empty.
            this.newRights = Objects.requireNonNull(rights, "rights").map(Set::copyOf);
        }
    }

    /** {@link AccessEvent.ChangeRights.Post}. */
    public static final class RightsPost extends OfGate implements AccessEvent.ChangeRights.Post {

        /**
         * All three fields are final and stored exactly as passed to the constructor.
         */
        private final Optional<UUID> player;
        private final Optional<Set<GateRight>> oldRights;
        private final Optional<Set<GateRight>> newRights;

        public RightsPost(
                final Cause cause,
                final Stargate gate,
                final Optional<UUID> player,
                final Optional<Set<GateRight>> oldRights,
                final Optional<Set<GateRight>> newRights
        ) {
            super(cause, gate);
            this.player = player;
            this.oldRights = oldRights;
            this.newRights = newRights;
        }

        @Override
        public Optional<UUID> player() {
            return this.player;
        }

        @Override
        public Optional<Set<GateRight>> oldRights() {
            return this.oldRights;
        }

        @Override
        public Optional<Set<GateRight>> newRights() {
            return this.newRights;
        }
    }

    /** Narrows a property-valued slot to a specific property, or empty for any other property. */
    @SuppressWarnings("unchecked")
    private static <T> Optional<T> as(final GateProperty<?> mine, final GateProperty<T> asked, final Optional<?> value) {
        // The unchecked cast rests on identity: the same property instance means the same T. A
        // mismatch returns empty rather than failing, so callers cannot tell it apart from a
        // missing value.
        return mine == asked ? (Optional<T>) value : Optional.empty();
    }

    /**
     * Used by setTickCost. -0.0 passes, since -0.0 >= 0 is true, and positive infinity passes too.
     */
    private static double notNegative(final double value) {
        if (!(value >= 0)) { // also fails on NaN
            throw new IllegalArgumentException("A cost can't be negative: " + value);
        }
        return value;
    }

    /**
     * Overload resolution picks this one for the long setters; zero is allowed, so only values
     * from -1 downward throw.
     */
    private static long notNegative(final long value) {
        if (value < 0) {
            throw new IllegalArgumentException("A cost can't be negative: " + value);
        }
        return value;
    }

}
