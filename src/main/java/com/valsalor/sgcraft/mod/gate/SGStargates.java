package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.ActionResult;
import com.valsalor.sgcraft.api.Cause;
import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.access.GateRight;
import com.valsalor.sgcraft.api.address.Address;
import com.valsalor.sgcraft.api.address.AddressTarget;
import com.valsalor.sgcraft.api.gate.DialMode;
import com.valsalor.sgcraft.api.gate.GatePlacement;
import com.valsalor.sgcraft.api.gate.GateProperties;
import com.valsalor.sgcraft.api.gate.GateProperty;
import com.valsalor.sgcraft.api.gate.GateType;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.api.gate.IrisType;
import com.valsalor.sgcraft.api.gate.PlacementResult;
import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.api.gate.Stargates;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.address.SGAddressing;
import com.valsalor.sgcraft.mod.block.entity.StargateBaseBlockEntity;
import com.valsalor.sgcraft.mod.computer.ComputerSettings;
import com.valsalor.sgcraft.mod.energy.DialCosts;
import com.valsalor.sgcraft.mod.event.SGEventBus;
import com.valsalor.sgcraft.mod.event.SGEvents;
import com.valsalor.sgcraft.mod.shield.ShieldSettings;
import com.valsalor.sgcraft.mod.zpm.ZpmSettings;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The server's gates: every gate's record (from the {@link GateStore}), the lazily-built {@link SGStargate}
 * behind it, the configured gate-property defaults, the open connections, and a {@link #place(GatePlacement, Cause)}
 * entry point over {@link GatePlacer}.
 */
public final class SGStargates implements Stargates {
    /** The most chevrons an address can have. */
    public static final int MAX_CHEVRONS = 9;
    /** From this many chevrons on, a dial pays the inter-world multiplier. */
    private static final int EIGHTH_CHEVRON = 8;
    /** From this many chevrons on, a dial also pays the other-group multiplier. */
    private static final int NINTH_CHEVRON = 9;

    /** The chevron counts the {@link SGConfig#CHEVRONS} gate default may name. */
    private static final Codec<Integer> CHEVRONS = Codec.intRange(7, 9);

    private final MinecraftServer server;
    private final SGAddressing addressing;
    private SGConfig config;
    /** Gates whose iris is moving, and the cause that set each one moving. */
    private final Map<SGStargate, Cause> irises = new HashMap<>();
    /** True while {@link #place} is running. */
    private boolean placing;
    /** The live gate objects, by position. */
    private final Map<GlobalPos, SGStargate> live = new HashMap<>();
    /** The open connections, ticked until they end. */
    private final List<SGConnection> connections = new ArrayList<>();
    /** Engaged gates, released once idle. */
    private final Set<SGStargate> engaging = new HashSet<>();
    /** Who built each block this tick - so a gate forming records who raised it. */
    private final Map<GlobalPos, UUID> builders = new HashMap<>();
    /**
     * The gate-property defaults, parsed once from {@link SGConfig#gateDefaults()}.
     * Dropped on {@link #useConfig} and {@link #setGateDefaults}, and parsed again when next needed. Not saved to the world.
     */
    private @Nullable Map<GateProperty<?>, Optional<?>> defaults;

    public SGStargates(final MinecraftServer server, final SGAddressing addressing, final SGConfig config) {
        this.server = server;
        this.addressing = addressing;
        this.config = config;
    }

    /** The current configuration. */
    public SGConfig config() {
        return this.config;
    }

    /**
     * Swaps in another configuration and drops the parsed defaults, so the next {@link #defaults()} parses
     * the new configuration's gate defaults.
     */
    public void useConfig(final SGConfig config) {
        this.config = config;
        this.defaults = null;
    }

    /**
     * Records a fresh set of gate defaults and writes them straight away.
     *
     * @return {@code true} if the file was written
     */
    public boolean setGateDefaults(final Map<Identifier, JsonElement> defaults) {
        this.config = this.config.withGateDefaults(defaults);
        // The cached defaults are dropped before the write, so memory follows the new map even if
        // saving fails.
        this.defaults = null;
        return SGConfig.saveGateDefaults(this.config.gateDefaults());
    }

    /**
     * Records the gate breaking rules and writes them: whether owners may break their gates, and whether
     * generated gates may be broken.
     *
     * @return {@code true} if both were written
     */
    public boolean setBreaking(final boolean ownersBreakGates, final boolean generatedGatesBreakable) {
        this.config = this.config.withBreaking(ownersBreakGates, generatedGatesBreakable);
        // The non-short-circuit & makes sure both settings are written even when the first write
        // fails.
        return SGConfig.saveOwnersBreakGates(ownersBreakGates) & SGConfig.saveGeneratedGatesBreakable(generatedGatesBreakable);
    }

    /** The keys a gate default may have - every registered gate property and the chevron count, sorted. */
    public List<Identifier> gateDefaultKeys() {
        final List<Identifier> keys = new ArrayList<>(this.server.registryAccess().lookupOrThrow(SGCraftRegistries.GATE_PROPERTY).keySet());
        keys.add(SGConfig.CHEVRONS);
        keys.sort(Comparator.naturalOrder());
        return keys;
    }

    /** Whether {@code value} parses as the named gate default's type. */
    public boolean isGateDefault(final Identifier key, final JsonElement value) {
        if (key.equals(SGConfig.CHEVRONS)) {
            // The chevron count is checked against the 7 to 9 range, not against any registered
            // property.
            return SGStargates.CHEVRONS.parse(JsonOps.INSTANCE, value).isSuccess();
        }
        final GateProperty<?> property = this.server.registryAccess().lookupOrThrow(SGCraftRegistries.GATE_PROPERTY).getValue(key);
        return property != null && property.codec().parse(JsonOps.INSTANCE, value).isSuccess();
    }

    /**
     * The configured default for {@code property}, or the property's own default if none is configured.
     */
    public <T> Optional<T> defaultOf(final GateProperty<T> property) {
        // The iris is never taken from the configured defaults here.
        if (property == GateProperties.IRIS) {
            return property.defaultValue();
        }
        final Optional<T> configured = (Optional<T>) this.defaults().getOrDefault(property, Optional.empty());
        return configured.isPresent() ? configured : property.defaultValue();
    }

    /**
     * The value a gate without its own setting gets. {@link GateProperties#BREAKABLE} of a
     * {@link GateProperties#GENERATED} gate comes from the config; everything else from {@link #defaultOf}.
     */
    public <T> Optional<T> inherited(final GlobalPos position, final GateProperty<T> property) {
        // This consults the gate's GENERATED value, own or inherited, so a generated gate ignores
        // the configured breakable default.
        if (property == GateProperties.BREAKABLE && property(position, GateProperties.GENERATED).orElse(false)) {
            // The double cast reuses the Boolean config value as T, which holds because
            // BREAKABLE's values are booleans.
            return Optional.of((T) (Object) this.config.generatedGatesBreakable());
        }
        return this.defaultOf(property);
    }

    /** The gate defaults, parsed - a setting not in this map defaults to the property's own. */
    private Map<GateProperty<?>, Optional<?>> defaults() {
        // The defaults are parsed once and cached, and the cache stays until useConfig or
        // setGateDefaults clears it.
        if (this.defaults == null) {
            final Map<GateProperty<?>, Optional<?>> parsed = new HashMap<>();
            final Registry<GateProperty<?>> registry = this.server.registryAccess().lookupOrThrow(SGCraftRegistries.GATE_PROPERTY);
            this.config.gateDefaults().forEach((id, json) -> {
                final GateProperty<?> property = registry.getValue(id);
                if (property != null) {
                    final Optional<?> value = property.codec().parse(JsonOps.INSTANCE, json).result();
                    if (value.isPresent()) {
                        parsed.put(property, value);
                        return;
                    }
                }
                // Unknown keys and unreadable values are skipped with a warning; the chevron count is read elsewhere.
                if (!id.equals(SGConfig.CHEVRONS)) {
                    SGCraft.LOG.warn("The gate default {} = {} isn't a value of any gate property, so it is ignored", id, json);
                }
            });
            this.defaults = parsed;
        }
        return this.defaults;
    }

    /**
     * Records the dial costs and writes them.
     *
     * @return {@code true} if the file was written
     */
    public boolean setDialCosts(final DialCosts costs) {
        this.config = this.config.withDialCosts(costs);
        return SGConfig.saveDialCosts(costs);
    }

    /**
     * Records both chevron multipliers - for dials to another world and to another group - and writes them.
     *
     * @return {@code true} if the file was written
     */
    public boolean setChevronMultipliers(final double interWorld, final double otherGroup) {
        this.config = this.config.withChevronMultipliers(interWorld, otherGroup);
        return SGConfig.saveChevronMultipliers(interWorld, otherGroup);
    }

    /**
     * Records the FE per GE rates in and out and the converter rate, and writes them.
     *
     * @return {@code true} if the file was written
     */
    public boolean setFeRates(final double fePerGeIn, final double fePerGeOut, final double converterRate) {
        this.config = this.config.withFeRates(fePerGeIn, fePerGeOut, converterRate);
        return SGConfig.saveFeRates(fePerGeIn, fePerGeOut, converterRate);
    }

    /** Records whether wormholes jump when a gate breaks, and writes it. */
    public boolean setWormholesJump(final boolean jump) {
        this.config = this.config.withWormholesJump(jump);
        return SGConfig.saveWormholesJump(jump);
    }

    /** Records whether the kawoosh breaks unbreakable blocks, and writes it. */
    public boolean setKawooshBreaksUnbreakable(final boolean breaks) {
        this.config = this.config.withKawooshBreaksUnbreakable(breaks);
        return SGConfig.saveKawooshBreaksUnbreakable(breaks);
    }

    /** Records the event horizon light level and writes it. */
    public boolean setEventHorizonLight(final int light) {
        this.config = this.config.withEventHorizonLight(light);
        return SGConfig.saveEventHorizonLight(light);
    }

    /** Records the chunk loading range and writes it. */
    public boolean setChunkLoadingRange(final int range) {
        this.config = this.config.withChunkLoadingRange(range);
        return SGConfig.saveChunkLoadingRange(range);
    }

    /** Records the shield settings and writes them. */
    public boolean setShields(final ShieldSettings shields) {
        this.config = this.config.withShields(shields);
        return SGConfig.saveShields(shields);
    }

    /** Records the ZPM settings and writes them. */
    public boolean setZpm(final ZpmSettings zpm) {
        this.config = this.config.withZpm(zpm);
        return SGConfig.saveZpm(zpm);
    }

    /** Records the computer settings and writes them. */
    public boolean setComputers(final ComputerSettings computers) {
        this.config = this.config.withComputers(computers);
        return SGConfig.saveComputers(computers);
    }

    /** Records whether damage interrupts a console user, and writes it. */
    public boolean setConsoleDamageInterrupts(final boolean interrupts) {
        this.config = this.config.withMalp(this.config.malp().withConsoleDamageInterrupts(interrupts));
        return SGConfig.saveConsoleDamageInterrupts(interrupts);
    }

    /** Records the number of console spectators and writes it. */
    public boolean setConsoleSpectators(final int spectators) {
        this.config = this.config.withMalp(this.config.malp().withConsoleSpectators(spectators));
        return SGConfig.saveConsoleSpectators(spectators);
    }

    /** Records the spectator range and writes it. */
    public boolean setSpectatorRange(final int range) {
        this.config = this.config.withMalp(this.config.malp().withSpectatorRange(range));
        return SGConfig.saveSpectatorRange(range);
    }

    /** Records what a dialling tablet costs. */
    public boolean setTabletDrain(final double drain) {
        this.config = this.config.withMalp(this.config.malp().withTabletDrain(drain));
        return SGConfig.saveTabletDrain(drain);
    }

    /** Records the log switch and writes it. */
    public boolean setLogStargateEvents(final boolean log) {
        this.config = this.config.withLogStargateEvents(log);
        return SGConfig.saveLogStargateEvents(log);
    }

    /** Logs one stargate event, if {@link SGConfig#logStargateEvents} is on. */
    void log(final String message, final Stargate... gates) {
        if (this.config.logStargateEvents()) {
            // Each gate fills one {} placeholder in the message, in order.
            SGCraft.LOG.info("STARGATE " + message, Arrays.stream(gates).map(this::describe).toArray());
        }
    }

    private String describe(final Stargate gate) {
        // A gate whose address can't be worked out is shown with "?".
        final String address = this.addressing.addressOf(gate.position(), gate.position().dimension()).map(Address::toString).orElse("?");
        return gate.position().dimension().identifier() + " " + gate.position().pos().toShortString() + " " + address;
    }

    /** Whether a gate is being placed right now. */
    public boolean isPlacing() {
        return this.placing;
    }

    /**
     * The energy factor put on a dial for the two stargates' horizontal separation: {@code 1} beside,
     * rising with the square of the logarithm of the distance.
     */
    double distanceFactor(final Stargate from, final Stargate to, final int chevrons) {
        // Only the horizontal separation counts; a height difference between the gates adds
        // nothing to the factor.
        final BlockPos a = from.position().pos();
        final BlockPos b = to.position().pos();
        final double d = Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ());
        // The scale is 0 for gates side by side and reaches 1 when 0.05 * d + 1 equals 223948, at
        // about 4.48 million blocks. For example, at d = 2000 it is ln(101) / ln(223948), about
        // 4.615 / 12.319 = 0.375.
        final double scale = Math.log(0.05 * d + 1) / Math.log(223948.0);
        // Continuing that example with a multiplier of 1: 1 + 14 * 0.375 * 0.375 gives about 2.96,
        // while d = 0 gives exactly 1.
        double factor = 1 + 14.0 * this.config.distanceFactorMultiplier(from) * scale * scale;
        // Eight- and nine-chevron dials cost more.
        if (chevrons >= EIGHTH_CHEVRON) {
            factor *= this.config.interWorldMultiplier(from);
        }
        if (chevrons >= NINTH_CHEVRON) {
            factor *= this.config.otherGroupMultiplier();
        }
        // Supergates at either end cost more.
        if (from.size().radius() > GateShape.STANDARD.radius() || to.size().radius() > GateShape.STANDARD.radius()) {
            factor *= this.config.supergateEnergyMultiplier();
        }
        return factor;
    }

    /** A moving gate's iris, and the cause that moved it - kept until the {@linkplain SGStargate#irisState() iris} settles. */
    void moving(final SGStargate gate, final Cause cause) {
        this.irises.put(gate, cause);
    }

    public MinecraftServer server() {
        return this.server;
    }

    SGAddressing addressing() {
        return this.addressing;
    }

    public GateStore store() {
        return this.server.getDataStorage().computeIfAbsent(GateStore.TYPE);
    }

    /** The {@link SGStargate} for {@code position}, or empty where no gate is recorded. */
    public Optional<SGStargate> gate(final GlobalPos position) {
        if (this.store().gate(position).isEmpty()) {
            return Optional.empty();
        }
        // A live object is created only for a recorded position and then reused, so callers
        // holding a gate for the same position get the same instance.
        return Optional.of(this.live.computeIfAbsent(position, pos -> new SGStargate(this, pos)));
    }

    /**
     * Records a formed gate at {@code position} with the given type and frame. A gate already recorded there keeps
     * its chevrons, properties, state and owner. Returns whether this was the first formation.
     */
    public boolean formed(final GlobalPos position, final ResourceKey<GateType> type, final GateFrame frame, final int chevrons) {
        final GateStore store = this.store();
        final Optional<GateStore.GateRecord> known = store.gate(position);
        // The type, facing, radius and orientation always come from the new frame. Chevrons,
        // properties, state and owner carry over from any earlier record.
        store.put(new GateStore.GateRecord(
            position,
            type,
            frame.facing(),
            known.map(GateStore.GateRecord::chevrons).orElse(chevrons),
            known.map(GateStore.GateRecord::properties).orElseGet(CompoundTag::new),
            known.map(GateStore.GateRecord::state).orElseGet(CompoundTag::new),
            frame.shape().radius(),
            frame.orientation(),
            known.flatMap(GateStore.GateRecord::owner)));
        // Tell the live gate about the new record at once.
        this.gate(position).ifPresent(SGStargate::sync);
        // Only a first formation is logged.
        if (known.isEmpty()) {
            this.gate(position).ifPresent(gate -> this.log("ADDED {}", gate));
        }
        // This is true only when no record existed at this position before the call.
        return known.isEmpty();
    }

    /** Records who built this block. A gate formed from it this tick is theirs. */
    public void building(final GlobalPos block, final UUID player) {
        this.builders.put(block, player);
    }

    /**
     * Sets up the gate whose base is at {@code position}. A freshly built gate gets the player who built part of it
     * as owner and the configured chevron count if that is more; a gate without its own iris gets the configured one fitted.
     */
    public void welcome(final GlobalPos position, final StargateBaseBlockEntity base, final boolean built) {
        final Optional<SGStargate> gate = this.gate(position);
        if (gate.isEmpty()) {
            return;
        }
        if (built) {
            final GateFrame frame = gate.get().frame();
            // The builders map holds only entries recorded since the start of this tick. If
            // several builders touched the frame, the owner is whichever one the map yields first.
            this.builders.entrySet().stream()
                .filter(entry -> entry.getKey().dimension().equals(position.dimension()) && GateFormation.isPartOfGate(frame, entry.getKey().pos()))
                .map(Map.Entry::getValue)
                .findFirst()
                .ifPresent(player -> this.store().gate(position).ifPresent(record -> this.store().put(record.withOwner(Optional.of(player)))));
            final Optional<Integer> chevrons = this.formationDefault(SGConfig.CHEVRONS, SGStargates.CHEVRONS);
            // The configured chevron count can only raise the gate's count, never lower it, and it
            // is applied only to a freshly built gate.
            if (chevrons.isPresent() && chevrons.get() > gate.get().chevrons()) {
                this.store().gate(position).ifPresent(record -> this.store().put(record.withChevrons(chevrons.get())));
                base.giveChevrons(chevrons.get());
            }
        }
        final Optional<Identifier> irisId = this.propertyId(GateProperties.IRIS);
        final Optional<ResourceKey<IrisType>> iris = irisId.flatMap(id -> this.formationDefault(id, GateProperties.IRIS.codec()));
        // The configured iris is fitted only when the gate stores no iris of its own, and only
        // when storing it actually changed something.
        if (iris.isPresent() && this.ownProperty(position, GateProperties.IRIS).isEmpty()
                && this.setProperty(position, GateProperties.IRIS, iris.get()) == ActionResult.DONE) {
            gate.get().irisState().fitted();
            gate.get().includeIris(true);
        }
        // The sync runs whether or not anything changed above, so the live gate always reflects
        // the store after welcome.
        gate.get().sync();
    }

    /** A gate default read straight from the config and parsed with {@code codec}. */
    private <T> Optional<T> formationDefault(final Identifier key, final Codec<T> codec) {
        return Optional.ofNullable(this.config.gateDefaults().get(key)).flatMap(json -> codec.parse(JsonOps.INSTANCE, json).result());
    }

    /** The player who raised the gate at {@code position}, if known. */
    Optional<UUID> owner(final GlobalPos position) {
        return this.store().gate(position).flatMap(GateStore.GateRecord::owner);
    }

    /** Sets the gate's owner, or clears it. */
    void setOwner(final GlobalPos position, final Optional<UUID> owner) {
        this.store().gate(position).ifPresent(gate -> this.store().put(gate.withOwner(owner)));
    }

    /**
     * Forgets a broken gate at {@code position}: logs it, lets its live connection jump if wormholes jump,
     * drops it from the live gates and the store, posts a {@link SGEvents.BreakPost}, and finally runs its breach.
     */
    public void broken(final GlobalPos position, final Cause cause) {
        final Optional<SGStargate> broken = this.gate(position);
        broken.ifPresent(gate -> this.log("REMOVED {}", gate));
        // The breach is taken while the gate is still known and run once it is gone.
        final Runnable breach = broken.map(SGStargate::breach).orElse(() -> {});
        if (this.config.wormholesJump()) {
            // The jump runs while the gate is still live and recorded, so the connection can still
            // reach both ends.
            broken.ifPresent(gate -> gate.liveConnection().ifPresent(connection -> connection.jump(gate, cause)));
        }
        // The live entry goes before the store record, so a later gate(position) call neither
        // returns nor rebuilds this object.
        this.live.remove(position);
        broken.ifPresent(SGStargate::gone);
        this.store().remove(position);
        broken.ifPresent(gate -> SGEventBus.get().post(new SGEvents.BreakPost(cause, gate)));
        // The breach runs last, after listeners have seen the BreakPost while the gate was already
        // removed.
        breach.run();
    }

    /** Picks up every opening or closing iris, and every closed one with its shield raised, so it carries on. */
    private void restoreIrises() {
        for (final GateStore.GateRecord record : this.store().gates()) {
            final IrisState state = SGIris.stateOf(record.state());
            if (state != IrisState.OPENING && state != IrisState.CLOSING && state != IrisState.CLOSED) {
                continue;
            }
            // A closed iris is picked up only when its shield is raised. Opening and closing
            // irises are always picked up, and restored ones are attributed to the server.
            this.gate(record.position())
                .filter(gate -> state != IrisState.CLOSED || gate.irisState().shieldRaised())
                .ifPresent(gate -> this.irises.put(gate, Cause.of(this.server)));
        }
    }

    /** Opens a connection and starts it in {@code mode}; it is ticked until it ends. */
    void connect(final SGConnection connection, final DialMode mode) {
        this.connections.add(connection);
        connection.start(mode);
    }

    /** Ticks every connection, releases idle engaged gates, and moves the irises. */
    public void tick() {
        // Builders are only remembered for the tick they built in.
        this.builders.clear();
        // A connection is dropped once its tick returns true.
        this.connections.removeIf(SGConnection::tick);
        // Release engaged gates only once nothing holds them.
        this.engaging.removeIf(SGStargate::releaseIfIdle);
        // Drop gates that are gone or whose iris has settled.
        this.irises.entrySet().removeIf(entry -> !entry.getKey().exists() || entry.getKey().irisState().tick(entry.getValue()));
    }

    /** Treats {@code gate} as engaging until it is idle. */
    void engaging(final SGStargate gate) {
        this.engaging.add(gate);
    }

    /** Drops every open connection. */
    public void stop() {
        this.connections.clear();
    }

    /** Picks up every iris left mid-move and every connection left open, so they carry on where they stood. */
    public void restore() {
        this.restoreIrises();
        final GateStore store = this.store();
        for (final CompoundTag tag : store.connections()) {
            final Optional<SGConnection> connection = SGConnection.restore(this, tag);
            if (connection.isEmpty()) {
                // A connection that can't be restored is removed from the store, if its dialer can be read.
                tag.read("dialer", GlobalPos.CODEC).ifPresent(store::removeConnection);
                continue;
            }
            // The connection is added to the ticked list before it resumes, so anything resume
            // does can already find it there.
            this.connections.add(connection.get());
            connection.get().resume();
        }
    }

    /** The other gates in the same address {@linkplain SGAddressing#partition partition} cell as {@code gate}. */
    List<SGStargate> cellMates(final SGStargate gate) {
        final int cell = this.addressing.partition(gate.position().dimension()).cellChunks();
        final ChunkPos home = ChunkPos.containing(gate.position().pos());
        final List<SGStargate> gates = new ArrayList<>();
        for (final GateStore.GateRecord record : this.store().gates()) {
            final ChunkPos chunk = ChunkPos.containing(record.position().pos());
            // floorDiv keeps cells aligned for negative chunks: with a cell of 4, chunk -1 falls
            // in cell -1 rather than sharing cell 0 with chunk 0.
            if (record.position().dimension().equals(gate.position().dimension()) && !record.position().equals(gate.position())
                    && Math.floorDiv(chunk.x(), cell) == Math.floorDiv(home.x(), cell) && Math.floorDiv(chunk.z(), cell) == Math.floorDiv(home.z(), cell)) {
                this.gate(record.position()).ifPresent(gates::add);
            }
        }
        return gates;
    }

    /** The first gate recorded in the {@link AddressTarget}'s cell, if any. */
    Optional<SGStargate> inCell(final AddressTarget target) {
        final int cell = this.addressing.partition(target.world()).cellChunks();
        return this.store().gates().stream()
            .filter(gate -> gate.position().dimension().equals(target.world()))
            .filter(gate -> {
                final ChunkPos chunk = ChunkPos.containing(gate.position().pos());
                // The target chunk is taken as the cell's lower corner, covering cell chunks on
                // each axis, with the upper bound exclusive.
                return chunk.x() >= target.chunk().x() && chunk.x() < target.chunk().x() + cell && chunk.z() >= target.chunk().z()
                        && chunk.z() < target.chunk().z() + cell;
            })
            .findFirst()
            .flatMap(gate -> this.gate(gate.position()));
    }

    /**
     * The {@code property}'s value for the gate at {@code position} - the gate's own one, else the
     * {@linkplain #inherited inherited} one - or empty if the property isn't registered.
     */
    <T> Optional<T> property(final GlobalPos position, final GateProperty<T> property) {
        if (this.propertyId(property).isEmpty()) {
            return Optional.empty();
        }
        final Optional<T> own = this.ownProperty(position, property);
        return own.isPresent() ? own : this.inherited(position, property);
    }

    /**
     * The {@code property}'s value exactly as the gate stores it, without any default, or empty if it isn't
     * stored, can't be read, or the property isn't registered.
     */
    public <T> Optional<T> ownProperty(final GlobalPos position, final GateProperty<T> property) {
        final Optional<Identifier> id = this.propertyId(property);
        if (id.isEmpty()) {
            return Optional.empty();
        }
        return this.store().gate(position).flatMap(gate -> Optional.ofNullable(gate.properties().get(id.get().toString())))
            .flatMap(tag -> property.codec().parse(NbtOps.INSTANCE, tag).result());
    }

    /** Whether {@code property} is registered. */
    boolean isRegistered(final GateProperty<?> property) {
        return this.propertyId(property).isPresent();
    }

    /** Sets the {@code property} to {@code value} on the gate at {@code position}. */
    <T> ActionResult setProperty(final GlobalPos position, final GateProperty<T> property, final T value) {
        final Optional<Identifier> id = this.propertyId(property);
        final Optional<GateStore.GateRecord> gate = this.store().gate(position);
        if (id.isEmpty() || gate.isEmpty()) {
            return ActionResult.NOT_POSSIBLE;
        }
        final Optional<Tag> encoded = property.codec().encodeStart(NbtOps.INSTANCE, value).result();
        if (encoded.isEmpty()) {
            return ActionResult.NOT_POSSIBLE;
        }
        final CompoundTag properties = gate.get().properties();
        // NO_CHANGE when the gate already stores this value.
        if (encoded.get().equals(properties.get(id.get().toString()))) {
            return ActionResult.NO_CHANGE;
        }
        properties.put(id.get().toString(), encoded.get());
        // The store is given the record again even though the properties tag was changed in place.
        this.store().put(gate.get().withProperties(properties));
        return ActionResult.DONE;
    }

    /** Removes the {@code property}'s stored value from the gate at {@code position}, so {@link #property} falls back to the inherited one. */
    ActionResult removeProperty(final GlobalPos position, final GateProperty<?> property) {
        final Optional<Identifier> id = this.propertyId(property);
        final Optional<GateStore.GateRecord> gate = this.store().gate(position);
        if (id.isEmpty() || gate.isEmpty()) {
            return ActionResult.NOT_POSSIBLE;
        }
        final CompoundTag properties = gate.get().properties();
        // A missing key is reported as NO_CHANGE, not as a failure.
        if (!properties.contains(id.get().toString())) {
            return ActionResult.NO_CHANGE;
        }
        properties.remove(id.get().toString());
        this.store().put(gate.get().withProperties(properties));
        return ActionResult.DONE;
    }

    /** The registry id of {@code property}, or empty if it isn't registered. */
    private Optional<Identifier> propertyId(final GateProperty<?> property) {
        return Optional.ofNullable(this.server.registryAccess().lookupOrThrow(SGCraftRegistries.GATE_PROPERTY).getKey(property));
    }

    // ---- API ----

    @Override
    public int maxChevrons() {
        return MAX_CHEVRONS;
    }

    @Override
    public Optional<Stargate> at(final GlobalPos position) {
        // A position belongs to a gate when it is part of the gate's frame.
        for (final GateStore.GateRecord gate : this.store().gates()) {
            if (gate.position().dimension().equals(position.dimension()) && GateFormation.isPartOfGate(gate.frame(), position.pos())) {
                return this.gate(gate.position()).map(Stargate.class::cast);
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<Stargate> byAddress(final Address address, final ResourceKey<Level> from) {
        return this.addressing.resolve(address, from).flatMap(this::inCell).map(Stargate.class::cast);
    }

    @Override
    public Collection<Stargate> in(final ResourceKey<Level> world) {
        final List<Stargate> gates = new ArrayList<>();
        for (final GateStore.GateRecord record : this.store().gates()) {
            if (record.position().dimension().equals(world)) {
                this.gate(record.position()).ifPresent(gates::add);
            }
        }
        return gates;
    }

    @Override
    public Optional<Stargate> mostAppropriate(final GlobalPos position) {
        final BlockPos pos = position.pos();
        // The distance is squared over all three axes, so height counts here, unlike in
        // distanceFactor.
        return this.in(position.dimension()).stream().min(Comparator.comparingDouble(gate -> gate.position().pos().distSqr(pos)));
    }

    /** Among the gates of {@code position}'s world the {@code cause} may use, the nearest to it. */
    @Override
    public Optional<Stargate> mostAppropriate(final GlobalPos position, final Cause cause) {
        final BlockPos pos = position.pos();
        // Gates the cause may not use are filtered out before the nearest is picked, so the result
        // can be empty even when the world has gates.
        return this.in(position.dimension()).stream().filter(gate -> gate.access().allows(cause, GateRight.USE)).min(Comparator.comparingDouble(gate -> gate.position().pos().distSqr(pos)));
    }

    /** Places a gate through {@link GatePlacer}, unless a {@link SGEvents.PlacePre} listener cancels it. */
    @Override
    public PlacementResult place(final GatePlacement placement, final Cause cause) {
        // Listeners may replace the placement, so the placement from pre is used from here on
        // rather than the argument.
        final SGEvents.PlacePre pre = SGEventBus.get().post(new SGEvents.PlacePre(cause, placement));
        if (pre.isCanceled()) {
            return GatePlacer.Result.of(PlacementResult.Status.CANCELED);
        }
        // The flag is reset in finally, so an exception from the placer cannot leave isPlacing
        // stuck at true.
        this.placing = true;
        try {
            final PlacementResult result = new GatePlacer(this, cause).place(pre.placement());
            // A player in the cause owns the placed gate.
            result.gate().ifPresent(gate -> cause.first(Player.class).ifPresent(player -> this.setOwner(gate.position(), Optional.of(player.getUUID()))));
            // Announce the placed gate at its final position.
            result.gate().ifPresent(gate -> SGEventBus.get()
                .post(new SGEvents.PlacePost(cause, gate, pre.placement().withPosition(gate.position()))));
            return result;
        } finally {
            this.placing = false;
        }
    }
}
