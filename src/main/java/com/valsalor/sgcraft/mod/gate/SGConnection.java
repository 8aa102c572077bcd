package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.api.gate.Connection;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.DialResult;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateState;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.block.EventHorizonBlock;
import com.valsalor.sgcraft.mod.event.SGEventBus;
import com.valsalor.sgcraft.mod.event.SGEvents;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A dialing, established or closing wormhole between two gates: the {@link DialPhase} plus the
 * bookkeeping that lets it be saved and resumed.
 *
 * <p>The connection is ticked with the server; it pays for each chevron, the open and every
 * connected tick from the dialer's energy.
 */
public final class SGConnection implements Connection {

    /** Ticks spent in {@link DialPhase#SYNC_AWAIT} after the last chevron locks. */
    private static final int SYNC_AWAIT_TICKS = 10;
    /** The longer sync window of {@link DialStyle#ORI ORI} inter-dimensional dials. */
    private static final int ORI_SYNC_AWAIT_TICKS = 30;
    /** Ticks the transient phase lasts. */
    private static final int TRANSIENT_TICKS = 20;
    /** Ticks the disconnecting phase lasts. */
    private static final int DISCONNECTING_TICKS = 40;
    /** The longest the dial-fill runs before the last chevron locks. */
    private static final int PEGASUS_FILL_TICKS = 90;
    /** Ticks between each of the target's chevron locks during sync-await. */
    private static final int INCOMING_LOCK_TICKS = 4;
    /** How often both gates are kept loaded. */
    private static final int KEEP_LOADED_TICKS = 100;
    /** Percent chance that a wormhole opened in rain draws lightning. */
    private static final int STRIKE_CHANCE = 6;
    /** Ticks into establishing at which the default style plays its open sound. */
    private static final int MILKY_WAY_OPEN_SOUND_TICKS = 5;
    /** Connected ticks between fluid spills. */
    private static final int SPILL_TICKS = 10;
    /** Spills skipped after a fluid body without an end was found. */
    private static final int ENDLESS_SPILLS = 20;

    private final SGStargate dialer;
    private SGStargate target;
    private final Address address;
    /** The dialer's address as shown at the target. */
    private String homeAddress;
    /** The lifetime the dial asked for, in connected-phase ticks. 0 or less is unlimited. */
    private final int openTicks;
    private final DialStyle style;
    private final int[] positions;
    private final double speed;
    private final CompletableFuture<DialResult> result = new CompletableFuture<>();

    /** Gates this connection left by rerouting, each released at its stored tick. */
    private final Map<SGStargate, Long> left = new LinkedHashMap<>();
    /** What opened this connection. */
    private final Cause cause;
    /** The cause of the latest close or reroute, starting as {@link #cause}. */
    private Cause closeCause;
    /** What a lock, the open, and each connected-phase tick cost. */
    private final Costs costs;
    /** Fractional connected-phase cost not yet paid, carried between ticks. */
    private double tickOwed;
    /** Whether the weather check on opening has run. */
    private boolean weathered;

    private DialPhase phase = DialPhase.DIALING;
    private int timeout;
    /** Length of the current phase in ticks. */
    private int phaseTicks;
    /** Ticks since the current phase began. */
    private int elapsed;
    /** The address symbol index being dialled. */
    private int symbol;
    /** Chevrons on the dialler's ring. */
    private int engaged;
    /** Chevrons on the target's ring. */
    private int targetEngaged;
    /** Ticks since the connection began, for keeping the gates loaded. */
    private int age;
    /** Ticks the wormhole has been connected: what {@link #openTicks} counts against. */
    private int ticksOpen;
    private float ringAngle;
    private DialStyle.Move move = new DialStyle.Move(0.0F, 0.0F, 0);

    private long phaseStart;
    /** The tick the most recent chevron locked. */
    private long lockTick;
    /** The game ticks the dial-fill begins and ends, for the client's timer. */
    private long fillStart;
    private long fillEnd;

    /** Travel through each side of the wormhole. */
    private final GateTravel dialerTravel;
    private GateTravel targetTravel;

    SGConnection(
        final SGStargate dialer,
        final SGStargate target,
        final Address address,
        final Optional<Address> homeAddress,
        final int openTicks,
        final Cause cause,
        final Costs costs
    ) {
        this.dialer = dialer;
        this.target = target;
        this.cause = cause;
        this.closeCause = cause;
        this.costs = costs;
        this.address = address;
        // The home address defaults to the dialled address when none is given.
        this.homeAddress = homeAddress.map(SGConnection::characters).orElse(characters(address));
        this.openTicks = openTicks;
        this.style = DialStyle.of(dialer.typeKey());
        // The chevron positions depend on both the ring's chevron count and the address length.
        this.positions = ChevronOrder.positions(dialer.chevrons(), address.size());
        this.speed = dialer.get(GateProperties.RING_SPEED).orElse(this.style.defaultSpeed());
        this.dialerTravel = new GateTravel(dialer);
        this.targetTravel = new GateTravel(target);
    }

    /** One character per symbol. */
    private static String characters(final Address address) {
        final StringBuilder text = new StringBuilder(address.size());
        address.forEach(symbol -> text.append(symbol.character()));
        return text.toString();
    }

    /** Completed when — and how — the wormhole opens, fails or collapses. */
    CompletableFuture<DialResult> result() {
        return this.result;
    }

    private long now() {
        return this.dialer.server().overworld().getGameTime();
    }

    /** Starts the first phase against both gates. */
    void start(final DialMode mode) {
        this.dialer.keepLoaded();
        this.target.keepLoaded();
        // Each gate's iris is remembered before the dial, so finish and release can put it back.
        this.dialer.irisState().remember(); // restore takes the iris back to what it was
        this.target.irisState().remember();
        if (mode == DialMode.QUICK) {
            // Quick dialing pays for every chevron at once and skips the ring moves.
            if (!this.dialer.energy().pay(Costs.times(this.costs.chevron(), this.address.size()))) {
                this.fail(DialResult.NOT_ENOUGH_ENERGY);
                return;
            }
            this.engaged = this.address.size();
            for (int i = 0; i < this.engaged; i++) {
                SGEventBus.get().post(new SGEvents.DialLockChevron(this.cause, this.dialer, this.address, i));
            }
            this.lockTick = this.now();
            // The target's chevrons still lock one by one during sync-await.
            final int locking = this.address.size() * INCOMING_LOCK_TICKS;
            this.targetEngaged = 0;
            this.fillStart = this.now();
            this.fillEnd = this.now() + locking;
            // The target's count starts from 0 here, unlike the step-by-step dial, where each lock
            // also sets the target's count to match the dialer's.
            this.enter(DialPhase.SYNC_AWAIT, this.syncTicks() + locking);
        } else {
            this.scheduleFill();
            this.startSymbol();
        }
    }

    /**
     * Estimates when the dialler's last chevron locks by simulating its ring moves, and starts the
     * dial-fill at most {@link #PEGASUS_FILL_TICKS} before then.
     */
    private void scheduleFill() {
        DialStyle.Move move = new DialStyle.Move(0.0F, 0.0F, 0);
        float angle = 0.0F;
        long ticks = 0;
        for (int i = 0; i < this.address.size(); i++) {
            move = this.style.move(angle, this.address.get(i), i, this.positions, this.speed);
            angle = move.to();
            // One extra tick per symbol because a phase with timeout n fires its transition on
            // tick n + 1, once the count reaches 0.
            ticks += move.ticks() + 1; // the symbol as spun, then the chevron it engages
            if (i + 1 < this.address.size()) {
                ticks += this.style.interDialingTicks() + 1; // the hold between symbols
            }
        }
        this.fillEnd = this.now() + ticks;
        // The fill never starts in the past; a dial shorter than PEGASUS_FILL_TICKS fills over its
        // whole length, e.g. an estimate of 60 ticks starts the fill now and ends it 60 ticks on.
        this.fillStart = Math.max(this.now(), this.fillEnd - PEGASUS_FILL_TICKS);
    }

    private int syncTicks() {
        return this.style == DialStyle.ORI
            && !this.dialer.position().dimension().equals(this.target.position().dimension())
            ? ORI_SYNC_AWAIT_TICKS
            : SYNC_AWAIT_TICKS;
    }

    /** Plays a style's chevron lock at a gate. */
    private static void chevron(final SGStargate gate, final boolean outgoing) {
        final DialStyle style = DialStyle.of(gate.typeKey());
        // ORI gates play no chevron sound; their dial sound covers it.
        if (style != DialStyle.ORI) {
            gate.play(SGSounds.chevron(style, outgoing));
        }
    }

    private void startSymbol() {
        final Symbol next = this.address.get(this.symbol);
        this.move = this.style.move(this.ringAngle, next, this.symbol, this.positions, this.speed);
        if (this.style == DialStyle.ORI) {
            // ORI dials take a fixed time per symbol rather than one spun from the ring speed.
            this.move = new DialStyle.Move(
                this.move.from(),
                this.move.to(),
                OriGate.symbolTicks(this.address.size(), this.symbol, this.syncTicks())
            );
            // The dial sound plays once, as the first symbol starts.
            if (this.symbol == 0) {
                this.dialer.play(SGSounds.ORI_DIAL);
                if (OriGate.is(this.target.typeKey())) {
                    this.target.play(SGSounds.ORI_DIAL);
                }
            }
        }
        this.ringAngle = this.move.to();
        // The dialing phase lasts as long as the ring move, so the chevron locks as the ring
        // stops.
        this.enter(DialPhase.DIALING, this.move.ticks());
    }

    private void enter(final DialPhase phase, final int ticks) {
        this.phase = phase;
        this.timeout = ticks;
        this.phaseTicks = ticks;
        this.elapsed = 0;
        this.phaseStart = this.now();
        // The views are sent before the state is saved, so clients see the phase change even if
        // the save is slow.
        this.sync();
        // Saved on every phase change so a restart resumes the phase.
        this.dialer.store().putConnection(this.dialer.position(), this.save());
    }

    /** The fluid poured toward each gate. */
    private final Flow toTarget = new Flow();
    private final Flow toDialer = new Flow();

    /**
     * Advances one tick: keeps the gates loaded, runs travel and the fluid spill, plays chevron
     * locks, fires phase timers, and reports whether the connection is finished.
     */
    boolean tick() {
        // The age counts from 1, so the first refresh is on tick 100, after the one made in start.
        if (++this.age % KEEP_LOADED_TICKS == 0) {
            this.dialer.keepLoaded();
            this.target.keepLoaded();
        }
        // Each dropped gate is released once its disconnect display has run; entries still due
        // stay in order.
        this.left.entrySet().removeIf(entry -> {
            if (this.now() < entry.getValue()) {
                return false;
            }
            release(entry.getKey(), this.closeCause);
            return true;
        });
        // The weather is checked once, when the wormhole first connects.
        if (this.phase == DialPhase.CONNECTED && !this.weathered) {
            this.weathered = true;
            this.weather();
        }
        if (this.phase == DialPhase.CONNECTED) {
            this.ticksOpen++;
            // The wormhole's upkeep, paid in whole units as the fractions add up.
            this.tickOwed += this.costs.tick();
            long each = (long) this.tickOwed;
            // Only the whole part of the accumulated cost is charged; e.g. a tick cost of 0.25
            // charges 1 unit every fourth tick, and 1.5 charges 1 then 2 alternately.
            this.tickOwed -= each;
            // A zero charge still goes through pay, so an empty store is judged by the energy
            // implementation, not skipped here.
            if (!this.dialer.energy().pay(each)) {
                // Out of power: the wormhole collapses.
                this.close(Cause.of(this.dialer.server()));
                return false;
            }
            this.travel();
            // The spill runs on connected ticks 1, 11, 21 and so on, so the first pour is on the
            // first connected tick rather than after a full interval.
            if (this.ticksOpen % SPILL_TICKS == 1) {
                this.spill();
            }
            if (this.ticksOpen % 4 == 0) {
                shimmer(this.dialer);
                shimmer(this.target);
            }
        }
        if (this.phase == DialPhase.TRANSIENT) {
            this.dialerTravel.kawoosh();
            this.targetTravel.kawoosh();
        }
        // The target's chevrons lock one every INCOMING_LOCK_TICKS while it catches up.
        if (this.phase == DialPhase.SYNC_AWAIT
            && this.targetEngaged < this.engaged
            && this.elapsed >= (this.targetEngaged + 1) * INCOMING_LOCK_TICKS) {
            this.targetEngaged++;
            chevron(this.target, false);
            this.sync();
        }
        // The test uses elapsed before it is incremented, so an offset of 0 plays on the phase's
        // first tick.
        if (this.phase == DialPhase.ESTABLISHING && this.elapsed == this.openSoundTicks()) {
            this.dialer.play(SGSounds.open(this.style));
            this.target.play(SGSounds.open(this.style));
        }
        this.elapsed++;
        // The phase's switch runs only once the timeout has counted down to 0, so a phase entered
        // with n ticks changes on its (n + 1)th tick.
        if (this.timeout > 0) {
            this.timeout--;
            return false;
        }
        switch (this.phase) {
            case DIALING -> {
                if (!this.dialer.energy().pay(this.costs.chevron())) {
                    this.fail(DialResult.NOT_ENOUGH_ENERGY);
                    return true;
                }
                this.engaged++;
                // In a step-by-step dial the target's chevrons stay level with the dialer's.
                this.targetEngaged = this.engaged;
                this.lockTick = this.now();
                SGEventBus.get().post(new SGEvents.DialLockChevron(this.cause, this.dialer, this.address, this.engaged - 1));
                chevron(this.dialer, true);
                chevron(this.target, false);
                if (this.engaged < this.address.size()) {
                    // A chevron lock after the last symbol would index past the address, so the
                    // last lock goes straight to sync-await instead of another inter-dialing hold.
                    this.enter(DialPhase.INTER_DIALING, this.style.interDialingTicks());
                } else {
                    this.enter(DialPhase.SYNC_AWAIT, this.syncTicks());
                }
            }
            case INTER_DIALING -> {
                this.symbol++;
                this.startSymbol();
            }
            case SYNC_AWAIT -> {
                if (!this.dialer.energy().pay(this.costs.open())) {
                    this.fail(DialResult.NOT_ENOUGH_ENERGY);
                    return true;
                }
                this.enter(DialPhase.ESTABLISHING, this.style.establishingTicks());
            }
            case ESTABLISHING -> {
                this.enter(DialPhase.TRANSIENT, TRANSIENT_TICKS);
                // The result is completed before the event is posted, so listeners see the dial as
                // connected.
                this.result.complete(DialResult.CONNECTED);
                this.dialer.stargates().log("CONNECTED {} TO {}", this.dialer, this.target);
                SGEventBus.get().post(new SGEvents.ConnectionOpen(this.cause, this));
            }
            case TRANSIENT -> this.enter(DialPhase.CONNECTED,
                // A lifetime of 0 or less is unlimited, not instantly closed.
                this.openTicks > 0 ? this.openTicks : Integer.MAX_VALUE);
            case CONNECTED -> this.close(Cause.of(this.dialer.server()));
            case DISCONNECTING -> {
                this.finish();
                return true;
            }
            default -> {
            }
        }
        // True only once a branch above finished the connection; close from the connected phase
        // leaves it in disconnecting.
        return this.phase == DialPhase.IDLE;
    }

    /** When the open sound begins, in ticks from the start of the establishing phase. */
    private int openSoundTicks() {
        return switch (this.style) {
            case PEGASUS -> 0;
            case ORI -> 10;
            default -> MILKY_WAY_OPEN_SOUND_TICKS;
        };
    }

    /**
     * Closes the wormhole credited to {@code cause}: from the transient or connected phase it
     * disconnects, playing the close at both gates; before that it fails the dial as
     * {@link DialResult#INTERRUPTED}. Does nothing once disconnecting or finished.
     */
    void close(final Cause cause) {
        this.closeCause = cause;
        switch (this.phase) {
            case TRANSIENT, CONNECTED -> {
                this.dialerTravel.clear();
                this.targetTravel.clear();
                this.stopSpilling();
                this.enter(DialPhase.DISCONNECTING, DISCONNECTING_TICKS);
                this.dialer.play(SGSounds.CLOSE);
                this.target.play(SGSounds.CLOSE);
            }
            // Already closing or closed.
            case DISCONNECTING, IDLE -> {
            }
            // Dialing, inter-dialing, sync-await and establishing all fail as interrupted; finish
            // then restores the irises and releases both gates.
            default -> this.fail(DialResult.INTERRUPTED);
        }
    }

    private void fail(final DialResult result) {
        this.dialer.stargates().log("FAILED {} TO {}: " + result, this.dialer, this.target);
        this.result.complete(result);
        this.dialer.play(SGSounds.fail(this.style));
        // The target plays the fail sound of its own type, which can differ from the dialer's
        // style.
        this.target.play(SGSounds.fail(DialStyle.of(this.target.typeKey())));
        this.finish();
    }

    /** Called when a gate is broken: completes the result and ends. */
    void gone() {
        this.dialer.stargates().log("STOPPED {} TO {}: a gate was broken", this.dialer, this.target);
        this.result.complete(DialResult.GATE_GONE);
        this.finish();
    }

    /** What opened this connection. */
    public Cause cause() {
        return this.cause;
    }

    /** The gate that dialled. */
    SGStargate dialerGate() {
        return this.dialer;
    }

    boolean isClosing() {
        return this.phase == DialPhase.DISCONNECTING || this.phase == DialPhase.IDLE;
    }

    /** The phase the wormhole is in. */
    DialPhase phase() {
        return this.phase;
    }

    /** Advances travel through both sides; the return trip only when two-way travel is allowed. */
    private void travel() {
        // Two-way travel is off unless the dialer allows it; the outbound side always carries
        // travellers.
        final boolean oneWay = this.dialer.get(GateProperties.ONE_WAY_TRAVEL).orElse(true);
        final boolean reverseKills = this.dialer.get(GateProperties.REVERSE_TRAVEL_KILLS).orElse(false);
        this.dialerTravel.tick(this.target, true, false);
        this.targetTravel.tick(this.dialer, !oneWay, reverseKills);
    }

    /**
     * Pours fluid through the wormhole each way, updates both horizons' seals, and saves the
     * connection when the poured blocks change.
     */
    private void spill() {
        final boolean oneWay = this.dialer.get(GateProperties.ONE_WAY_TRAVEL).orElse(true);
        // A raised iris at either end stops both seals, since neither side sends while the
        // wormhole is blocked.
        final boolean open = !this.dialer.irisBlocks() && !this.target.irisBlocks();
        // Snapshots taken before pouring, so a change to either poured list is noticed and saved
        // below.
        final List<BlockPos> toTarget = List.copyOf(this.toTarget.spilled);
        final List<BlockPos> toDialer = List.copyOf(this.toDialer.spilled);
        // A gate counts as sending only while nothing is poured out of it from the other side.
        seal(this.dialer, open && this.toDialer.spilled.isEmpty());
        seal(this.target, open && !oneWay && this.toTarget.spilled.isEmpty());
        pour(this.dialer, this.target, this.toTarget, this.toDialer, true);   // out toward the target
        pour(this.target, this.dialer, this.toDialer, this.toTarget, !oneWay); // back, two-way only
        if (!toTarget.equals(this.toTarget.spilled) || !toDialer.equals(this.toDialer.spilled)) {
            this.dialer.store().putConnection(this.dialer.position(), this.save());
        }
    }

    /** Updates a loaded gate's horizon seal. */
    private static void seal(final SGStargate gate, final boolean sending) {
        final ServerLevel level = gate.level();
        if (level != null) {
            EventHorizonBlock.seal(level, gate.frame(), sending, gate.now());
        }
    }

    /** Ripples a loaded gate's horizon and updates its back light. */
    private static void shimmer(final SGStargate gate) {
        final ServerLevel level = gate.level();
        if (level != null) {
            EventHorizonBlock.shimmer(
                level, gate.frame(), gate.now(), gate.irisBlocks() && !gate.irisState().shieldRaised()
            );
            GateBackLight.update(level, gate);
        }
    }

    /**
     * Pours the fluid standing in {@code from}'s frame out of {@code to}'s frame, drawing it from
     * {@code from}'s side, and clears what was poured once the flow stops. Nothing pours unless
     * {@code allowed}, both gates are loaded and neither iris blocks; a new flow does not start
     * while fluid already stands in {@code to}'s frame.
     */
    private static void pour(final SGStargate from, final SGStargate to, final Flow flow, final Flow back, final boolean allowed) {
        final List<BlockPos> spilled = flow.spilled;
        final ServerLevel fromLevel = from.level();
        final ServerLevel toLevel = to.level();
        Optional<FluidSpill> spill = Optional.empty();
        if (allowed && fromLevel != null && toLevel != null && !from.irisBlocks() && !to.irisBlocks()) {
            // A spill with no amount counts as nothing standing in the frame.
            spill = FluidSpill.in(fromLevel, from.frame()).filter(s -> s.amount() > 0.0F);
            // Fluid already standing in the far frame blocks a new flow, but not one this flow is
            // already feeding.
            if (spill.isPresent() && spilled.isEmpty() && FluidSpill.in(toLevel, to.frame()).isPresent()) {
                spill = Optional.empty();
            }
        }
        // The far gate's display is updated even when its level is unloaded; the block changes
        // that follow need the loaded level.
        to.showSpill(spill.orElse(null));
        if (toLevel == null) {
            return;
        }
        if (spill.isPresent() && from.get(GateProperties.SPILLS_FLUID).orElse(true)) {
            draw(fromLevel, from, spill.get(), flow, back);
        } else {
            // When nothing is drawn the partial count is dropped, so a paused flow starts a new
            // layer from zero.
            flow.drawn = 0;
            flow.endless = 0;
        }
        if (spill.isEmpty() || !to.get(GateProperties.SPILLS_FLUID).orElse(true)) {
            clear(toLevel, spilled);
            return;
        }
        final List<BlockPos> pouring = spill.get().blocks(to.frame());
        final List<BlockPos> stopped = new ArrayList<>(spilled);
        // Blocks no longer in the poured shape are cleared; the ones still in it are kept, so an
        // unchanged pour does not flicker.
        stopped.removeAll(pouring);
        spilled.removeAll(stopped);
        clear(toLevel, stopped);
        final BlockState state = spill.get().fluid().defaultFluidState().createLegacyBlock();
        for (final BlockPos pos : pouring) {
            // Only air is filled, so blocks already there are never replaced, and each position is
            // recorded once.
            if (!spilled.contains(pos) && toLevel.getBlockState(pos).isAir()) {
                // Flag 3 updates neighbours and sends the change to clients.
                toLevel.setBlock(pos, state, 3);
                spilled.add(pos);
            }
        }
    }

    /**
     * Drains the fluid body behind a gate's frame one top layer at a time, once the poured blocks
     * add up to a layer. A body without an end pauses drawing for {@link #ENDLESS_SPILLS} spills.
     */
    private static void draw(final ServerLevel level, final SGStargate from, final FluidSpill spill, final Flow flow, final Flow back) {
        if (flow.endless > 0) {
            flow.endless--;
            flow.drawn = 0;
            return;
        }
        // The other direction's poured blocks are passed in, so fluid this connection placed is
        // not drained as part of the source body.
        final Optional<Set<BlockPos>> body = spill.body(level, from.frame(), back.spilled);
        if (body.isEmpty()) {
            // An empty result marks a body without an end; drawing then pauses for ENDLESS_SPILLS
            // spills instead of scanning it every spill.
            flow.endless = ENDLESS_SPILLS;
        }
        if (body.isEmpty() || body.get().isEmpty()) {
            flow.drawn = 0;
            return;
        }
        flow.drawn += spill.blocks(from.frame()).size();
        final List<BlockPos> layer = FluidSpill.topLayer(body.get());
        // The layer is drained only once the poured count covers it; e.g. 3 blocks poured per
        // spill against a 9-block layer drains it every third spill, with the remainder carried
        // over.
        if (flow.drawn >= layer.size()) {
            flow.drawn -= layer.size();
            FluidSpill.drain(level, layer);
        }
    }

    /** Clears the fluid poured at both gates and unseals their horizons. */
    private void stopSpilling() {
        for (final SGStargate gate : List.of(this.dialer, this.target)) {
            gate.showSpill(null);
            final ServerLevel level = gate.level();
            if (level != null) {
                // Each gate clears the fluid poured at its own frame: the dialer's from toDialer,
                // the target's from toTarget.
                clear(level, gate == this.dialer ? this.toDialer.spilled : this.toTarget.spilled);
                EventHorizonBlock.unseal(level, gate.frame());
            }
        }
        this.toTarget.drawn = 0;
        this.toDialer.drawn = 0;
    }

    private static void clear(final ServerLevel level, final List<BlockPos> spilled) {
        for (final BlockPos pos : spilled) {
            final BlockState state = level.getBlockState(pos);
            // Only retract fluid sources: never clobber something that has since replaced them.
            if (state.getBlock() instanceof LiquidBlock && state.getFluidState().isSource()) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        spilled.clear();
    }

    private void finish() {
        this.stopSpilling();
        // Only a connection that really opened is reported as disconnected.
        final boolean opened = this.result.isDone() && this.result.join() == DialResult.CONNECTED;
        this.phase = DialPhase.IDLE;
        // The saved state is removed before the gates are released, so a restart does not bring
        // back a finished connection.
        this.dialer.store().removeConnection(this.dialer.position());
        this.dialer.leave(this, this.closeCause);
        this.target.leave(this, this.closeCause);
        // restore takes the iris back to what it was before the wormhole.
        this.dialer.irisState().restore(this.closeCause);
        this.target.irisState().restore(this.closeCause);
        // Gates left by rerouting are released together with this connection.
        this.left.keySet().forEach(gate -> release(gate, this.closeCause));
        this.left.clear();
        if (opened) {
            this.dialer.stargates().log("DISCONNECTED {} FROM {}", this.dialer, this.target);
            SGEventBus.get().post(new SGEvents.ConnectionClose(this.closeCause, this));
        }
    }

    private static void release(final SGStargate gate, final Cause cause) {
        gate.closed(cause);
        gate.irisState().restore(cause);
    }

    /**
     * The weather check, made once when the wormhole opens: in rain over the dialer it may strike
     * visual lightning and malfunction the connection.
     */
    private void weather() {
        final ServerLevel level = this.dialer.level();
        // The check is skipped when the dialer's level is unloaded or its lightning malfunction is
        // off.
        if (level == null || !this.dialer.get(GateProperties.LIGHTNING_MALFUNCTION).orElse(true)) {
            return;
        }
        // A flat gate is tested one block above its position, an upright one at the top of its
        // frame, so rain is checked where it reaches the gate.
        final BlockPos rain = this.dialer.lying().isFlat()
            ? this.dialer.position().pos().above()
            : this.dialer.frame().block(0, this.dialer.shape().height(), 0);
        // nextInt(100) is 0 to 99, so a STRIKE_CHANCE of 6 strikes on 6 values out of 100.
        if (!level.isRainingAt(rain) || level.getRandom().nextInt(100) >= STRIKE_CHANCE) {
            return;
        }
        final LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        Cause cause = Cause.of(this.server());
        if (bolt != null) {
            // Visual only: it does no damage at the gate.
            bolt.snapTo(Vec3.atBottomCenterOf(this.dialer.position().pos()));
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
            // The malfunction is credited to the bolt when one was spawned, otherwise to the
            // server alone.
            cause = Cause.of(bolt, this.server());
        }
        this.malfunction(cause);
    }

    /**
     * Reroutes the connection to a random idle, generated gate that the dialer can address,
     * connect to and reach, returning whether it did so.
     */
    public boolean malfunction(final Cause cause) {
        final SGStargates stargates = this.dialer.stargates();
        final List<SGStargate> gates = new ArrayList<>();
        for (final GateStore.GateRecord record : stargates.store().gates()) {
            // Each stored record is resolved to a live gate; records that no longer resolve are
            // skipped.
            stargates.gate(record.position())
                .filter(gate -> !gate.equals(this.dialer) && !gate.equals(this.target))
                .filter(gate -> gate.state() == GateState.IDLE)
                .filter(gate -> gate.get(GateProperties.GENERATED).orElse(false))
                .filter(gate -> this.dialer.type().value().connectsTo(gate.typeKey())
                    && gate.type().value().connectsTo(this.dialer.typeKey()))
                .filter(gate -> stargates.addressing().addressOf(gate.position(), this.dialer.position().dimension()).isPresent())
                .filter(gate -> this.dialer.access().allowsOutgoing(gate) && gate.access().allowsIncoming(this.dialer))
                .ifPresent(gates::add);
        }
        if (gates.isEmpty()) {
            return false;
        }
        // The random pick uses the overworld's random source; reroute can still refuse the chosen
        // gate.
        return this.reroute(gates.get(this.dialer.server().overworld().getRandom().nextInt(gates.size())), cause);
    }

    /**
     * Moves the open connection's far end to {@code to}: the old target is shown disconnecting and
     * released after {@link #DISCONNECTING_TICKS}, the poured fluid is cleared, and both gates are
     * resynced. Returns {@code false} without change when the connection is not connected,
     * {@code to} is already involved or not an existing idle gate, or the disconnect is cancelled.
     */
    public boolean reroute(final SGStargate to, final Cause cause) {
        if (this.phase == DialPhase.CONNECTED
            && !to.equals(this.dialer) && !to.equals(this.target)
            && to.state() == GateState.IDLE && to.exists()) {
            // A cancelled disconnect leaves the connection untouched; this check comes before any
            // fluid or travel is cleared.
            if (!SGEventBus.get().allows(new SGEvents.ConnectionDisconnect(cause, this))) {
                return false;
            }
            final SGStargate from = this.target;
            this.targetTravel.clear();
            from.showSpill(null);
            this.dialer.showSpill(null);
            final ServerLevel fromLevel = from.level();
            if (fromLevel != null) {
                // The fluid poured at the old target is cleared and its horizon unsealed while its
                // level is known; the new target starts with nothing poured.
                clear(fromLevel, this.toTarget.spilled);
                EventHorizonBlock.unseal(fromLevel, from.frame());
            }
            final ServerLevel dialerLevel = this.dialer.level();
            if (dialerLevel != null) {
                clear(dialerLevel, this.toDialer.spilled);
            }
            this.toTarget.drawn = 0;
            this.toDialer.drawn = 0;
            from.play(SGSounds.CLOSE);
            // The dropped gate is shown disconnecting.
            from.detach(this, this.shownToTarget(new DialView(
                DialPhase.DISCONNECTING, false, this.homeAddress, this.engaged, 0.0F, 0.0F, 0L, 0L,
                this.lockTick, this.fillStart, this.fillEnd, this.now(), 0
            )), cause);
            // The old target is released only after DISCONNECTING_TICKS; tick releases it then, or
            // finish releases it early.
            this.left.put(from, this.now() + DISCONNECTING_TICKS);
            this.target = to;
            this.targetTravel = new GateTravel(to);
            // The dialer's address as seen from the new target's dimension, if it has one there.
            this.homeAddress = this.dialer.stargates().addressing()
                .addressOf(this.dialer.position(), to.position().dimension())
                .map(SGConnection::characters).orElse(this.homeAddress);
            to.irisState().remember();
            to.keepLoaded();
            this.dialer.play(SGSounds.MALFUNCTION);
            // The sync runs under the reroute's cause, not the stored close cause.
            this.sync(cause);
            this.dialer.store().putConnection(this.dialer.position(), this.save());
            this.dialer.stargates().log("REROUTED {} FROM {} TO {}", this.dialer, from, to);
            return true;
        }
        return false;
    }

    /**
     * When the connected target breaks, reroutes to the nearest of its cell mates that the dialer
     * can connect to and reach, returning whether it did so.
     */
    boolean jump(final SGStargate broken, final Cause cause) {
        if (broken != this.target || this.phase != DialPhase.CONNECTED) {
            return false;
        }
        final List<SGStargate> gates = new ArrayList<>(this.dialer.stargates().cellMates(broken));
        // The broken gate itself is not filtered out here; reroute rejects it as the current
        // target.
        gates.removeIf(gate -> gate.equals(this.dialer)
            || gate.state() != GateState.IDLE
            || !this.dialer.type().value().connectsTo(gate.typeKey())
            || !gate.type().value().connectsTo(this.dialer.typeKey())
            || !this.dialer.access().allowsOutgoing(gate) || !gate.access().allowsIncoming(this.dialer));
        // Nearest first by squared distance, which gives the same order as true distance without
        // square roots.
        gates.sort(Comparator.comparingDouble(gate -> gate.position().pos().distSqr(broken.position().pos())));
        for (final SGStargate gate : gates) {
            if (this.reroute(gate, cause)) {
                // The broken gate is not released later.
                this.left.remove(broken);
                this.dialer.stargates().log("JUMPED {} FROM BROKEN {} TO {}", this.dialer, broken, gate);
                return true;
            }
        }
        return false;
    }

    private void sync() {
        this.sync(this.closeCause);
    }

    private void sync(final Cause cause) {
        // Only DIALING moves the ring.
        final long ringEnd = this.move.ticks() > 0 && this.phase == DialPhase.DIALING
            ? this.phaseStart + this.move.ticks()
            : this.phaseStart;
        final DialView dialerView = new DialView(
            this.phase, true, characters(this.address), this.engaged, this.move.from(), this.move.to(),
            this.phaseStart, ringEnd, this.lockTick, this.fillStart, this.fillEnd, this.phaseStart, 0
        );
        // ORI dials also send the ring's timing and the address length to the target.
        final boolean ori = this.style == DialStyle.ORI;
        final DialView targetView = this.shownToTarget(new DialView(
            this.phase, false, this.homeAddress, this.targetEngaged, 0.0F, 0.0F,
            ori ? this.phaseStart : 0L,
            ori ? ringEnd : 0L,
            this.lockTick, this.fillStart, this.fillEnd, this.phaseStart,
            ori ? this.address.size() : 0
        ));
        this.dialer.enter(this, dialerView, cause);
        this.target.enter(this, targetView, cause);
    }

    /** Hides the address from the target's view when {@link GateProperties#ADDRESS_VISIBLE} is off. */
    private DialView shownToTarget(final DialView view) {
        if (this.dialer.get(GateProperties.ADDRESS_VISIBLE).orElse(true)) {
            return view;
        }
        // Only the target's view is hidden; the dialer always sees the full address.
        return view.hidingAddress();
    }

    /** The server the dialer belongs to. */
    MinecraftServer server() {
        return this.dialer.server();
    }

    /** Saves this connection's state so it can be restored after a restart. */
    CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        tag.store("dialer", GlobalPos.CODEC, this.dialer.position());
        tag.store("target", GlobalPos.CODEC, this.target.position());
        tag.store("address", Address.CODEC, this.address);
        tag.putString("home_address", this.homeAddress);
        tag.putInt("open_ticks", this.openTicks);
        tag.putString("phase", this.phase.name());
        tag.putLong("phase_start", this.phaseStart);
        tag.putInt("phase_ticks", this.phaseTicks);
        tag.putInt("symbol", this.symbol);
        tag.putInt("engaged", this.engaged);
        tag.putInt("target_engaged", this.targetEngaged);
        tag.putFloat("ring_angle", this.ringAngle);
        tag.putFloat("move_from", this.move.from());
        tag.putFloat("move_to", this.move.to());
        tag.putInt("move_ticks", this.move.ticks());
        tag.putLong("lock_tick", this.lockTick);
        tag.putLong("fill_start", this.fillStart);
        tag.putLong("fill_end", this.fillEnd);
        tag.putLong("chevron_cost", this.costs.chevron());
        tag.putLong("open_cost", this.costs.open());
        tag.putDouble("tick_cost", this.costs.tick());
        tag.putDouble("tick_owed", this.tickOwed);
        // The poured fluid is saved so it can still be cleared after a restart.
        tag.putLongArray("spilled_to_target", this.toTarget.save());
        tag.putLongArray("spilled_to_dialer", this.toDialer.save());
        return tag;
    }

    /**
     * Restores a saved connection if both its gates still resolve, its address reads and its phase
     * is still live.
     */
    static Optional<SGConnection> restore(final SGStargates stargates, final CompoundTag tag) {
        final Optional<SGStargate> dialer = tag.read("dialer", GlobalPos.CODEC).flatMap(stargates::gate);
        final Optional<SGStargate> target = tag.read("target", GlobalPos.CODEC).flatMap(stargates::gate);
        final Optional<Address> address = tag.read("address", Address.CODEC);
        final Optional<DialPhase> phase = tag.getString("phase").flatMap(name -> {
            try {
                return Optional.of(DialPhase.valueOf(name));
            } catch (final IllegalArgumentException e) {
                return Optional.empty();
            }
        });
        if (dialer.isEmpty() || target.isEmpty() || address.isEmpty() || phase.isEmpty() || phase.get() == DialPhase.IDLE) {
            return Optional.empty();
        }
        final SGConnection connection = new SGConnection(
            dialer.get(), target.get(), address.get(),
            Address.parse(tag.getStringOr("home_address", "")), tag.getIntOr("open_ticks", 0),
            // The original cause is not saved; a restored connection is credited to the server.
            Cause.of(stargates.server()),
            new Costs(
                tag.getLongOr("chevron_cost", 0), tag.getLongOr("open_cost", 0), tag.getDoubleOr("tick_cost", 0.0)
            )
        );
        connection.tickOwed = tag.getDoubleOr("tick_owed", 0.0);
        // The weather check is not repeated for a restored connection.
        connection.weathered = true;
        connection.phase = phase.get();
        connection.phaseStart = tag.getLongOr("phase_start", connection.now());
        connection.phaseTicks = tag.getIntOr("phase_ticks", 0);
        // Ticks already elapsed are deducted from the remaining timeout, so the phase resumes
        // where it left off.
        connection.elapsed = (int) Math.max(0, Math.min(Integer.MAX_VALUE, connection.now() - connection.phaseStart));
        // A saved phase whose ticks have already run out resumes with a timeout of 0 and fires its
        // transition on the first tick.
        connection.timeout = Math.max(0, connection.phaseTicks - connection.elapsed);
        connection.symbol = tag.getIntOr("symbol", 0);
        connection.engaged = tag.getIntOr("engaged", 0);
        // An older save without the target's count shows it level with the dialer's.
        connection.targetEngaged = tag.getIntOr("target_engaged", connection.engaged);
        connection.ringAngle = tag.getFloatOr("ring_angle", 0.0F);
        connection.move = new DialStyle.Move(
            tag.getFloatOr("move_from", 0.0F), tag.getFloatOr("move_to", 0.0F), tag.getIntOr("move_ticks", 0)
        );
        connection.lockTick = tag.getLongOr("lock_tick", 0);
        connection.fillStart = tag.getLongOr("fill_start", 0);
        connection.fillEnd = tag.getLongOr("fill_end", 0);
        tag.getLongArray("spilled_to_target").ifPresent(connection.toTarget::load);
        tag.getLongArray("spilled_to_dialer").ifPresent(connection.toDialer::load);
        // The open timer carries over the connected ticks already elapsed.
        if (connection.phase == DialPhase.CONNECTED) {
            // Only a connected restore recovers its open count; it equals the ticks since the
            // connected phase began, which match connected ticks because that phase starts
            // counting at zero.
            connection.ticksOpen = connection.elapsed;
        }
        return Optional.of(connection);
    }

    /** What one dial is charged: each chevron, the open, and each connected tick. */
    record Costs(long chevron, long open, double tick) {
        /** {@code a * b}, saturating at {@link Long#MAX_VALUE}. */
        static long times(final long a, final long b) {
            // The division test is made before multiplying, so the product never wraps; e.g.
            // times(Long.MAX_VALUE / 2 + 1, 2) returns Long.MAX_VALUE. A zero b skips the test and
            // gives 0.
            return b != 0 && a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
        }

        /** {@code a + b}, saturating at {@link Long#MAX_VALUE}. */
        static long add(final long a, final long b) {
            // With non-negative inputs an overflowing sum wraps negative, which is taken as the
            // sign to saturate. A negative argument could also give a negative sum and be turned
            // into Long.MAX_VALUE.
            final long sum = a + b;
            return sum < 0 ? Long.MAX_VALUE : sum;
        }
    }

    /** Resumes after a restore: keeps both gates loaded and resends their views. */
    void resume() {
        this.dialer.keepLoaded();
        this.target.keepLoaded();
        this.sync();
    }

    /** The gate that dialled. */
    @Override
    public Stargate dialer() {
        return this.dialer;
    }

    /** The other end of the wormhole. */
    @Override
    public Stargate target() {
        return this.target;
    }

    /** The address the dialer dialled. */
    @Override
    public Address address() {
        return this.address;
    }

    /** The gate at the other end from {@code end}, or empty if {@code end} is not part of this connection. */
    @Override
    public Optional<Stargate> other(final Stargate end) {
        if (end.equals(this.dialer)) {
            return Optional.of(this.target);
        }
        if (end.equals(this.target)) {
            return Optional.of(this.dialer);
        }
        return Optional.empty();
    }

    /** How long the wormhole has been connected, in ticks. */
    @Override
    public int ticksOpen() {
        return this.ticksOpen;
    }

    /** The lifetime left in ticks, never below zero; empty when it is unlimited. */
    @Override
    public OptionalInt ticksRemaining() {
        if (this.openTicks <= 0) {
            return OptionalInt.empty();
        }
        // Never below zero, so a lifetime overrun by a tick before closing still reports 0.
        return OptionalInt.of(Math.max(0, this.openTicks - this.ticksOpen));
    }

    /** One direction's fluid flow: the blocks poured and the drawing state. */
    private static final class Flow {
        private final List<BlockPos> spilled = new ArrayList<>();
        /** Poured blocks counted toward the next drained layer. */
        private int drawn;
        /** Spills left before the body is scanned again. */
        private int endless;

        private long[] save() {
            return this.spilled.stream().mapToLong(BlockPos::asLong).toArray();
        }

        private void load(final long[] positions) {
            for (final long position : positions) {
                this.spilled.add(BlockPos.of(position));
            }
        }
    }
}
