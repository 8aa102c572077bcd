/*
 * Defines the Explorer screen's wire formats. State carries whether the screen is open, an
 * optional reference GateInfo, a list of Listed gates, a total and a message. Action carries a
 * wearer's request of one Kind together with gate and name text. Each record's FriendlyByteBuf
 * constructor must read fields in exactly the order its write method emits them, because the
 * buffer holds only raw values and no field names. State and Action are SGPacket payloads told
 * apart by their TYPE ids, and Listed travels nested inside State's list.
 */
package com.valsalor.sgcraft.mod.tool;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ExplorerPayloads {

    private ExplorerPayloads() {}

    /** One gate listed on the Explorer screen. */
    public record Listed(String gate, String name, String address, String world, boolean visited, String status) {

        /**
         * Decodes four strings, the visited flag, then status, mirroring write. Swapping any two
         * reads or writes would shift every later field and misread the whole entry.
         */
        public Listed(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readUtf());
        }

        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(this.gate);
            buf.writeUtf(this.name);
            buf.writeUtf(this.address);
            buf.writeUtf(this.world);
            buf.writeBoolean(this.visited);
            buf.writeUtf(this.status);
        }
    }

    /** Everything the Explorer screen needs: whether it is open, the reference gate, and its listed gates. */
    public record State(boolean open, Optional<ToolPayloads.GateInfo> gate, List<Listed> entries, int total, String message) implements SGPacket {

        public static final CustomPacketPayload.Type<State> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("explorer_state"));

        public State(FriendlyByteBuf buf) {
            // The gate is read as a presence flag followed, when set, by a GateInfo. Entries come
            // through SGPacket's list helper with Listed's buffer constructor, so the writer must
            // use the matching helper with Listed.write.
            this(buf.readBoolean(), buf.readOptional(ToolPayloads.GateInfo::new), SGPacket.readList(buf, Listed::new),
                    buf.readVarInt(), buf.readUtf());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(this.open);
            buf.writeOptional(this.gate, (b, v) -> v.write(b));
            SGPacket.writeList(buf, this.entries, (b, v) -> v.write(b));
            buf.writeVarInt(this.total);
            buf.writeUtf(this.message);
        }

        @Override
        public CustomPacketPayload.Type<State> type() {
            return TYPE;
        }
    }

    /** A wearer action: refresh, dial, disconnect, or rename. */
    public record Action(Kind kind, String gate, String name) implements SGPacket {

        /**
         * Kinds travel as their ordinal through writeEnum and readEnum, so reordering or inserting
         * constants changes what a received number means unless both sides change together.
         */
        public enum Kind { REFRESH, DIAL, DISCONNECT, RENAME }

        public static final CustomPacketPayload.Type<Action> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("explorer_action"));

        public static final int MAX_GATE_TEXT = 512;
        /** Same cap as {@link ToolPayloads#MAX_NAME_TEXT}. */
        public static final int MAX_NAME_TEXT = 256;

        public Action(FriendlyByteBuf buf) {
            // The read caps make decoding throw on gate text over 512 characters or a name over
            // 256. write applies no matching cap, so the sender must keep both texts within them.
            this(buf.readEnum(Kind.class), buf.readUtf(MAX_GATE_TEXT), buf.readUtf(MAX_NAME_TEXT));
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeEnum(this.kind);
            buf.writeUtf(this.gate);
            buf.writeUtf(this.name);
        }

        @Override
        public CustomPacketPayload.Type<Action> type() {
            return TYPE;
        }
    }
}
