package com.valsalor.sgcraft.mod.rings;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The ring transport's packets — just the one: holding the player in place. */
public final class RingPayloads {
    private RingPayloads() {
    }

    /** Client locked in place (true) or released (false), from a hold. */
    public record Hold(boolean held) implements SGPacket {
        public static final CustomPacketPayload.Type<Hold> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("ring_hold"));

        /**
         * Reads exactly the one boolean that write emits, in the same order.
         */
        public Hold(final FriendlyByteBuf buf) {
            this(buf.readBoolean());
        }

        @Override
        public void write(final FriendlyByteBuf buf) {
            buf.writeBoolean(this.held);
        }

        @Override
        public CustomPacketPayload.Type<Hold> type() {
            return TYPE;
        }
    }
}
