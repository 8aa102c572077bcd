/*
 * Holds a dialing computer's per-block state: the linked gate position, dial mode, alarm
 * silencing, power, and the history of dialed addresses. Every 20 game ticks the server tick
 * re-resolves the linked gate through GateLinks, then charges power; if power lapses, the
 * computer's dialing is shut down through DialingComputers. DialingComputers.tick runs on every
 * server tick. Runtime changes go through changed(), which marks the block dirty and sends a block
 * update, so clients receive the linked position, mode, alarm flag, power and history from
 * getUpdateTag.
 */
package com.valsalor.sgcraft.mod.block.entity;

import com.valsalor.sgcraft.api.gate.Stargate;
import com.valsalor.sgcraft.mod.ClientTicks;
import com.valsalor.sgcraft.mod.computer.ComputerDialMode;
import com.valsalor.sgcraft.mod.computer.ComputerPower;
import com.valsalor.sgcraft.mod.computer.DialingComputers;
import com.valsalor.sgcraft.mod.computer.DialingTerminal;
import com.valsalor.sgcraft.mod.computer.GateLinks;
import com.valsalor.sgcraft.mod.computer.PoweredComputer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** Per-block dialing computer state; links to the nearest stargate in reach. */
public final class DialingComputerBlockEntity extends BlockEntity implements PoweredComputer, DialingTerminal {
    /** Ticks between re-resolving the linked gate. */
    private static final int CHECK_TICKS = 20;

    /**
     * Null means no gate is linked; after loading, it changes only through setLinked, so every
     * change is synced.
     */
    private @Nullable BlockPos linked;
    private ComputerDialMode mode = ComputerDialMode.GATE;
    private boolean alarmOff;
    private final ComputerPower power = new ComputerPower();
    /**
     * Never edited in place: remember swaps in the list that DialingTerminal.remembering returns,
     * and a save with no history key loads as an empty list.
     */
    private List<Dialed> history = List.of();

    /** One address this computer dialed, and whether it connected. */
    public record Dialed(String address, boolean connected) {
        /**
         * Each entry is stored under the keys "address" and "connected"; the listOf form of this
         * codec stores the history in saved data and in the client update tag.
         */
        public static final Codec<Dialed> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("address").forGetter(Dialed::address),
            Codec.BOOL.fieldOf("connected").forGetter(Dialed::connected)
        ).apply(instance, Dialed::new));
    }

    public DialingComputerBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.DIALING_COMPUTER, pos, state);
    }

    /** The linked gate's position, if any. */
    @Override
    public Optional<BlockPos> linked() {
        return Optional.ofNullable(this.linked);
    }

    /** The linked gate, re-resolving the nearest one in range when the link is unset, stale, or out of range. */
    @Override
    public Optional<Stargate> gate() {
        // Client-side instances have no ServerLevel, so they never re-resolve and never alter the
        // link.
        if (!(this.level instanceof final ServerLevel serverLevel)) {
            return Optional.empty();
        }
        // The stored link is used as long as GateLinks.inReach still resolves it; only otherwise
        // is the nearest gate looked up, and the result returned is the same inReach lookup on the
        // new link.
        final Optional<Stargate> found = GateLinks.inReach(serverLevel, this.linked, this.worldPosition);
        if (found.isPresent()) {
            return found;
        }
        this.setLinked(GateLinks.nearest(serverLevel, this.worldPosition));
        return GateLinks.inReach(serverLevel, this.linked, this.worldPosition);
    }

    @Override
    public ComputerDialMode mode() {
        return this.mode;
    }

    @Override
    public void setMode(final ComputerDialMode mode) {
        // Setting the mode it already has does nothing, so no dirty mark or block update is sent.
        if (this.mode != mode) {
            this.mode = mode;
            this.changed();
        }
    }

    @Override
    public List<Dialed> history() {
        return this.history;
    }

    @Override
    public void remember(final String address, final boolean connected) {
        // The new history is synced straight away because the update tag carries it.
        this.history = DialingTerminal.remembering(this.history, address, connected);
        this.changed();
    }

    @Override
    public String pictureName() {
        // The block's packed position is written as unsigned hex, so a packed value of -1 gives
        // "ffffffffffffffff" and 255 gives "ff".
        return Long.toHexString(this.worldPosition.asLong()).toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean gone() {
        return this.isRemoved();
    }

    /** Whether the linked gate is connected by someone else, i.e. a call is coming in right now. */
    public boolean incoming() {
        // This reads the gate's block entity directly, so it also works on clients, which get
        // linked from the update tag; a call counts as incoming only when the base is formed and
        // its active dial was not started by that gate.
        return this.linked != null
            && this.level != null
            && this.level.getBlockEntity(this.linked) instanceof final StargateBaseBlockEntity base
            && base.isFormed() && base.dialView().active() && !base.dialView().initiator();
    }

    @Override
    public boolean alarmOff() {
        return this.alarmOff;
    }

    /** Whether the klaxon is sounding: powered on, a call incoming, and not silenced. */
    public boolean alarming() {
        return this.running() && this.incoming() && !this.alarmOff;
    }

    @Override
    public ComputerPower power() {
        return this.power;
    }

    /** Turns the computer on or off; when it is then not running, its dialing is shut down too. */
    @Override
    public void setOn(final boolean on) {
        // Power state is kept against the level and position, so nothing happens before the entity
        // is placed in a level.
        if (this.level == null) {
            return;
        }
        this.power.setOn(this.level, this.worldPosition, on);
        this.changed(); // sync the power state to clients
        // Shutdown runs only on the server, and only if the computer is not running after the
        // change; turning it on never triggers a shutdown.
        if (!this.running() && this.level instanceof final ServerLevel level) {
            DialingComputers.shutDown(level, this.worldPosition);
        }
    }

    @Override
    public void setAlarmOff(final boolean off) {
        if (this.alarmOff != off) {
            this.alarmOff = off;
            this.changed();
        }
    }

    /** Server tick: re-resolve the linked gate, pay for power, and let the dialing advance. */
    public static void serverTick(final ServerLevel level, final BlockPos pos, final DialingComputerBlockEntity computer) {
        if (level.getGameTime() % CHECK_TICKS == 0) {
            computer.gate();
        }
        // This shares the 20-tick cadence with the relink above, so the gate is resolved before
        // power is paid. A true result from pay is treated as a power-state change, which is
        // synced and may shut dialing down.
        if (level.getGameTime() % CHECK_TICKS == 0 && computer.power.pay(level, pos)) {
            computer.changed(); // power state changed: sync it
            if (!computer.running()) {
                DialingComputers.shutDown(level, pos);
            }
        }
        // Dialing progress advances on every tick, not just on the cadence.
        DialingComputers.tick(level, pos);
    }

    /** Per-client-tick update. */
    public static void clientTick(final DialingComputerBlockEntity computer) {
        ClientTicks.computer(computer);
    }

    private void setLinked(final @Nullable BlockPos linked) {
        // Equal positions, including both null, leave the state alone and send no update.
        if (Objects.equals(this.linked, linked)) {
            return;
        }
        this.linked = linked;
        this.changed();
    }

    /** Marks dirty and syncs the block to clients. */
    private void changed() {
        this.setChanged();
        // On the server, this block update is what pushes getUpdatePacket's data to clients.
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // A missing key falls back to a default: no link, GATE mode, alarm not silenced, or an
        // empty history.
        this.linked = input.read("linked", BlockPos.CODEC).orElse(null);
        this.mode = input.read("mode", ComputerDialMode.CODEC).orElse(ComputerDialMode.GATE);
        this.alarmOff = input.getBooleanOr("alarm_off", false);
        this.power.load(input);
        this.history = input.read("history", Dialed.CODEC.listOf()).orElse(List.of());
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        // The link key is left out when there is no link; loadAdditional reads a missing key as
        // null.
        if (this.linked != null) {
            output.store("linked", BlockPos.CODEC, this.linked);
        }
        output.store("mode", ComputerDialMode.CODEC, this.mode);
        output.putBoolean("alarm_off", this.alarmOff);
        this.power.save(output);
        output.store("history", Dialed.CODEC.listOf(), this.history);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // Because the linked key is left out when null, a client that applies this tag through
        // loadAdditional clears its link. Power here goes through power.write rather than the save
        // path.
        final CompoundTag tag = new CompoundTag();
        if (this.linked != null) {
            tag.store("linked", BlockPos.CODEC, this.linked);
        }
        tag.store("mode", ComputerDialMode.CODEC, this.mode);
        tag.putBoolean("alarm_off", this.alarmOff);
        this.power.write(tag);
        tag.store("history", Dialed.CODEC.listOf(), this.history);
        return tag;
    }
}
