/*
 * Carries a DHD position and address text from client to server. The buffer constructor reads the
 * fields in the same order write sends them, position first and then text capped at the shared
 * ToolPayloads limit, so the two must change together.
 */
package com.valsalor.sgcraft.mod.dhd;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A client asking its DHD to dial an address.
 */
public record DhdDial(
    BlockPos dhd,
    String address) implements SGPacket {
    /**
     * The address is read with a limit of thirty-two characters.
     */
    public DhdDial(final FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readUtf(ToolPayloads.MAX_ADDRESS_TEXT));
    }

    @Override
    public void write(final FriendlyByteBuf buf) {
        buf.writeBlockPos(this.dhd);
        buf.writeUtf(this.address, ToolPayloads.MAX_ADDRESS_TEXT);
    }

    @Override
    public CustomPacketPayload.Type<DhdDial> type() {
        return TYPE;
    }

    /**
     * Registered identity of this packet; a peer matches incoming payloads to this record by this
     * id.
     */
    public static final CustomPacketPayload.Type<DhdDial> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("dhd_dial"));
}
