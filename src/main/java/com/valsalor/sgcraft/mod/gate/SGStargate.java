package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.access.GateAccess;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.AddressTarget;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.gate.Connection;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.FixtureBuffer;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.api.gate.GateSize;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.GateTypes;
import com.valsalor.sgcraft.api.gate.Iris;
import com.valsalor.sgcraft.api.gate.IrisType;
import com.valsalor.sgcraft.api.gate.PlacementMode;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.access.AccessChanges;
import com.valsalor.sgcraft.mod.access.SGGateAccess;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.energy.DialCosts;
import com.valsalor.sgcraft.mod.energy.SGGateEnergy;
import com.valsalor.sgcraft.mod.event.SGEventBus;
import com.valsalor.sgcraft.mod.event.SGEvents;
import com.valsalor.sgcraft.mod.item.GateTypeUpgradeItem;
import com.valsalor.sgcraft.mod.item.IrisUpgradeItem;
import com.valsalor.sgcraft.mod.item.SGItems;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.core.FrontAndTop;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A registered stargate: its identity plus the live things owned while a gate stands. */
public final class SGStargate implements Stargate {
    /** The shortest address length a dial view expects. */
    private static final int SHORTEST_ADDRESS = 7;
    /** How long an engaged gate waits for the next symbol before it gives up. */
    private static final int ENGAGE_TIMEOUT_TICKS = 600;

    /** In the cell's saved state: whether the fitted iris came without an upgrade item,
     *  so removing it returns no item. */
    private static final String IRIS_INCLUDED = "iris_included";

    /** Properties that need management rights rather than the configure right. */
    private static final Set<GateProperty<?>> MANAGED =
            Set.of(GateProperties.DEFAULT_RIGHTS, GateProperties.PLAYER_RIGHTS,
                    GateProperties.BREAKABLE, GateProperties.INVULNERABLE, GateProperties.GENERATED);

    /** Properties only operators may set—the energy cost tuning. */
    public static final Set<GateProperty<?>> OPERATORS_ONLY = Set.of(
            GateProperties.REQUIRES_POWER, GateProperties.ENERGY_CAPACITY,
            GateProperties.CHEVRON_COST_ENABLED, GateProperties.CHEVRON_COST,
            GateProperties.OPEN_COST_ENABLED, GateProperties.OPEN_COST,
            GateProperties.TICK_COST_ENABLED, GateProperties.TICK_COST,
            GateProperties.ENERGY_PER_NAQUADAH,
            GateProperties.DISTANCE_FACTOR_MULTIPLIER, GateProperties.INTER_WORLD_MULTIPLIER);

    /**
     * The gate holds only the services and its position; every record-backed value is looked up
     * afresh, so a gone gate answers defaults rather than stale data.
     */
    private final SGStargates stargates;
    private final GlobalPos position;
    private final SGGateAccess access = new SGGateAccess(this);
    private final SGIris iris = new SGIris(this);
    private final SGGateEnergy energy = new SGGateEnergy(this);

    private DialView view = DialView.IDLE;
    private @Nullable SGConnection connection;
    private final List<Symbol> engaged = new ArrayList<>();
    private long lastEngaged;

    /** The address length the current engagement expects; zero to use the chevron count. */
    private int engagingLength;
    /** The energy the last dial refused for lack of energy needed. */
    private long energyNeeded;

    /**
     * Construction does not create a record; exists() stays false until the store holds one at
     * this position.
     */
    SGStargate(SGStargates stargates, GlobalPos position) {
        this.stargates = stargates;
        this.position = position;
    }

    private Optional<GateStore.GateRecord> record() {
        return stargates.store().gate(this.position);
    }

    /** The registry-keyed services. */
    public SGStargates stargates() {
        return this.stargates;
    }

    /** The live server. */
    public MinecraftServer server() {
        return this.stargates.server();
    }

    /** The persistent record store. */
    public GateStore store() {
        return this.stargates.store();
    }

    /** The features' saved state: the cell's compound, or an empty one for a gone gate. */
    public CompoundTag saved() {
        // The empty compound for a gone gate is a fresh instance, so writes to it are lost; use
        // setSaved, which also drops writes for a gone gate.
        return this.record().map(GateStore.GateRecord::state).orElseGet(CompoundTag::new);
    }

    /** Overwrites the features' saved state; a no-op for a gone gate. */
    public void setSaved(CompoundTag state) {
        this.record().ifPresent(record -> this.store().put(record.withState(state)));
    }

    /** The gate's level, or null when it is not loaded. */
    @Nullable ServerLevel level() {
        return this.stargates.server().getLevel(this.position.dimension());
    }

    /** The frame at this position, built from the record's orientation and shape. */
    public GateFrame frame() {
        return new GateFrame(this.position.pos(), this.facing(), this.lying(), this.shape());
    }

    /** The record's facing, or {@link Direction#NORTH} for a gate that isn't there. */
    public Direction facing() {
        return this.record().map(GateStore.GateRecord::facing).orElse(Direction.NORTH);
    }

    /** The record's orientation, or the standing default for a gate that isn't there. */
    public GateOrientation lying() {
        return this.record().map(GateStore.GateRecord::orientation)
                .orElse(GateOrientation.STANDING);
    }

    /** The record's type key, or {@link GateTypes#MILKY_WAY} for a gate that isn't there. */
    public ResourceKey<GateType> typeKey() {
        return this.record().map(GateStore.GateRecord::type).orElse(GateTypes.MILKY_WAY);
    }

    /** The overworld game time. */
    long now() {
        return this.stargates.server().overworld().getGameTime();
    }

    // Stargate view.

    @Override
    public GlobalPos position() {
        return this.position;
    }

    @Override
    public FrontAndTop orientation() {
        return this.lying().frontAndTop(this.facing());
    }

    @Override
    public Holder<GateType> type() {
        final Registry<GateType> types =
                this.stargates.server().registryAccess().lookupOrThrow(SGCraftRegistries.GATE_TYPE);
        // Falls back to the first registered type when the record is missing or names an
        // unregistered key, so this throws only when the registry is empty.
        return this.record().flatMap(gate -> types.get(gate.type())).map(holder -> (Holder<GateType>) holder)
                .orElseGet(() -> types.listElements().findFirst().orElseThrow());
    }

    @Override
    public GateSize size() {
        return this.shape().size();
    }

    /** The compiled shape, or {@link GateShape#STANDARD} for a gate that isn't there. */
    public GateShape shape() {
        return this.record().map(GateStore.GateRecord::shape).orElse(GateShape.STANDARD);
    }

    @Override
    public int chevrons() {
        // Ori gates always lock nine symbols.
        if (OriGate.is(this.typeKey())) {
            return SGStargates.MAX_CHEVRONS;
        }
        // The stored count is clamped to the configured maximum, so lowering the maximum caps
        // existing gates without rewriting their records; a gone gate reports zero chevrons.
        return this.record().map(gate -> Math.min(gate.chevrons(), this.stargates.maxChevrons())).orElse(0);
    }

    @Override
    public boolean exists() {
        return this.record().isPresent();
    }

    @Override
    public GateState state() {
        return stateOf(this.view);
    }

    /** The state a dial view stands for; exhaustive over its phases, so a phase added
     *  breaks this build rather than answering falsely. */
    private static GateState stateOf(DialView view) {
        // DIALING, INTER_DIALING and SYNC_AWAIT split on the initiator flag: the dialing end reads
        // DIALING, the receiving end INCOMING.
        return switch (view.phase()) {
            case IDLE -> GateState.IDLE;
            case DIALING, INTER_DIALING, SYNC_AWAIT ->
                    view.initiator() ? GateState.DIALING : GateState.INCOMING;
            case ESTABLISHING -> GateState.OPENING;
            case TRANSIENT, CONNECTED -> GateState.CONNECTED;
            case DISCONNECTING -> GateState.CLOSING;
        };
    }

    /** The dial view this gate currently shows. */
    public DialView view() {
        return this.view;
    }

    /** Displays the given dial view, syncs the cell, and posts a state change when the
     *  gate state changes. */
    private void show(DialView view, Cause cause) {
        // The state is sampled before and after the view swap so only a real state change posts an
        // event; a view change within one state, such as another chevron locking while DIALING,
        // syncs without posting.
        final GateState before = this.state();
        this.view = view;
        this.sync();
        final GateState after = this.state();
        if (before != after) {
            SGEventBus.get().post(new SGEvents.StateChange(cause, this, before, after));
        }
    }

    @Override
    public Optional<Connection> connection() {
        return Optional.ofNullable(this.connection);
    }

    /** This gate's live connection, or empty when it is not part of one. */
    public Optional<SGConnection> liveConnection() {
        return Optional.ofNullable(this.connection);
    }

    @Override
    public Optional<Iris> iris() {
        // An iris is reported only while the IRIS property is set, even though the iris state
        // object always exists.
        return this.get(GateProperties.IRIS).isPresent() ? Optional.of(this.iris) : Optional.empty();
    }

    /** The iris state, whether or not an iris is fitted. */
    public SGIris irisState() {
        return this.iris;
    }

    /** Whether an iris is fitted and currently blocks the gate. */
    public boolean irisBlocks() {
        return this.get(GateProperties.IRIS).isPresent() && this.iris.blocks();
    }

    @Override
    public SGGateEnergy energy() {
        return this.energy;
    }

    @Override
    public GateAccess access() {
        return this.access;
    }

    // Record-backed settings.

    @Override
    public <T> Optional<T> get(GateProperty<T> property) {
        return this.stargates.property(this.position, property);
    }

    @Override
    public Optional<UUID> owner() {
        return this.stargates.owner(this.position);
    }

    @Override
    public ActionResult setOwner(Optional<UUID> owner, Cause cause) {
        // The checks run in order of cost and meaning: a gone gate, then an unchanged owner, then
        // rights, then the cancellable event; a request for the current owner returns NO_CHANGE
        // even without management rights.
        if (!this.exists()) {
            return ActionResult.NOT_POSSIBLE;
        }
        final Optional<UUID> old = this.owner();
        if (old.equals(owner)) {
            return ActionResult.NO_CHANGE;
        }
        if (!this.access.mayManage(cause)) {
            return ActionResult.DENIED;
        }
        if (!SGEventBus.get().allows(new SGEvents.OwnerPre(cause, this, old, owner))) {
            return ActionResult.CANCELED;
        }
        this.stargates.setOwner(this.position, owner);
        SGEventBus.get().post(new SGEvents.OwnerPost(cause, this, old, owner));
        return ActionResult.DONE;
    }

    /** Whether the fitted iris came without an upgrade item. */
    public boolean irisIncluded() {
        return this.saved().getBooleanOr(IRIS_INCLUDED, false);
    }

    /** Records whether the fitted iris came without an upgrade item. */
    void includeIris(boolean included) {
        final CompoundTag state = this.saved();
        if (included) {
            state.putBoolean(IRIS_INCLUDED, true);
        } else {
            state.remove(IRIS_INCLUDED);
        }
        this.setSaved(state);
    }

    /** The energy the last dial refused for lack of energy needed. */
    public long energyNeeded() {
        return this.energyNeeded;
    }

    // Control.

    @Override
    public CompletionStage<DialResult> dial(Address address, DialMode mode, Cause cause) {
        if (!this.exists()) {
            return CompletableFuture.completedFuture(DialResult.GATE_GONE);
        }
        // Anything but IDLE is busy, including a gate mid-engagement, whose view is DIALING.
        if (this.state() != GateState.IDLE) {
            return CompletableFuture.completedFuture(DialResult.BUSY);
        }
        if (!this.access.allows(cause, GateRight.USE)) {
            return this.refused(address, cause, DialResult.DENIED, null);
        }
        if (this.stargates.addressing().reachOf(address).isEmpty()) {
            return this.refused(address, cause, DialResult.INVALID_ADDRESS, null);
        }
        // An address longer than the gate's chevron count cannot be dialed; an Ori gate always
        // counts nine.
        if (address.size() > this.chevrons()) {
            return this.refused(address, cause, DialResult.NOT_ENOUGH_CHEVRONS, null);
        }
        final Optional<AddressTarget> target =
                this.stargates.addressing().resolve(address, this.position.dimension());
        final Optional<SGStargate> gate = target.flatMap(this.stargates::inCell);
        if (gate.isEmpty()) {
            return this.refused(address, cause, DialResult.NO_GATE, null);
        }
        if (gate.get() == this) {
            return this.refused(address, cause, DialResult.SAME_GATE, gate.get());
        }
        if (gate.get().state() != GateState.IDLE) {
            return this.refused(address, cause, DialResult.TARGET_BUSY, gate.get());
        }
        // Compatibility must hold both ways: each gate's type must accept the other's key.
        if (!this.type().value().connectsTo(gate.get().typeKey()) ||
                !gate.get().type().value().connectsTo(this.typeKey())) {
            return this.refused(address, cause, DialResult.INCOMPATIBLE, gate.get());
        }
        if (!this.access.allowsOutgoing(gate.get()) || !gate.get().access().allowsIncoming(this)) {
            return this.refused(address, cause, DialResult.DENIED, gate.get());
        }
        if (!SGEventBus.get().allows(new SGEvents.DialPre(cause, this, address, gate.get()))) {
            return this.refused(address, cause, DialResult.CANCELED, gate.get());
        }

        long chevron = 0;
        long open = 0;
        double tick = 0.0D;
        // Costs default to on when REQUIRES_POWER is unset; a free dial leaves all three costs at
        // zero.
        if (this.get(GateProperties.REQUIRES_POWER).orElse(true) && !this.freeFor(cause)) {
            final DialCosts costs = this.stargates.config().dialCosts().forGate(this);
            final double factor = this.stargates.distanceFactor(this, gate.get(), address.size());
            // The DialCost event may rewrite the scaled costs, so the values read back from it,
            // not the computed ones, are charged and checked.
            final SGEvents.DialCost cost = SGEventBus.get().post(new SGEvents.DialCost(
                    cause, this, address, gate.get(),
                    costs.chevron().scaledWhole(factor), costs.open().scaledWhole(factor),
                    costs.tick().scaled(factor)));
            chevron = cost.chevronCost();
            open = cost.openCost();
            tick = cost.tickCost();
            // Needed energy is chevron cost times address length plus the opening cost; for
            // example, 100 per chevron over 7 symbols plus 500 to open needs 1200. The combination
            // goes through the Costs helpers rather than plain long arithmetic.
            final long needed = SGConnection.Costs.add(
                    SGConnection.Costs.times(chevron, address.size()), open);
            if (this.energy.available() < needed) {
                // Kept so callers can report the shortfall after a NOT_ENOUGH_ENERGY result; it is
                // not cleared by later successful dials.
                this.energyNeeded = needed;
                return this.refused(address, cause, DialResult.NOT_ENOUGH_ENERGY, gate.get());
            }
        }

        final SGConnection connection = new SGConnection(this, gate.get(), address,
                this.stargates.addressing().addressOf(this.position, gate.get().position.dimension()),
                this.get(GateProperties.OPEN_TICKS).orElse(0), cause,
                new SGConnection.Costs(chevron, open, tick));
        // DialPost for an accepted dial is posted when the connection settles, whereas refusals
        // post it at once through refused().
        connection.result().thenAccept(result -> SGEventBus.get().post(
                new SGEvents.DialPost(cause, this, address, result, Optional.of(gate.get()))));
        // Ori gates always dial in STANDARD mode, whatever mode was requested.
        this.stargates.connect(connection,
            OriGate.is(this.typeKey()) ? DialMode.STANDARD : mode);
        return connection.result();
    }

    /** Whether {@code cause} dials free here: a creative player, when the config waives
     *  dialing costs in creative. */
    private boolean freeFor(Cause cause) {
        return this.stargates.config().freeInCreative() &&
                cause.first(Player.class).map(Player::isCreative).orElse(false);
    }

    @Override
    public CompletionStage<DialResult> dial(GlobalPos target, Cause cause) {
        final Optional<Stargate> gate = this.stargates.mostAppropriate(target, cause);
        if (gate.isEmpty()) {
            return CompletableFuture.completedFuture(DialResult.NO_GATE);
        }
        // The address is resolved as seen from this gate's dimension; when no address reaches the
        // chosen gate the result is UNREACHABLE rather than NO_GATE.
        return this.stargates.addressing().addressOf(gate.get().position(), this.position.dimension())
                .<CompletionStage<DialResult>>map(address -> this.dial(address, cause))
                .orElseGet(() -> CompletableFuture.completedFuture(DialResult.UNREACHABLE));
    }

    @Override
    public ActionResult engage(Symbol symbol, Cause cause) {
        // Engaging is refused while connected or once every chevron is already filled.
        if (!this.exists() || this.connection != null || this.engaged.size() >= this.chevrons()) {
            return ActionResult.NOT_POSSIBLE;
        }
        if (!this.access.allows(cause, GateRight.USE)) {
            return ActionResult.DENIED;
        }
        this.engaged.add(symbol);
        this.lastEngaged = this.now();
        // Each engaged symbol locks with a chevron sound.
        this.play(SGSounds.chevron(DialStyle.of(this.typeKey()), true));
        final StringBuilder address = new StringBuilder();
        this.engaged.forEach(each -> address.append(each.character()));
        // Expect at least the shortest address, the expected length, and what is already engaged.
        final int length = this.engagingLength > 0 ? this.engagingLength : this.chevrons();
        // The expected length is the largest of 7, the requested or chevron length, and the
        // engaged count; for example, a 9-chevron gate with nothing requested and 3 engaged
        // expects 9.
        final int expected = Math.max(Math.max(SHORTEST_ADDRESS, length), this.engaged.size());
        this.show(new DialView(DialPhase.DIALING, true, address.toString(),
                this.engaged.size(), 0.0F, 0.0F, 0, 0, this.now(), 0,
                0, this.now(), expected), cause);
        // Registers the gate so releaseIfIdle can later time out an abandoned engagement.
        this.stargates.engaging(this);
        return ActionResult.DONE;
    }

    /** Sets how many symbols the coming engagement expects; cleared when the engagement
     *  is released. */
    public void expectEngaged(int length) {
        this.engagingLength = length;
    }

    @Override
    public List<Symbol> engaged() {
        return List.copyOf(this.engaged);
    }

    @Override
    public CompletionStage<DialResult> dialEngaged(Cause cause) {
        if (this.engaged.isEmpty()) {
            this.play(SGSounds.fail(DialStyle.of(this.typeKey())));
            return CompletableFuture.completedFuture(DialResult.INVALID_ADDRESS);
        }
        final Address address = new Address(this.engaged);
        // The engagement is released before dialing so the view is IDLE and dial() does not refuse
        // it as BUSY.
        this.release(cause);
        return this.dial(address, DialMode.QUICK, cause);
    }

    private void release(Cause cause) {
        this.engaged.clear();
        this.engagingLength = 0;
        if (this.connection == null) {
            this.show(DialView.IDLE, cause);
        }
    }

    /** Releases a partial address left unfinished past its timeout. Returns whether
     *  nothing remains engaged; mid-press (not timed out), it is left alone. */
    boolean releaseIfIdle() {
        if (this.engaged.isEmpty()) {
            return true;
        }
        // Times out 600 ticks after the last symbol, not the first, so each press restarts the
        // wait.
        if (this.now() - this.lastEngaged < ENGAGE_TIMEOUT_TICKS) {
            return false;
        }
        this.play(SGSounds.fail(DialStyle.of(this.typeKey())));
        this.release(Cause.of(this.server()));
        return true;
    }

    @Override
    public ActionResult disconnect(Cause cause) {
        if (!this.exists()) {
            return ActionResult.NOT_POSSIBLE;
        }
        if (!this.access.allows(cause, GateRight.USE)) {
            return ActionResult.DENIED;
        }
        // An unfinished engagement is simply released.
        if (!this.engaged.isEmpty() && this.connection == null) {
            this.play(SGSounds.fail(DialStyle.of(this.typeKey())));
            this.release(cause);
            return ActionResult.DONE;
        }
        if (this.connection == null || this.connection.isClosing()) {
            return ActionResult.NO_CHANGE;
        }
        // The target end may only close when the dialer allows closing from either end.
        if (this.connection.target() == this &&
                !this.connection.dialer().get(GateProperties.CLOSE_FROM_EITHER_END).orElse(true)) {
            return ActionResult.NOT_POSSIBLE;
        }
        if (!SGEventBus.get().allows(new SGEvents.ConnectionDisconnect(cause, this.connection))) {
            return ActionResult.CANCELED;
        }
        this.connection.close(cause);
        return ActionResult.DONE;
    }

    @Override
    public <T> ActionResult set(GateProperty<T> property, T value, Cause cause) {
        return this.change(property, Optional.of(value), cause);
    }

    @Override
    public ActionResult remove(GateProperty<?> property, Cause cause) {
        return this.removeTyped(property, cause);
    }

    private <T> ActionResult removeTyped(GateProperty<T> property, Cause cause) {
        return this.change(property, Optional.empty(), cause);
    }

    private <T> ActionResult change(GateProperty<T> property, Optional<T> value, Cause cause) {
        if (!this.exists() || !this.stargates.isRegistered(property)) {
            return ActionResult.NOT_POSSIBLE;
        }
        // An iris the gate type doesn't accept cannot be fitted.
        if (property == GateProperties.IRIS &&
                irisOf(value).filter(iris -> !this.type().value().acceptsIris(iris)).isPresent()) {
            return ActionResult.NOT_POSSIBLE;
        }
        // Ownership, rights and protection flags need management rights; every other property
        // needs CONFIGURE.
        if (MANAGED.contains(property) ? !this.access.mayManage(cause) : !this.access.allows(cause, GateRight.CONFIGURE)) {
            return ActionResult.DENIED;
        }
        final SGPermissions.@Nullable Node node = SGPermissions.configurator(property);
        // A per-property permission node applies only when the cause carries a player; other
        // causes pass this check.
        if (node != null && cause.first(Player.class).filter(player -> !SGPermissions.has(player, node)).isPresent()) {
            return ActionResult.DENIED;
        }
        // Setting the gate's own current value changes nothing.
        final Optional<T> own = this.stargates.ownProperty(this.position, property);
        if (value.isEmpty() ? own.isEmpty() : own.equals(value)) {
            return ActionResult.NO_CHANGE;
        }
        final Optional<T> old = this.get(property);

        // Access changes may adjust the value and queue follow-up actions, run once the
        // change is stored.
        final List<Runnable> posts = new ArrayList<>();
        // The follow-up actions collected here run only after the value is stored and synced, and
        // never when the change is cancelled or fails.
        final Optional<T> adjusted = AccessChanges.adjust(this, property, old, value, cause, posts);

        final SGEvents.PropertyPre pre = SGEventBus.get().post(
                new SGEvents.PropertyPre(cause, this, property, old, adjusted));
        if (pre.isCanceled()) {
            return ActionResult.CANCELED;
        }
        // The event may replace the value, so the stored value is the event's, which may differ
        // from both the requested and adjusted ones.
        final Optional<T> wanted = pre.newValue(property);

        final ActionResult result = wanted.isPresent()
                ? this.stargates.setProperty(this.position, property, wanted.get())
                : this.stargates.removeProperty(this.position, property);
        if (result != ActionResult.DONE) {
            return result;
        }
        if (property == GateProperties.IRIS) {
            // Replacing an iris removes the old one before fitting the new.
            if (wanted.isPresent() && !wanted.equals(old)) {
                if (old.isPresent()) {
                    this.iris.removed();
                }
                this.iris.fitted();
                // The iris counts as included unless it was fitted from its upgrade item.
                this.includeIris(irisOf(wanted).flatMap(IrisUpgradeItem::forType)
                        .map(item -> !fittedWith(cause, item)).orElse(true));
            } else if (wanted.isEmpty()) {
                this.iris.removed();
                this.includeIris(false);
            }
        }
        this.sync();
        posts.forEach(Runnable::run);
        SGEventBus.get().post(new SGEvents.PropertyPost(cause, this, property, old, this.get(property)));
        return ActionResult.DONE;
    }

    @Override
    public ActionResult setType(GateType type, Cause cause) {
        return this.stargates.server().registryAccess().lookupOrThrow(SGCraftRegistries.GATE_TYPE)
                .getResourceKey(type).map(key -> this.setType(key, cause)).orElse(ActionResult.NOT_POSSIBLE);
    }

    @Override
    public ActionResult setType(Holder<GateType> type, Cause cause) {
        return type.unwrapKey().map(key -> this.setType(key, cause)).orElse(ActionResult.NOT_POSSIBLE);
    }

    private ActionResult setType(ResourceKey<GateType> type, Cause cause) {
        final Optional<GateStore.GateRecord> record = this.record();
        // Type changes happen only while idle, and the size check precedes NO_CHANGE, so an
        // unsupported target type answers NOT_POSSIBLE even if already set.
        if (record.isEmpty() || this.state() != GateState.IDLE) {
            return ActionResult.NOT_POSSIBLE;
        }
        final Optional<? extends Holder<GateType>> holder =
                this.stargates.server().registryAccess().lookupOrThrow(SGCraftRegistries.GATE_TYPE).get(type);
        if (holder.isEmpty() || !holder.get().value().supports(this.size())) {
            return ActionResult.NOT_POSSIBLE;
        }
        if (record.get().type().equals(type)) {
            return ActionResult.NO_CHANGE;
        }
        if (!this.access.allows(cause, GateRight.CONFIGURE)) {
            return ActionResult.DENIED;
        }

        // An iris the new type can't accept comes out; one fitted from an upgrade item
        // drops that item back.
        final Optional<ResourceKey<IrisType>> iris = this.get(GateProperties.IRIS);
        if (iris.isPresent() && !holder.get().value().acceptsIris(iris.get())) {
            // Read before the flag is cleared, since it decides whether an item drops.
            final boolean included = this.irisIncluded();
            this.stargates.removeProperty(this.position, GateProperties.IRIS);
            this.iris.removed();
            this.includeIris(false);
            if (!included) {
                IrisUpgradeItem.forType(iris.get()).ifPresent(upgrade -> this.withBase(base -> {
                    if (base.getLevel() != null) {
                        Containers.dropItemStack(base.getLevel(), base.getBlockPos().getX(),
                                base.getBlockPos().getY() + 1, base.getBlockPos().getZ(),
                                new ItemStack(upgrade));
                    }
                }));
            }
        }
        // Re-read because the iris removal above rewrote the record's state; writing the earlier
        // copy would undo it.
        this.stargates.store().put(this.record().orElse(record.get()).withType(type));
        final boolean upgraded = cause.first(ItemStack.class)
                .filter(stack -> stack.getItem() instanceof GateTypeUpgradeItem).isPresent();
        // A previously fitted type upgrade drops back out before the new type is set.
        this.withBase(base -> {
            // The old upgrade item drops for the type still on the base, so this must run before
            // setGateType replaces it.
            if (base.typeFitted() && base.getLevel() != null) {
                GateTypeUpgradeItem.forType(base.gateType())
                        .ifPresent(upgrade -> Containers.dropItemStack(base.getLevel(),
                                base.getBlockPos().getX(), base.getBlockPos().getY() + 1, base.getBlockPos().getZ(),
                                new ItemStack(upgrade)));
            }
            base.setGateType(type);
            base.setTypeFitted(upgraded);
        });
        return ActionResult.DONE;
    }

    @Override
    public ActionResult setChevrons(int chevrons, Cause cause) {
        final Optional<GateStore.GateRecord> record = this.record();
        if (record.isEmpty() || chevrons < 1 || chevrons > this.stargates.maxChevrons() ||
                this.state() != GateState.IDLE || OriGate.is(this.typeKey())) {
            return ActionResult.NOT_POSSIBLE;
        }
        if (record.get().chevrons() == chevrons) {
            return ActionResult.NO_CHANGE;
        }
        if (!this.access.allows(cause, GateRight.CONFIGURE)) {
            return ActionResult.DENIED;
        }
        this.stargates.store().put(record.get().withChevrons(chevrons));
        // With a chevron upgrade item the base's count is set directly; otherwise giveChevrons is
        // used, whose effect is defined on the base.
        final boolean upgraded = fittedWith(cause, SGItems.CHEVRON_UPGRADE);
        this.withBase(base -> {
            if (upgraded) {
                base.setChevrons(chevrons);
            } else {
                base.giveChevrons(chevrons);
            }
        });
        return ActionResult.DONE;
    }

    /** The iris type a property value holds, if it is an iris key. */
    private static Optional<ResourceKey<IrisType>> irisOf(Optional<?> value) {
        return value.flatMap(each -> each instanceof ResourceKey<?> key
                ? key.cast(SGCraftRegistries.IRIS_TYPE) : Optional.empty());
    }

    /** Whether the cause carries a stack of {@code item}. */
    private static boolean fittedWith(Cause cause, Item item) {
        return cause.first(ItemStack.class).filter(stack -> stack.is(item)).isPresent();
    }

    @Override
    public ActionResult setOrientation(FrontAndTop orientation, Cause cause) {
        final Optional<GateStore.GateRecord> record = this.record();
        if (record.isEmpty()) {
            return ActionResult.NOT_POSSIBLE;
        }
        if (orientation == this.orientation()) {
            return ActionResult.NO_CHANGE;
        }
        final GateOrientation lying = GateOrientation.of(orientation);
        // Only a flat gate may turn, staying flat with the same facing, and only while idle.
        if (!this.lying().isFlat() || !lying.isFlat() || GateOrientation.facing(orientation) != this.facing() ||
                this.state() != GateState.IDLE) {
            return ActionResult.NOT_POSSIBLE;
        }
        if (!this.access.allows(cause, GateRight.CONFIGURE)) {
            return ActionResult.DENIED;
        }
        this.stargates.store().put(record.get().withOrientation(lying));
        this.withBase(base -> base.setOrientation(lying));
        this.sync();
        return ActionResult.DONE;
    }

    @Override
    public ActionResult placeFixtures(FixtureBuffer fixtures, PlacementMode mode, Cause cause) {
        final ServerLevel level = this.level();
        if (!this.exists() || level == null) {
            return ActionResult.NOT_POSSIBLE;
        }
        if (!this.access.allows(cause, GateRight.CONFIGURE)) {
            return ActionResult.DENIED;
        }
        return Fixtures.build(level, this.frame(), fixtures, mode) ? ActionResult.DONE : ActionResult.NOT_POSSIBLE;
    }

    // Core seams.

    /** Attaches {@code connection} and shows {@code view}. */
    void enter(SGConnection connection, DialView view, Cause cause) {
        this.connection = connection;
        this.show(view, cause);
    }

    void leave(SGConnection connection, Cause cause) {
        // Ignores a stale connection, so a finished connection cannot clear a newer one.
        if (this.connection != connection) {
            return;
        }
        this.connection = null;
        this.show(DialView.IDLE, cause);
    }

    /** Drops {@code connection} and shows the closing view. */
    void detach(SGConnection connection, DialView closing, Cause cause) {
        if (this.connection != connection) {
            return;
        }
        this.connection = null;
        this.show(closing, cause);
    }

    /** Returns a detached gate still showing its disconnect to idle. */
    void closed(Cause cause) {
        // Only a detached gate still showing DISCONNECTING goes idle; a gate that has reconnected
        // meanwhile keeps its view.
        if (this.connection == null && this.view.phase() == DialPhase.DISCONNECTING) {
            this.show(DialView.IDLE, cause);
        }
    }

    /** This gate was destroyed out from under its connection. */
    void gone() {
        if (this.connection != null) {
            this.connection.gone();
        }
    }

    /** Pushes the dial view, iris, signal, transparency and lit chevrons to the base
     *  block entity. */
    public void sync() {
        // Every value is computed before touching the base, since withBase does nothing when the
        // base is unloaded.
        final Optional<IrisView> iris = this.get(GateProperties.IRIS)
                .map(type -> new IrisView(type, this.iris.state(), this.iris.since()));
        // The redstone signal is on only while the gate is active.
        final boolean signal = this.state() != GateState.IDLE &&
                this.get(GateProperties.REDSTONE_OUTPUT).orElse(true);
        final boolean transparent = this.get(GateProperties.HORIZON_TRANSPARENT).orElse(true);
        final boolean irisIncluded = this.irisIncluded();
        final int chevrons = this.chevrons();
        final boolean ori = OriGate.is(this.typeKey());
        this.withBase(base -> {
            // Ori gates keep no chevron count on the base.
            if (!ori && chevrons > 0 && base.chevrons() != chevrons) {
                base.giveChevrons(chevrons);
            }
            base.setDialView(this.view);
            base.setIris(iris.orElse(null));
            base.setIrisIncluded(irisIncluded);
            base.setSignal(signal);
            base.setTransparent(transparent);
            if (base.getLevel() != null) {
                GateLight.showChevrons(base.getLevel(), this.frame(), this.litChevrons());
            }
        });
    }

    /** The chevrons to light for the current view. */
    private boolean[] litChevrons() {
        // Ori gates light no chevrons.
        if (OriGate.is(this.typeKey())) {
            return new boolean[ChevronOrder.POSITIONS];
        }
        if (!this.typeKey().equals(GateTypes.UNIVERSE)) {
            return ChevronOrder.locked(this.chevrons(), this.view.length(), this.view.engaged());
        }
        // Universe gates light their whole run of chevrons while active.
        final boolean[] lit = new boolean[ChevronOrder.POSITIONS];
        if (this.view.active()) {
            final int first = ChevronOrder.first(this.chevrons());
            for (int position = first; position < Math.min(first + this.chevrons(), lit.length); position++) {
                lit[position] = true;
            }
        }
        return lit;
    }

    /** Builds the explosion of a breached connected gate at its middle; a no-op when the
     *  level is unloaded, the gate isn't connected, or the strength isn't positive. */
    Runnable breach() {
        final ServerLevel level = this.stargates.server().getLevel(this.position.dimension());
        // Defaults to strength 10; a non-positive configured strength disables the breach.
        final float strength = this.get(GateProperties.BREACH_EXPLOSION).orElse(10.0D).floatValue();
        if (level == null || this.state() != GateState.CONNECTED || strength <= 0.0F) {
            // Returns an action rather than exploding now, so the caller chooses when the blast
            // happens.
            return () -> {};
        }
        final Vec3 middle = this.middle();
        final boolean fire = this.get(GateProperties.BREACH_FIRE).orElse(true);
        final Level.ExplosionInteraction blocks =
                this.get(GateProperties.BREACH_BREAKS_BLOCKS).orElse(true)
                        ? Level.ExplosionInteraction.BLOCK
                        : Level.ExplosionInteraction.NONE;
        return () -> level.explode(null, middle.x, middle.y, middle.z, strength, fire, blocks);
    }

    /** Plays {@code sound} at unit volume and pitch from the gate's middle, scaled to its
     *  size. */
    public void play(SoundEvent sound) {
        this.play(sound, 1.0F, 1.0F);
    }

    /** Plays {@code sound} with the given volume and pitch from the gate's middle, its
     *  volume scaled to the gate's size. */
    public void play(SoundEvent sound, float loudness, float pitch) {
        final ServerLevel level = this.stargates.server().getLevel(this.position.dimension());
        if (level != null) {
            final Vec3 middle = this.middle();
            level.playSound(null, middle.x, middle.y, middle.z, sound,
                    SoundSource.BLOCKS, SGSounds.volume(this.shape()) * loudness, pitch);
        }
    }

    /** The gate's middle in world coordinates. */
    private Vec3 middle() {
        return this.frame().toWorld(new Vec3(0.0D, this.shape().centerY(), 0.0D));
    }

    /** Plays the refusal, posts the result, and reports it. */
    private CompletionStage<DialResult> refused(Address address, Cause cause,
                                                DialResult result, @Nullable SGStargate target) {
        this.play(SGSounds.fail(DialStyle.of(this.typeKey())));
        SGEventBus.get().post(new SGEvents.DialPost(cause, this, address, result, Optional.ofNullable(target)));
        return CompletableFuture.completedFuture(result);
    }

    /** Holds the gate's chunks loaded: the frame's reach plus the configured chunk
     *  loading range. */
    void keepLoaded() {
        final ServerLevel level = this.stargates.server().getLevel(this.position.dimension());
        if (level != null) {
            // +15 rounds the frame's reach up to whole chunks.
            final int reach = this.lying().isFlat() ? this.shape().height() : this.shape().radius();
            // The frame's reach is rounded up to whole chunks and added to the configured range;
            // for example, a reach of 17 blocks with a range of 2 gives 2 + 32/16 = 4.
            final int radius = this.stargates.config().chunkLoadingRange() + (reach + 15) / 16;
            level.getChunkSource().addTicketWithRadius(TicketType.PORTAL, ChunkPos.containing(this.position.pos()), radius);
        }
    }

    /** Shows {@code spill} on the base, or clears it when null. */
    void showSpill(@Nullable FluidSpill spill) {
        this.withBase(base -> base.setSpill(spill));
    }

    private void withBase(Consumer<StargateBaseBlockEntity> action) {
        final ServerLevel level = this.stargates.server().getLevel(this.position.dimension());
        // The loaded check comes before getBlockEntity so reaching the base never loads a chunk.
        if (level != null && level.isLoaded(this.position.pos()) &&
                level.getBlockEntity(this.position.pos()) instanceof StargateBaseBlockEntity base) {
            action.accept(base);
        }
    }

    @Override
    public boolean equals(final Object other) {
        // Identity is the position alone, so two instances for the same place compare equal.
        return other instanceof final SGStargate gate && gate.position.equals(this.position);
    }

    @Override
    public int hashCode() {
        return this.position.hashCode();
    }

    @Override
    public String toString() {
        return "Stargate[" + this.position + ", " + this.view.phase() + "]";
    }
}
