package com.valsalor.sgcraft.mod.settings;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.address.AddressChanges;
import com.valsalor.sgcraft.mod.network.SGPacket;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/// The settings screen's wire: a state request, the state that answers it, and the edits that come back.
public final class SettingsPayloads {

    private SettingsPayloads() {
    }

    /// Client to server: "send me the current state".
    public record Request() implements SGPacket {

        /**
         * The id must match on client and server for the packet to route.
         */
        public static final CustomPacketPayload.Type<Request> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("settings_request"));

        /**
         * The request has no body, so nothing is read from the buffer.
         */
        public Request(FriendlyByteBuf buf) {
            this();
        }

        @Override
        public void write(FriendlyByteBuf buf) {
        }

        @Override
        public CustomPacketPayload.Type<Request> type() {
            return TYPE;
        }
    }

    /// One dimension in the state: how it sits in the plan now and after the edits.
    ///
    /// @param id the dimension's key
    /// @param gates gates recorded standing in it
    /// @param ownOrigin whether it has its own point of origin in the file
    /// @param originNow its point of origin right now
    /// @param originNext its point of origin after the edits
    /// @param groupNow its group right now
    /// @param groupNext its group after the edits
    /// @param symbolNow its symbol right now, or empty
    /// @param symbolNext its symbol after the edits, or empty
    /// @param ownCell whether it has its own cell size in the file
    /// @param cellNow its cell size in chunks right now
    /// @param cellNext its cell size in chunks after the edits
    public record World(String id, long gates, boolean ownOrigin, String originNow, String originNext,
                        String groupNow, String groupNext, String symbolNow, String symbolNext,
                        boolean ownCell, int cellNow, int cellNext) {

        /**
         * Fields are read in exactly the order write emits them; any change must be made on both
         * sides.
         */
        World(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readVarLong(), buf.readBoolean(), buf.readUtf(), buf.readUtf(),
                    buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readBoolean(),
                    buf.readVarInt(), buf.readVarInt());
        }

        /**
         * Gate counts go as a var-long and cell sizes as var-ints, as the reader expects.
         */
        void write(FriendlyByteBuf buf) {
            buf.writeUtf(id);
            buf.writeVarLong(gates);
            buf.writeBoolean(ownOrigin);
            buf.writeUtf(originNow);
            buf.writeUtf(originNext);
            buf.writeUtf(groupNow);
            buf.writeUtf(groupNext);
            buf.writeUtf(symbolNow);
            buf.writeUtf(symbolNext);
            buf.writeBoolean(ownCell);
            buf.writeVarInt(cellNow);
            buf.writeVarInt(cellNext);
        }
    }

    /// One group in the state.
    ///
    /// @param name the group's name
    /// @param symbolNow its symbol in the running plan, or empty if it has none there
    /// @param symbolNext its symbol after the edits, or empty if the edits drop it
    /// @param automatic whether it's assigned automatically
    /// @param worlds how many worlds would be in it
    public record Group(String name, String symbolNow, String symbolNext, boolean automatic, int worlds) {

        /**
         * Read order must mirror write below.
         */
        Group(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readVarInt());
        }

        void write(FriendlyByteBuf buf) {
            buf.writeUtf(name);
            buf.writeUtf(symbolNow);
            buf.writeUtf(symbolNext);
            buf.writeBoolean(automatic);
            buf.writeVarInt(worlds);
        }
    }

    /// One catalogued setting in the state - the whole description the screen draws it from.
    ///
    /// @param key the setting's stable name
    /// @param page where the setting sits in the screen
    /// @param pageTitle that page's tab name, as JSON
    /// @param section the heading drawn above the setting, as JSON
    /// @param label its name, as JSON
    /// @param tip what it does, as JSON
    /// @param type which kind of control draws it
    /// @param min the lowest allowed value
    /// @param aboveMin whether the value must lie strictly above the minimum
    /// @param max the highest allowed value
    /// @param live whether a change takes effect at runtime, without a restart
    /// @param now the value currently in effect, as text - read off the running config, not the file
    /// @param next the value the file would hold after the edits, in the same form
    /// @param defaultValue the default value, in the same form
    public record Option(String key, String page, String pageTitle, String section, String label, String tip,
                         SettingsCatalog.Type type, double min, boolean aboveMin, double max, boolean live,
                         String now, String next, String defaultValue) {

        /**
         * The type is sent by enum ordinal, so reordering the Type constants breaks clients built
         * against the old order.
         */
        Option(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readEnum(SettingsCatalog.Type.class), buf.readDouble(), buf.readBoolean(), buf.readDouble(),
                    buf.readBoolean(), buf.readUtf(), buf.readUtf(), buf.readUtf());
        }

        /**
         * Bounds go as full doubles so fractional limits survive the trip.
         */
        void write(FriendlyByteBuf buf) {
            buf.writeUtf(key);
            buf.writeUtf(page);
            buf.writeUtf(pageTitle);
            buf.writeUtf(section);
            buf.writeUtf(label);
            buf.writeUtf(tip);
            buf.writeEnum(type);
            buf.writeDouble(min);
            buf.writeBoolean(aboveMin);
            buf.writeDouble(max);
            buf.writeBoolean(live);
            buf.writeUtf(now);
            buf.writeUtf(next);
            buf.writeUtf(defaultValue);
        }
    }

    /// Server to client: everything the screen needs to draw itself.
    ///
    /// @param open whether this is the screen's open handshake, as opposed to a refresh
    /// @param allowed whether this player may edit anything
    /// @param originNow the point of origin right now
    /// @param originNext the point of origin after the edits
    /// @param cellNow the cell size right now, in chunks
    /// @param cellNext the cell size after the edits, in chunks
    /// @param worlds every dimension, by key
    /// @param groups the groups as planned after the edits, then any groups the running plan has that the edits drop
    /// @param options every catalogued config setting and its current value
    /// @param messages the messages from handling the edits and the plan's problems, as JSON
    /// @param reply the sequence of the edit batch this answers, or 0
    /// @param refused the first address change the batch refused, or -1
    /// @param refusedOption the first setting the batch refused, as an index into the batch's options, or -1
    /// @param saved whether this reply answers edits that were actually saved
    /// @param refresh whether this is an unprompted push after the settings changed, rather than a reply
    public record State(boolean open, boolean allowed, String originNow, String originNext, int cellNow,
                        int cellNext, List<SettingsPayloads.World> worlds,
                        List<SettingsPayloads.Group> groups, List<SettingsPayloads.Option> options,
                        List<String> messages, int reply, int refused, int refusedOption, boolean saved,
                        boolean refresh) implements SGPacket {

        public static final CustomPacketPayload.Type<State> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("settings_state"));

        /**
         * The reply is a var-int but the refused indices are plain ints, since they can be -1;
         * reordering these breaks decoding.
         */
        public State(FriendlyByteBuf buf) {
            this(buf.readBoolean(), buf.readBoolean(), buf.readUtf(), buf.readUtf(), buf.readVarInt(),
                    buf.readVarInt(), SGPacket.readList(buf, World::new),
                    SGPacket.readList(buf, Group::new), SGPacket.readList(buf, Option::new),
                    SGPacket.readList(buf, FriendlyByteBuf::readUtf), buf.readVarInt(), buf.readInt(),
                    buf.readInt(), buf.readBoolean(), buf.readBoolean());
        }

        /// The state sent to anyone who isn't allowed to edit: nothing but the refusal.
        public static State refused(boolean open) {
            // Empty strings, zero cells and -1 indices fill the fields so the packet still
            // encodes, with allowed false.
            return new State(open, false, "", "", 0, 0, List.of(), List.of(), List.of(), List.of(), 0, -1, -1, false, false);
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(open);
            buf.writeBoolean(allowed);
            buf.writeUtf(originNow);
            buf.writeUtf(originNext);
            buf.writeVarInt(cellNow);
            buf.writeVarInt(cellNext);
            SGPacket.writeList(buf, worlds, (to, world) -> world.write(to));
            SGPacket.writeList(buf, groups, (to, group) -> group.write(to));
            SGPacket.writeList(buf, options, (to, option) -> option.write(to));
            SGPacket.writeList(buf, messages, FriendlyByteBuf::writeUtf);
            buf.writeVarInt(reply);
            // Fixed-width ints, because -1 would take the full five bytes as a var-int.
            buf.writeInt(refused);
            buf.writeInt(refusedOption);
            buf.writeBoolean(saved);
            buf.writeBoolean(refresh);
        }

        @Override
        public CustomPacketPayload.Type<State> type() {
            return TYPE;
        }
    }

    /// One pending change to how a dimension sits in the plan.
    ///
    /// @param kind what to do
    /// @param world which dimension, or empty
    /// @param group which group
    /// @param value the change's value, or empty
    public record Change(AddressChanges.Kind kind, String world, String group, String value) {

        /**
         * The kind is sent by enum ordinal, so both sides need the same Kind constants in the same
         * order.
         */
        Change(FriendlyByteBuf buf) {
            this(buf.readEnum(AddressChanges.Kind.class), buf.readUtf(), buf.readUtf(), buf.readUtf());
        }

        void write(FriendlyByteBuf buf) {
            buf.writeEnum(kind);
            buf.writeUtf(world);
            buf.writeUtf(group);
            buf.writeUtf(value);
        }
    }

    /// One pending setting: the catalogue key and the new value as text.
    public record SetOption(String key, String value) {

        SetOption(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf());
        }

        void write(FriendlyByteBuf buf) {
            buf.writeUtf(key);
            buf.writeUtf(value);
        }
    }

    /// Client to server: the edits the admin wants previewed or applied.
    ///
    /// @param sequence the batch's sequence number - echoed back in the state that answers it
    /// @param changes what to do to how the dimensions sit in the plan
    /// @param options the settings to write, as catalogue keys
    /// @param save apply the edits - without it this is a preview and nothing changes
    /// @param confirmed the admin has seen the warnings and agreed to save anyway
    public record Edits(int sequence, List<SettingsPayloads.Change> changes,
                        List<SettingsPayloads.SetOption> options, boolean save, boolean confirmed)
            implements SGPacket {

        public static final CustomPacketPayload.Type<Edits> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("settings_edits"));

        public Edits(FriendlyByteBuf buf) {
            // The sequence is read first, matching write, so the echoed reply pairs with its
            // batch.
            this(buf.readVarInt(), SGPacket.readList(buf, Change::new),
                    SGPacket.readList(buf, SetOption::new), buf.readBoolean(), buf.readBoolean());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeVarInt(sequence);
            SGPacket.writeList(buf, changes, (to, change) -> change.write(to));
            SGPacket.writeList(buf, options, (to, option) -> option.write(to));
            buf.writeBoolean(save);
            buf.writeBoolean(confirmed);
        }

        /// The same edits, saved and confirmed.
        public Edits confirm() {
            // Keeps the sequence, so the state answering the confirmed save echoes the original
            // batch's number.
            return new Edits(sequence, changes, options, true, true);
        }

        @Override
        public CustomPacketPayload.Type<Edits> type() {
            return TYPE;
        }
    }

    /// Server to client: saving the edits raised warnings that need the admin's go-ahead. Holds exactly the edits the
    /// admin sent; confirming resends them.
    public record Confirm(SettingsPayloads.Edits edits, List<String> warnings) implements SGPacket {

        public static final CustomPacketPayload.Type<Confirm> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("settings_confirm"));

        public Confirm(FriendlyByteBuf buf) {
            // The edits are read inline with Edits' own layout, then the warnings, as write sends
            // them.
            this(new Edits(buf), SGPacket.readList(buf, FriendlyByteBuf::readUtf));
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            edits.write(buf);
            SGPacket.writeList(buf, warnings, FriendlyByteBuf::writeUtf);
        }

        @Override
        public CustomPacketPayload.Type<Confirm> type() {
            return TYPE;
        }
    }
}
