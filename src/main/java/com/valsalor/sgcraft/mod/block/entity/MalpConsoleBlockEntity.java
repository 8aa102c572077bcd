package com.valsalor.sgcraft.mod.block.entity;

import com.valsalor.sgcraft.mod.computer.ComputerPower;
import com.valsalor.sgcraft.mod.computer.PoweredComputer;
import com.valsalor.sgcraft.mod.malp.MalpLinks;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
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

/**
 * A MALP console terminal. It carries the console's persistent state (which
 * relay it is showing and whether its feed is off) and its own power, paid
 * from its surroundings once a second while on.
 *
 * @see MalpLinks
 */
public final class MalpConsoleBlockEntity extends BlockEntity implements PoweredComputer {

    /** The relay this console shows, or {@code null} if none is picked. */
    private @Nullable UUID shown;

    /** Whether the feed is switched off on this console. */
    private boolean feedOff;

    /** The console's own power. */
    private final ComputerPower power = new ComputerPower();

    public MalpConsoleBlockEntity(final BlockPos pos, final BlockState state) {
        super(SGBlockEntityTypes.MALP_CONSOLE, pos, state);
    }

    /** The relay this console shows, or {@code null} if none is picked. */
    public @Nullable UUID shown() {
        return this.shown;
    }

    /** Shows {@code malp}'s relay (or none, for {@code null}). */
    public void setShown(final @Nullable UUID malp) {
        if (!Objects.equals(this.shown, malp)) {
            this.shown = malp;
            this.setChanged();
        }
    }

    /** Whether the feed is switched off from here. */
    public boolean feedOff() {
        return this.feedOff;
    }

    /** Switches the feed on or off at this console. */
    public void setFeedOff(final boolean off) {
        if (this.feedOff != off) {
            this.feedOff = off;
            this.setChanged();
        }
    }

    @Override
    public ComputerPower power() {
        return this.power;
    }

    /** Runs the console on or off, telling the MALP links when it is no longer running. */
    @Override
    public void setOn(final boolean on) {
        // Without a level there is nowhere to spend or sync power, so the switch is ignored until
        // the console is placed in a world.
        if (this.level == null) {
            return;
        }
        this.power.setOn(this.level, this.worldPosition, on);
        // Marks the console dirty and pushes a block update, so clients see the new power state
        // through the update tag.
        this.changed();
        // Only the server holds the MALP links; on the client the level is not a ServerLevel and
        // nothing is reported.
        if (!this.running() && this.level instanceof final ServerLevel level) {
            MalpLinks.switchedOff(level.getServer(), GlobalPos.of(level.dimension(), this.worldPosition));
        }
    }

    /** Once a second pays for the console's power; every tick keeps its relays monitored. */
    public static void serverTick(final ServerLevel level, final BlockPos pos, final MalpConsoleBlockEntity console) {
        // Power is paid once every 20 game ticks, about once a second, and only on a tick where
        // pay reports a change is the console re-synced.
        if (level.getGameTime() % ComputerPower.CHECK_TICKS == 0L && console.power.pay(level, pos)) {
            console.changed();
            // A failed payment can turn the console off, so the links are told the same way as for
            // a manual switch-off.
            if (!console.running()) {
                MalpLinks.switchedOff(level.getServer(), GlobalPos.of(level.dimension(), pos));
            }
        }
        // Monitoring runs every tick, whether or not power was paid, even while the console is
        // off.
        MalpLinks.monitor(level, pos, console);
    }

    private void changed() {
        this.setChanged();
        // Before the entity is in a level only the dirty mark is set; no block update can be sent.
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Tells the MALP links that this monitor is gone. */
    @Override
    public void setRemoved() {
        // The links are told on every removal in a server level, including chunk unloads, not only
        // when the block is broken.
        super.setRemoved();
        if (this.level instanceof final ServerLevel level) {
            MalpLinks.monitorGone(level.getServer(), GlobalPos.of(level.dimension(), this.worldPosition));
        }
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // A missing "shown" key reads back as no relay, matching the save that skips the key when
        // nothing is shown.
        this.shown = input.read("shown", UUIDUtil.CODEC).orElse(null);
        // Missing "feed_off" reads as false, so the feed starts on.
        this.feedOff = input.getBooleanOr("feed_off", false);
        this.power.load(input);
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        // A null relay is left out entirely, because the UUID codec cannot store null.
        if (this.shown != null) {
            output.store("shown", UUIDUtil.CODEC, this.shown);
        }
        output.putBoolean("feed_off", this.feedOff);
        this.power.save(output);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // The client only gets the power state; the shown relay and feed switch stay on the
        // server.
        final CompoundTag tag = new CompoundTag();
        this.power.write(tag);
        return tag;
    }
}
