/*
 * Wire payloads for the shield console and city shield generator screens. State records carry what
 * a screen shows, and action records carry one button press. Each record's buffer constructor
 * reads its fields in exactly the order its write method emits them. Its TYPE identifier is what
 * its type method returns, and the network layer matches packets by it.
 */
package com.valsalor.sgcraft.mod.shield;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The shield console's packets. */
public final class ShieldPayloads {

    private ShieldPayloads() {}

    /**
     * What a shield console shows: the shield it switches, how far it reaches, and
     * the operator's answer to their last button. {@code open} distinguishes a
     * fresh screen from the refresh the handler sends after a button it answered.
     */
    public record ConsoleState(
            boolean open,
            BlockPos console,
            Optional<ToolPayloads.GateInfo> gate,
            int range,
            boolean control,
            String message
            ) implements SGPacket {

        /**
         * The identifier under which ConsoleState is registered and recognised; it must stay
         * distinct from the other three TYPE identifiers here.
         */
        public static final CustomPacketPayload.Type<ConsoleState> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("shield_console_state"));

        public ConsoleState(FriendlyByteBuf buf) {
            // Reads must mirror write field by field: swapping two reads or writes on one side
            // only makes every later field decode from the wrong bytes. The gate is a presence
            // flag followed, only when set, by a GateInfo built from the buffer.
            this(buf.readBoolean(), buf.readBlockPos(), buf.readOptional(ToolPayloads.GateInfo::new),
                    buf.readVarInt(), buf.readBoolean(), buf.readUtf());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(open);
            buf.writeBlockPos(console);
            // writeOptional emits a boolean flag and calls the GateInfo's own write only when a
            // gate is present, so an absent gate costs a single byte.
            buf.writeOptional(gate, (b, info) -> info.write(b));
            // VarInt keeps small numbers short: a range of 40 fits in one byte, while 256 needs
            // two.
            buf.writeVarInt(range);
            buf.writeBoolean(control);
            buf.writeUtf(message);
        }

        @Override
        public CustomPacketPayload.Type<ConsoleState> type() {
            return TYPE;
        }
    }

    /** What a city shield generator's screen shows its player. */
    public record CityState(
            boolean open,
            BlockPos generator,
            boolean active,
            int width,
            int above,
            int below,
            int maxRadius,
            double energyPerMillion,
            long available,
            boolean control,
            String message
            ) implements SGPacket {

        public static final CustomPacketPayload.Type<CityState> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("city_shield_state"));

        public CityState(FriendlyByteBuf buf) {
            // Same order as write below: open, generator, active, width, above, below, maxRadius,
            // energyPerMillion as a full double, available as a VarLong, control, message.
            this(buf.readBoolean(), buf.readBlockPos(), buf.readBoolean(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readDouble(),
                    buf.readVarLong(), buf.readBoolean(), buf.readUtf());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBoolean(open);
            buf.writeBlockPos(generator);
            buf.writeBoolean(active);
            buf.writeVarInt(width);
            buf.writeVarInt(above);
            buf.writeVarInt(below);
            buf.writeVarInt(maxRadius);
            buf.writeDouble(energyPerMillion);
            // VarLong lets the available energy exceed the int range without always spending eight
            // bytes on small amounts.
            buf.writeVarLong(available);
            buf.writeBoolean(control);
            buf.writeUtf(message);
        }

        @Override
        public CustomPacketPayload.Type<CityState> type() {
            return TYPE;
        }
    }

    /** One press on a city generator's screen, with the sizes to act on. */
    public record CityAction(BlockPos generator, Kind kind, int width, int above, int below)
            implements SGPacket {

        /**
         * writeEnum sends a constant's ordinal, so the order of these constants is the encoding
         * itself; inserting or reordering constants changes which press a number means.
         */
        public enum Kind { REFRESH, RAISE, APPLY, LOWER }

        public static final CustomPacketPayload.Type<CityAction> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("city_shield_action"));

        public CityAction(FriendlyByteBuf buf) {
            // The three sizes follow the kind in the same order as write.
            this(buf.readBlockPos(), buf.readEnum(Kind.class), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt());
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(generator);
            buf.writeEnum(kind);
            buf.writeVarInt(width);
            buf.writeVarInt(above);
            buf.writeVarInt(below);
        }

        @Override
        public CustomPacketPayload.Type<CityAction> type() {
            return TYPE;
        }
    }

    /** One press on the console screen, with the console it was made on. */
    public record ConsoleAction(BlockPos console, Kind kind) implements SGPacket {

        /**
         * Encoded by ordinal like CityAction.Kind, so REFRESH, RAISE and LOWER must keep these
         * positions for both sides to agree.
         */
        public enum Kind { REFRESH, RAISE, LOWER }

        public static final CustomPacketPayload.Type<ConsoleAction> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("shield_console_action"));

        public ConsoleAction(FriendlyByteBuf buf) {
            // readEnum indexes the constants by the received number, so a number past the last
            // constant makes the read throw instead of producing a kind.
            this(buf.readBlockPos(), buf.readEnum(Kind.class));
        }

        @Override
        public void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(console);
            buf.writeEnum(kind);
        }

        @Override
        public CustomPacketPayload.Type<ConsoleAction> type() {
            return TYPE;
        }
    }
}
