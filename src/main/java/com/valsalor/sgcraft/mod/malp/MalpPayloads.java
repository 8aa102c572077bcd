/*
 * Defines the wire formats the MALP feature exchanges between server and client. Small data
 * records (MalpInfo, Readout, NearGate) write themselves to a FriendlyByteBuf and rebuild from
 * one, and SGPacket payloads nest them. Every buffer constructor must read the same fields in the
 * same order its write() emits them, because nothing in the stream marks where one field ends and
 * the next begins. Server-to-client payloads carry console, monitor, use and config state, and
 * client-to-server payloads carry console actions, drive input and config edits. Each payload has
 * a static TYPE whose id, built with SGCraft.id, names its channel.
 */
package com.valsalor.sgcraft.mod.malp;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Network packets and data records for MALP operation.
 */
public final class MalpPayloads {

    /**
     * The private constructor keeps this class a holder for nested types only, so it is never
     * instantiated.
     */
    private MalpPayloads() {}

    /** State of a MALP's video feed. */
    public enum Feed {
        /**
         * Sent with writeEnum, which writes the ordinal, so sender and receiver must share this
         * constant order. Inserting or reordering constants changes what a received number means.
         */
        LIVE, NO_SIGNAL, NO_POWER, OFF, NO_TABLET_POWER
    }

    /** The player's part in a console session; only the driver controls the MALP. */
    public enum Role {
        /**
         * Also sent by ordinal inside ConsoleState, so the constant order is part of the wire
         * format.
         */
        DRIVER, CONSOLE_WATCHER, MALP_WATCHER
    }

    /** How a player is using a console. */
    public enum Use {
        /**
         * Sent by ordinal in ConsoleUse.
         */
        NONE, TABLET, COMPUTER
    }

    /** A MALP as listed on a console. */
    public record MalpInfo(UUID id, String name, String world, BlockPos pos, int battery) {

        /**
         * Reads the five fields in the order write emits them: UUID, name, world, block position,
         * then battery as a varint.
         */
        public MalpInfo(FriendlyByteBuf buf) {
            this(
                buf.readUUID(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readBlockPos(),
                buf.readVarInt()
            );
        }

        /**
         * The plain writeUtf calls use the default length cap, which matches the plain readUtf
         * calls in the buffer constructor.
         */
        public void write(FriendlyByteBuf buf) {
            buf.writeUUID(this.id);
            buf.writeUtf(this.name);
            buf.writeUtf(this.world);
            buf.writeBlockPos(this.pos);
            buf.writeVarInt(this.battery);
        }
    }

    /**
     * A MALP's own readings.
     * {@code signal} is a {@link MalpSignal.Kind} name.
     */
    public record Readout(
        String signal,
        String relay,
        String world,
        String biome,
        float temperature,
        int time,
        int light,
        int hostiles,
        int battery,
        boolean lamp,
        boolean powerRequired,
        BlockPos pos,
        float yaw,
        // the nearest gate, if any
        Optional<NearGate> gate
    ) {

        /**
         * Placeholder readout with empty strings, zeroed numbers, the origin position and no gate.
         * Note that powerRequired is true here while lamp is false, so anything reading NONE sees
         * power as required.
         */
        public static final Readout NONE = new Readout(
            MalpSignal.Kind.NONE.name(),
            "",
            "",
            "",
            0F,
            0,
            0,
            0,
            0,
            false,
            true,
            BlockPos.ZERO,
            0F,
            Optional.empty()
        );

        /**
         * Reads fourteen fields in declaration order. The trailing gate uses readOptional, which
         * reads a presence boolean and, only when it is true, builds a NearGate from the same
         * buffer.
         */
        public Readout(FriendlyByteBuf buf) {
            this(
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readFloat(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBlockPos(),
                buf.readFloat(),
                buf.readOptional(NearGate::new)
            );
        }

        /**
         * Mirrors the buffer constructor. Moving any line here without moving the matching read
         * shifts every later field, so, for example, a float would be read from bytes where a
         * varint was written.
         */
        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.signal);
            buf.writeUtf(this.relay);
            buf.writeUtf(this.world);
            buf.writeUtf(this.biome);
            buf.writeFloat(this.temperature);
            buf.writeVarInt(this.time);
            buf.writeVarInt(this.light);
            buf.writeVarInt(this.hostiles);
            buf.writeVarInt(this.battery);
            buf.writeBoolean(this.lamp);
            buf.writeBoolean(this.powerRequired);
            buf.writeBlockPos(this.pos);
            buf.writeFloat(this.yaw);
            // writeOptional writes the presence flag and then hands the buffer to NearGate.write
            // for the value.
            buf.writeOptional(this.gate, (b, g) -> g.write(b));
        }
    }

    /** A gate near a MALP, with its distance and direction. */
    public record NearGate(String address, int distance, float yaw) {

        /**
         * Reads the address string, the distance as a varint and the yaw as a float, in the same
         * order as write.
         */
        public NearGate(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readVarInt(), buf.readFloat());
        }

        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.address);
            buf.writeVarInt(this.distance);
            buf.writeFloat(this.yaw);
        }
    }

    /**
     * S2C: the state of a console session for the piloting or viewing player.
     */
    public record ConsoleState(
        boolean open,
        // true: the session is gone and the view should close
        boolean close,
        // present for an in-world console, absent for a tablet
        Optional<BlockPos> console,
        List<MalpInfo> malps,
        // the piloted or watched MALP
        Optional<UUID> selected,
        Feed feed,
        Readout readout,
        Role role,
        // the carried tablet's battery
        int tabletBattery
    ) implements SGPacket {

        /**
         * The type() method returns this id. Each payload in this class uses its own path under
         * SGCraft.id, so the ids stay distinct.
         */
        public static final CustomPacketPayload.Type<ConsoleState> TYPE = new CustomPacketPayload.Type<>(
            SGCraft.id("malp_console_state")
        );

        /**
         * The readout has no presence flag of its own, so every ConsoleState carries a full
         * Readout. The MALP list is read through SGPacket.readList, which builds each element with
         * MalpInfo's buffer constructor.
         */
        public ConsoleState(FriendlyByteBuf buf) {
            this(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readOptional(BlockPos.STREAM_CODEC),
                SGPacket.readList(buf, MalpInfo::new),
                buf.readOptional(UUIDUtil.STREAM_CODEC),
                buf.readEnum(Feed.class),
                new Readout(buf),
                buf.readEnum(Role.class),
                buf.readVarInt()
            );
        }

        /**
         * A session with no in-world console position is a tablet session. For example, console =
         * Optional.empty() gives tablet() == true.
         */
        public boolean tablet() {
            return this.console.isEmpty();
        }

        // Watchers see video but drive nothing.
        public boolean viewOnly() {
            return this.role != Role.DRIVER;
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            // Field order here must stay in step with the buffer constructor: open, close,
            // console, malps, selected, feed, readout, role, tabletBattery.
            buf.writeBoolean(this.open);
            buf.writeBoolean(this.close);
            buf.writeOptional(this.console, BlockPos.STREAM_CODEC);
            SGPacket.writeList(buf, this.malps, (b, m) -> m.write(b));
            buf.writeOptional(this.selected, UUIDUtil.STREAM_CODEC);
            buf.writeEnum(this.feed);
            this.readout.write(buf);
            buf.writeEnum(this.role);
            buf.writeVarInt(this.tabletBattery);
        }

        @Override
        public CustomPacketPayload.Type<ConsoleState> type() {
            return TYPE;
        }
    }

    /** S2C: a console's state for its monitors. */
    public record MonitorState(
        BlockPos console,
        List<MalpInfo> malps,
        // the selected MALP, if any
        Optional<UUID> selected,
        Feed feed,
        Readout readout,
        // a console session is active
        boolean inUse
    ) implements SGPacket {

        public static final CustomPacketPayload.Type<MonitorState> TYPE = new CustomPacketPayload.Type<>(
            SGCraft.id("malp_monitor_state")
        );

        /**
         * Unlike in ConsoleState, the console position here is required and is read without a
         * presence flag, so write must always supply one.
         */
        public MonitorState(FriendlyByteBuf buf) {
            this(
                buf.readBlockPos(),
                SGPacket.readList(buf, MalpInfo::new),
                buf.readOptional(UUIDUtil.STREAM_CODEC),
                buf.readEnum(Feed.class),
                new Readout(buf),
                buf.readBoolean()
            );
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(this.console);
            SGPacket.writeList(buf, this.malps, (b, m) -> m.write(b));
            buf.writeOptional(this.selected, UUIDUtil.STREAM_CODEC);
            buf.writeEnum(this.feed);
            this.readout.write(buf);
            buf.writeBoolean(this.inUse);
        }

        @Override
        public CustomPacketPayload.Type<MonitorState> type() {
            return TYPE;
        }
    }

    /** C2S: an action on a console or one of its MALPs. */
    public record ConsoleAction(ConsoleAction.Kind kind, Optional<UUID> malp) implements SGPacket {

        /**
         * Sent by ordinal through writeEnum, so reordering these constants changes the meaning of
         * received actions.
         */
        public enum Kind {
            SELECT, LAMP, FEED, CENTER, CLOSE, REMOVE
        }

        public static final CustomPacketPayload.Type<ConsoleAction> TYPE = new CustomPacketPayload.Type<>(
            SGCraft.id("malp_console_action")
        );

        public ConsoleAction(FriendlyByteBuf buf) {
            this(buf.readEnum(Kind.class), buf.readOptional(UUIDUtil.STREAM_CODEC));
        }

        /**
         * Builds an action with no MALP named. The optional is then written as a single false
         * presence flag.
         */
        public static ConsoleAction of(Kind kind) {
            return new ConsoleAction(kind, Optional.empty());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeEnum(this.kind);
            buf.writeOptional(this.malp, UUIDUtil.STREAM_CODEC);
        }

        @Override
        public CustomPacketPayload.Type<ConsoleAction> type() {
            return TYPE;
        }
    }

    /**
     * C2S: drive input for the MALP: forward, turn, camera pan and tilt.
     */
    public record Drive(float forward, float turn, float pan, float tilt) implements SGPacket {

        public static final CustomPacketPayload.Type<Drive> TYPE = new CustomPacketPayload.Type<>(
            SGCraft.id("malp_drive")
        );

        public Drive(FriendlyByteBuf buf) {
            // Reads four raw floats in the order forward, turn, pan, tilt, matching write.
            this(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeFloat(this.forward);
            buf.writeFloat(this.turn);
            buf.writeFloat(this.pan);
            buf.writeFloat(this.tilt);
        }

        @Override
        public CustomPacketPayload.Type<Drive> type() {
            return TYPE;
        }
    }

    /**
     * S2C: how a player (by entity id) is using a console.
     */
    public record ConsoleUse(int player, Use use) implements SGPacket {

        public static final CustomPacketPayload.Type<ConsoleUse> TYPE = new CustomPacketPayload.Type<>(
            SGCraft.id("malp_console_use")
        );

        public ConsoleUse(FriendlyByteBuf buf) {
            // The player is an entity id, sent as a varint and followed by the Use ordinal.
            this(buf.readVarInt(), buf.readEnum(Use.class));
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeVarInt(this.player);
            buf.writeEnum(this.use);
        }

        @Override
        public CustomPacketPayload.Type<ConsoleUse> type() {
            return TYPE;
        }
    }

    /**
     * S2C: open the config panel, or update an open one.
     */
    public record ConfigState(
        boolean open,
        UUID malp,
        String name,
        Optional<String> owner,
        Optional<GlobalPos> console,
        MalpOptions options,
        // a save happened
        boolean saved
    ) implements SGPacket {

        public static final CustomPacketPayload.Type<ConfigState> TYPE = new CustomPacketPayload.Type<>(
            SGCraft.id("malp_config_state")
        );

        /**
         * The owner is read with readUtf's default limit, while ConfigApply's rename is capped at
         * 64. The options block is decoded inline by MalpOptions' buffer constructor, so it must
         * match MalpOptions.write byte for byte.
         */
        public ConfigState(FriendlyByteBuf buf) {
            this(
                buf.readBoolean(),
                buf.readUUID(),
                buf.readUtf(),
                buf.readOptional(b -> b.readUtf()),
                buf.readOptional(GlobalPos.STREAM_CODEC),
                new MalpOptions(buf),
                buf.readBoolean()
            );
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(this.open);
            buf.writeUUID(this.malp);
            buf.writeUtf(this.name);
            buf.writeOptional(this.owner, (b, o) -> b.writeUtf(o));
            buf.writeOptional(this.console, GlobalPos.STREAM_CODEC);
            this.options.write(buf);
            buf.writeBoolean(this.saved);
        }

        @Override
        public CustomPacketPayload.Type<ConfigState> type() {
            return TYPE;
        }
    }

    /**
     * C2S: the config editor applying a change.
     */
    public record ConfigApply(
        UUID malp,
        // the piloting client must reload
        boolean refresh,
        MalpOptions options,
        // new name, if renaming
        Optional<String> name
    ) implements SGPacket {

        public static final CustomPacketPayload.Type<ConfigApply> TYPE = new CustomPacketPayload.Type<>(
            SGCraft.id("malp_config_apply")
        );

        public ConfigApply(UUID malp, boolean refresh, MalpOptions options) {
            // Convenience form for edits that do not rename. The name then goes out as an absent
            // optional.
            this(malp, refresh, options, Optional.empty());
        }

        public ConfigApply(FriendlyByteBuf buf) {
            this(
                buf.readUUID(),
                buf.readBoolean(),
                new MalpOptions(buf),
                buf.readOptional(b -> b.readUtf(64))
            );
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeUUID(this.malp);
            buf.writeBoolean(this.refresh);
            this.options.write(buf);
            // writeUtf with 64 applies the same cap on the sending side and throws before the
            // packet is sent if the new name is longer.
            buf.writeOptional(this.name, (b, n) -> b.writeUtf(n, 64));
        }

        @Override
        public CustomPacketPayload.Type<ConfigApply> type() {
            return TYPE;
        }
    }

    /**
     * C2S: forget a MALP's registry record.
     */
    public record ConfigUnpair(UUID malp) implements SGPacket {

        public static final CustomPacketPayload.Type<ConfigUnpair> TYPE = new CustomPacketPayload.Type<>(
            SGCraft.id("malp_config_unpair")
        );

        public ConfigUnpair(FriendlyByteBuf buf) {
            this(buf.readUUID());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeUUID(this.malp);
        }

        @Override
        public CustomPacketPayload.Type<ConfigUnpair> type() {
            return TYPE;
        }
    }
}
