/*
 * Defines the five packet records that the dialing computer screen and the configurator exchange.
 * Each record has a registered payload type, a constructor that decodes from a FriendlyByteBuf,
 * and a write method that encodes the same fields. Each constructor reads its fields in exactly
 * the order write emits them, so the two must always change together. Screen, Notice and Action
 * name their computer through a DialerRef, which covers placed blocks and the dialer aboard a
 * ridden jumper. ConfigState and ConfigApply use a plain BlockPos, and ConfigurationApply requests
 * are answered through ComputerConfigurator.
 */
package com.valsalor.sgcraft.mod.computer;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The dialing computer's own packets.
 */
public final class ComputerPayloads {

    private ComputerPayloads() {
    }

    /** Server to client: open or close the computer's screen. */
    public record Screen(DialerRef computer, boolean open) implements SGPacket {

        /**
         * Each record's id must differ from every other payload's id, and type() returns the
         * record's own TYPE so the network layer can match an incoming packet to its decoder.
         */
        public static final CustomPacketPayload.Type<Screen> TYPE =
            new CustomPacketPayload.Type<>(SGCraft.id("dialing_computer_screen"));

        public Screen(final FriendlyByteBuf buf) {
            // The reference is read before the flag, mirroring write.
            this(DialerRef.read(buf), buf.readBoolean());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            this.computer.write(buf);
            buf.writeBoolean(this.open);
        }

        @Override
        public Type<Screen> type() {
            return TYPE;
        }
    }

    /** Server to client: a status message for a computer, as a translation key with its fallback. */
    public record Notice(DialerRef computer, String key, String fallback) implements SGPacket {

        public static final CustomPacketPayload.Type<Notice> TYPE =
            new CustomPacketPayload.Type<>(SGCraft.id("dialing_computer_notice"));

        public Notice(final FriendlyByteBuf buf) {
            // The key is read before the fallback, and both use readUtf's default length limit.
            this(DialerRef.read(buf), buf.readUtf(), buf.readUtf());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            this.computer.write(buf);
            buf.writeUtf(this.key);
            buf.writeUtf(this.fallback);
        }

        @Override
        public Type<Notice> type() {
            return TYPE;
        }
    }

    /** Client to server: an action taken on a computer's screen. */
    public record Action(DialerRef computer, Kind kind, String address) implements SGPacket {

        /**
         * Kind travels as its ordinal, so reordering or inserting constants changes what an index
         * sent by the other side means.
         */
        public enum Kind {
            DIAL,
            MODE,
            ABORT,
            IRIS,
            ALARM,
            CLOSE,
        }

        public static final CustomPacketPayload.Type<Action> TYPE =
            new CustomPacketPayload.Type<>(SGCraft.id("dialing_computer_action"));

        public Action(final FriendlyByteBuf buf) {
            // readUtf(32) rejects an address longer than 32 characters on receipt, which matches
            // the bound used when writing.
            this(DialerRef.read(buf), buf.readEnum(Kind.class), buf.readUtf(32));
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            this.computer.write(buf);
            // writeEnum sends the constant's ordinal, and readEnum on the other side maps it back
            // to a constant.
            buf.writeEnum(this.kind);
            // The address is bounded to 32 characters.
            buf.writeUtf(this.address, 32);
        }

        @Override
        public Type<Action> type() {
            return TYPE;
        }
    }

    /** Server to client: the computer's settings, and whether the server itself requires computers to be powered. */
    public record ConfigState(
        boolean open, BlockPos computer, Optional<String> owner, boolean requiresPower,
        boolean serverRequiresPower, boolean saved
    ) implements SGPacket {

        public static final CustomPacketPayload.Type<ConfigState> TYPE =
            new CustomPacketPayload.Type<>(SGCraft.id("computer_config_state"));

        public ConfigState(final FriendlyByteBuf buf) {
            // readOptional reads a presence flag first, then the string only when the flag is set.
            // The three booleans follow in the order write puts them.
            this(buf.readBoolean(), buf.readBlockPos(), buf.readOptional(FriendlyByteBuf::readUtf),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeBoolean(this.open);
            buf.writeBlockPos(this.computer);
            // An empty owner costs only the presence flag on the wire.
            buf.writeOptional(this.owner, FriendlyByteBuf::writeUtf);
            buf.writeBoolean(this.requiresPower);
            buf.writeBoolean(this.serverRequiresPower);
            buf.writeBoolean(this.saved);
        }

        @Override
        public Type<ConfigState> type() {
            return TYPE;
        }
    }

    /** Client to server: apply a computer's settings, or only ask for them again; range and permission are re-checked. */
    public record ConfigApply(BlockPos computer, boolean refresh, boolean requiresPower) implements SGPacket {

        public static final CustomPacketPayload.Type<ConfigApply> TYPE =
            new CustomPacketPayload.Type<>(SGCraft.id("computer_config_apply"));

        public ConfigApply(final FriendlyByteBuf buf) {
            // The fields are read in write's order: position, refresh, then requiresPower.
            // requiresPower is sent even on a refresh, where ComputerConfigurator.apply ignores
            // it.
            this(buf.readBlockPos(), buf.readBoolean(), buf.readBoolean());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeBlockPos(this.computer);
            buf.writeBoolean(this.refresh);
            buf.writeBoolean(this.requiresPower);
        }

        @Override
        public Type<ConfigApply> type() {
            return TYPE;
        }
    }
}
