/*
 * Holds the wire formats for the tool screens. State payloads carry what the Tablet, PDD, GDO and
 * configurator screens show, and action payloads carry a screen's request. Plain records such as
 * GateInfo, BookEntry, Property, Named and Change are nested inside those payloads. Every record
 * pairs a FriendlyByteBuf constructor with a write method, and the constructor must read fields in
 * exactly the order write emits them. Each SGPacket payload exposes a TYPE built from an SGCraft
 * id and returns it from type(). Lists pass through SGPacket's list helpers with the element's own
 * reader and writer.
 */
package com.valsalor.sgcraft.mod.tool;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ToolPayloads {

    /** Read caps for address and name text in tool actions. */
    public static final int MAX_ADDRESS_TEXT = 32;
    /**
     * ExplorerPayloads.Action keeps its own copy of this 256 limit, so changing it here requires
     * the same change there to keep name caps in step.
     */
    public static final int MAX_NAME_TEXT = 256;

    private ToolPayloads() {}

    /**
     * Live state of a gate as shown by the tool screens. {@link #NO_IRIS} marks a gate without
     * an iris.
     */
    public record GateInfo(BlockPos pos, String address, String type, String state, int iris, boolean shield) {

        /** Iris value for a gate without an iris. */
        public static final int NO_IRIS = -1;

        /**
         * Reads pos, address, type, state, iris, then shield, with no presence flag of its own.
         * Callers either embed it directly or wrap it in an Optional. A NO_IRIS value of -1 costs
         * five bytes as a VarInt, since negative ints use the full encoded width.
         */
        public GateInfo(FriendlyByteBuf buf) {
            this(buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readBoolean());
        }

        /**
         * Must stay in lockstep with the buffer constructor. The same writer serves direct
         * embedding in GdoState and ConfiguratorState and optional wrapping elsewhere, so any
         * change reaches all of them.
         */
        public void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(this.pos);
            buf.writeUtf(this.address);
            buf.writeUtf(this.type);
            buf.writeUtf(this.state);
            buf.writeVarInt(this.iris);
            buf.writeBoolean(this.shield);
        }
    }

    /** One remembered gate in a gate book. */
    public record BookEntry(String name, String address, String status, boolean own, String world) {

        /** Status of an entry without a gate. */
        public static final String NO_GATE = "no_gate";

        /**
         * Status may be the NO_GATE text, which travels as an ordinary string, so both sides
         * recognise it only by comparing against that constant.
         */
        public BookEntry(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readUtf());
        }

        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.name);
            buf.writeUtf(this.address);
            buf.writeUtf(this.status);
            buf.writeBoolean(this.own);
            buf.writeUtf(this.world);
        }
    }

    /**
     * A gate linked on a Tablet: the remembered {@link TabletGate} name plus the gate's live
     * state.
     */
    public record TabletGateInfo(String name, String world, BlockPos pos, String address, String type, String status,
            int iris, boolean shield) {

        /**
         * The field order differs from GateInfo: name and world come before pos, and status
         * replaces state. That is why it has its own reader instead of reusing GateInfo's.
         */
        public TabletGateInfo(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readBlockPos(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readVarInt(), buf.readBoolean());
        }

        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.name);
            buf.writeUtf(this.world);
            buf.writeBlockPos(this.pos);
            buf.writeUtf(this.address);
            buf.writeUtf(this.type);
            buf.writeUtf(this.status);
            buf.writeVarInt(this.iris);
            buf.writeBoolean(this.shield);
        }
    }

    /**
     * Everything the Tablet screen needs: the linked gates with their live status, which of them
     * is selected, the selected gate's book, and the nearby gate's state.
     */
    public record TabletState(boolean open, List<TabletGateInfo> gates, int selected, List<BookEntry> entries,
            Optional<GateInfo> near, boolean holding, String message) implements SGPacket {

        /**
         * The id from SGCraft.id is what distinguishes this payload from the others on the
         * channel. Two payloads given the same id could not be told apart.
         */
        public static final CustomPacketPayload.Type<TabletState> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("tablet_state"));

        /**
         * Decodes in write's order: the open flag, gates, the selected index, the book entries,
         * the optional nearby gate, the holding flag, then the message. The selected index is a
         * plain VarInt read between the two lists and is not checked against the gate list's size
         * here, so consumers must handle an index outside it.
         */
        public TabletState(FriendlyByteBuf buf) {
            this(buf.readBoolean(), SGPacket.readList(buf, TabletGateInfo::new), buf.readVarInt(),
                    SGPacket.readList(buf, BookEntry::new), buf.readOptional(GateInfo::new), buf.readBoolean(), buf.readUtf());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(this.open);
            SGPacket.writeList(buf, this.gates, (b, v) -> v.write(b));
            buf.writeVarInt(this.selected);
            SGPacket.writeList(buf, this.entries, (b, v) -> v.write(b));
            buf.writeOptional(this.near, (b, v) -> v.write(b));
            buf.writeBoolean(this.holding);
            buf.writeUtf(this.message);
        }

        @Override
        public CustomPacketPayload.Type<TabletState> type() {
            return TYPE;
        }
    }

    /**
     * A Tablet action on its linked gates, the selected gate's book, or the selected gate itself.
     */
    public record TabletAction(Kind kind, int gate, String address, String name, int index) implements SGPacket {

        /**
         * Fourteen constants map to ordinals 0 to 13 on the wire. Inserting a constant before
         * DIAL, for example, would make a received DIAL decode as the constant after it.
         */
        public enum Kind { REFRESH, ADD_GATE, RENAME_GATE, REMOVE_GATE, MOVE_GATE, DIAL, DISCONNECT, ADD, RENAME, REMOVE, MOVE, CONFIGURE, OPEN_IRIS, CLOSE_IRIS }

        public static final CustomPacketPayload.Type<TabletAction> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("tablet_action"));

        /**
         * Only the address (32 characters) and name (256) are capped on read. gate and index are
         * raw VarInts, so a negative or out-of-range number decodes without error and must be
         * range-checked where it is used.
         */
        public TabletAction(FriendlyByteBuf buf) {
            this(buf.readEnum(Kind.class), buf.readVarInt(), buf.readUtf(MAX_ADDRESS_TEXT), buf.readUtf(MAX_NAME_TEXT),
                    buf.readVarInt());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeEnum(this.kind);
            buf.writeVarInt(this.gate);
            buf.writeUtf(this.address);
            buf.writeUtf(this.name);
            buf.writeVarInt(this.index);
        }

        @Override
        public CustomPacketPayload.Type<TabletAction> type() {
            return TYPE;
        }
    }

    /**
     * Everything the PDD screen needs: the reference gate's live state if any, its book, and
     * whether the book is editable.
     */
    public record PddState(boolean open, boolean fillAddress, Optional<GateInfo> gate, List<BookEntry> entries,
            boolean editable, String message) implements SGPacket {

        public static final CustomPacketPayload.Type<PddState> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("pdd_state"));

        /**
         * The two leading booleans are open and then fillAddress. Their order matters because both
         * are single bytes, and swapping them in either reader or writer would silently exchange
         * their meanings rather than fail.
         */
        public PddState(FriendlyByteBuf buf) {
            this(buf.readBoolean(), buf.readBoolean(), buf.readOptional(GateInfo::new),
                    SGPacket.readList(buf, BookEntry::new), buf.readBoolean(), buf.readUtf());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(this.open);
            buf.writeBoolean(this.fillAddress);
            buf.writeOptional(this.gate, (b, v) -> v.write(b));
            SGPacket.writeList(buf, this.entries, (b, v) -> v.write(b));
            buf.writeBoolean(this.editable);
            buf.writeUtf(this.message);
        }

        @Override
        public CustomPacketPayload.Type<PddState> type() {
            return TYPE;
        }
    }

    /**
     * A PDD action: dial or disconnect the reference gate, refresh, or edit its book.
     * {@link #of} builds one with an empty address and name and index 0.
     */
    public record PddAction(Kind kind, String address, String name, int index) implements SGPacket {

        public enum Kind { REFRESH, DIAL, DISCONNECT, ADD, RENAME, REMOVE, MOVE }

        public static final CustomPacketPayload.Type<PddAction> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("pdd_action"));

        public PddAction(FriendlyByteBuf buf) {
            // Uses the same read caps as TabletAction, so an address over 32 characters or a name
            // over 256 makes decoding throw.
            this(buf.readEnum(Kind.class), buf.readUtf(MAX_ADDRESS_TEXT), buf.readUtf(MAX_NAME_TEXT), buf.readVarInt());
        }

        public static PddAction of(Kind kind) {
            return new PddAction(kind, "", "", 0);
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeEnum(this.kind);
            buf.writeUtf(this.address);
            buf.writeUtf(this.name);
            buf.writeVarInt(this.index);
        }

        @Override
        public CustomPacketPayload.Type<PddAction> type() {
            return TYPE;
        }
    }

    /**
     * Everything the GDO screen needs: its own gate's live state, the state of the far-end gate
     * if any, and whether there is a link to disconnect.
     */
    public record GdoState(boolean open, GateInfo local, Optional<GateInfo> remote, boolean canDisconnect,
            String message) implements SGPacket {

        public static final CustomPacketPayload.Type<GdoState> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("gdo_state"));

        public GdoState(FriendlyByteBuf buf) {
            // The local gate carries no presence flag and is read directly. write likewise calls
            // local.write, so a GdoState with a null local cannot be sent, while remote may be
            // empty.
            this(buf.readBoolean(), new GateInfo(buf), buf.readOptional(GateInfo::new), buf.readBoolean(), buf.readUtf());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(this.open);
            this.local.write(buf);
            buf.writeOptional(this.remote, (b, v) -> v.write(b));
            buf.writeBoolean(this.canDisconnect);
            buf.writeUtf(this.message);
        }

        @Override
        public CustomPacketPayload.Type<GdoState> type() {
            return TYPE;
        }
    }

    /**
     * A GDO action: REFRESH re-reads the state; OPEN_LOCAL/CLOSE_LOCAL and OPEN_REMOTE/CLOSE_REMOTE
     * command the local or far-end iris; DISCONNECT tears down the link.
     */
    public record GdoAction(BlockPos gate, Kind kind) implements SGPacket {

        /**
         * Ordinals carry these kinds on the wire, so their order is part of the format.
         */
        public enum Kind { REFRESH, OPEN_LOCAL, CLOSE_LOCAL, DISCONNECT, OPEN_REMOTE, CLOSE_REMOTE }

        public static final CustomPacketPayload.Type<GdoAction> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("gdo_action"));

        public GdoAction(FriendlyByteBuf buf) {
            // Unlike the other actions, the block position comes first and the kind second,
            // matching write. The two must not be reordered independently.
            this(buf.readBlockPos(), buf.readEnum(Kind.class));
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(this.gate);
            buf.writeEnum(this.kind);
        }

        @Override
        public CustomPacketPayload.Type<GdoAction> type() {
            return TYPE;
        }
    }

    /**
     * One editable property as shipped to the configurator client: its id, current value (JSON),
     * whether the editing player owns it, and a fallback.
     */
    public record Property(String id, String json, boolean own, String fallback) {

        /**
         * The value stays JSON text here, and nothing in this record parses it. Fields are read as
         * id, json, the own flag, then fallback.
         */
        public Property(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readUtf());
        }

        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.id);
            buf.writeUtf(this.json);
            buf.writeBoolean(this.own);
            buf.writeUtf(this.fallback);
        }
    }

    /** A player's uuid and display name as shipped to the configurator client. */
    public record Named(String uuid, String name) {

        public Named(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf());
        }

        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.uuid);
            buf.writeUtf(this.name);
        }
    }

    /** Everything the configurator screen needs to draw one gate's editable state. */
    public record ConfiguratorState(boolean open, GateInfo gate, int chevrons, List<String> types, String world,
            List<String> typeNames, List<String> irisTypes, List<String> irisNames, List<Property> properties,
            List<Named> players, String message, double fePerEnergy, String orientation,
            Optional<Named> owner, boolean manage, boolean fitFreely, boolean operator,
            List<String> zpmLinks) implements SGPacket {

        public static final CustomPacketPayload.Type<ConfiguratorState> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("configurator_state"));

        public ConfiguratorState(FriendlyByteBuf buf) {
            // Decodes eighteen components in write's fixed order. Each string list (types,
            // typeNames, irisTypes, irisNames, zpmLinks) carries its own length, so nothing at the
            // wire level makes types and typeNames, or irisTypes and irisNames, the same size.
            // Consumers that pair them by index must check.
            this(buf.readBoolean(), new GateInfo(buf), buf.readVarInt(),
                    SGPacket.readList(buf, FriendlyByteBuf::readUtf), buf.readUtf(),
                    SGPacket.readList(buf, FriendlyByteBuf::readUtf), SGPacket.readList(buf, FriendlyByteBuf::readUtf),
                    SGPacket.readList(buf, FriendlyByteBuf::readUtf), SGPacket.readList(buf, Property::new),
                    SGPacket.readList(buf, Named::new), buf.readUtf(), buf.readDouble(), buf.readUtf(),
                    buf.readOptional(Named::new), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    SGPacket.readList(buf, FriendlyByteBuf::readUtf));
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(this.open);
            this.gate.write(buf);
            buf.writeVarInt(this.chevrons);
            SGPacket.writeList(buf, this.types, FriendlyByteBuf::writeUtf);
            buf.writeUtf(this.world);
            SGPacket.writeList(buf, this.typeNames, FriendlyByteBuf::writeUtf);
            SGPacket.writeList(buf, this.irisTypes, FriendlyByteBuf::writeUtf);
            SGPacket.writeList(buf, this.irisNames, FriendlyByteBuf::writeUtf);
            SGPacket.writeList(buf, this.properties, (b, v) -> v.write(b));
            SGPacket.writeList(buf, this.players, (b, v) -> v.write(b));
            buf.writeUtf(this.message);
            // Sent as a full eight-byte double, so fractional rates survive unchanged.
            buf.writeDouble(this.fePerEnergy);
            buf.writeUtf(this.orientation);
            // A present owner is written as a true flag followed by the uuid and name. An absent
            // owner is written as a single false flag.
            buf.writeOptional(this.owner, (b, v) -> v.write(b));
            buf.writeBoolean(this.manage);
            buf.writeBoolean(this.fitFreely);
            buf.writeBoolean(this.operator);
            // zpmLinks is last. A new component added anywhere must be placed at the same position
            // in both this method and the buffer constructor.
            SGPacket.writeList(buf, this.zpmLinks, FriendlyByteBuf::writeUtf);
        }

        @Override
        public CustomPacketPayload.Type<ConfiguratorState> type() {
            return TYPE;
        }
    }

    /** One property change to apply. */
    public record Change(String id, Optional<String> json) {

        public Change(FriendlyByteBuf buf) {
            // An absent json is sent as a false flag with no text. A present one is sent as a true
            // flag followed by the string, so an empty Optional and an empty string stay distinct
            // on the wire.
            this(buf.readUtf(), buf.readOptional(FriendlyByteBuf::readUtf));
        }

        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.id);
            buf.writeOptional(this.json, FriendlyByteBuf::writeUtf);
        }
    }

    /** Client → server: unlink one ZPM device from a gate. */
    public record ConfiguratorUnlinkZpm(String world, BlockPos gate, BlockPos device) implements SGPacket {

        public static final CustomPacketPayload.Type<ConfiguratorUnlinkZpm> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("configurator_unlink_zpm"));

        public ConfiguratorUnlinkZpm(FriendlyByteBuf buf) {
            // Both positions share one encoding, so swapping the gate and device reads or writes
            // would exchange them silently instead of failing.
            this(buf.readUtf(), buf.readBlockPos(), buf.readBlockPos());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.world);
            buf.writeBlockPos(this.gate);
            buf.writeBlockPos(this.device);
        }

        @Override
        public CustomPacketPayload.Type<ConfiguratorUnlinkZpm> type() {
            return TYPE;
        }
    }

    /** Client → server: everything one configurator "Apply" asks the server to do. */
    public record ConfiguratorApply(String world, BlockPos gate, String gateType, int chevrons, List<Change> changes,
            String addPlayer, boolean refresh, String orientation) implements SGPacket {

        public static final CustomPacketPayload.Type<ConfiguratorApply> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("configurator_apply"));

        public ConfiguratorApply(FriendlyByteBuf buf) {
            // Reads world, gate position, gate type, chevrons, the change list, addPlayer, the
            // refresh flag, then orientation. The strings use readUtf's default limit rather than
            // the tool caps, so their size is bounded only by that limit.
            this(buf.readUtf(), buf.readBlockPos(), buf.readUtf(), buf.readVarInt(),
                    SGPacket.readList(buf, Change::new), buf.readUtf(), buf.readBoolean(), buf.readUtf());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.world);
            buf.writeBlockPos(this.gate);
            buf.writeUtf(this.gateType);
            buf.writeVarInt(this.chevrons);
            SGPacket.writeList(buf, this.changes, (b, v) -> v.write(b));
            buf.writeUtf(this.addPlayer);
            buf.writeBoolean(this.refresh);
            buf.writeUtf(this.orientation);
        }

        @Override
        public CustomPacketPayload.Type<ConfiguratorApply> type() {
            return TYPE;
        }
    }
}
