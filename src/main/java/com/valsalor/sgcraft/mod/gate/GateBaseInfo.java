package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The answer to opening a stargate base: the menu that was opened, if any, and what to show about
 * the gate.
 *
 * @param menu the id of the opened menu, or {@link #NO_MENU} when none was opened
 * @param gate what to show about the stargate either way
 */
public record GateBaseInfo(int menu, ToolPayloads.GateInfo gate) implements SGPacket {

    /**
     * Menu ids are not negative, so -1 cannot clash with an opened menu.
     */
    public static final int NO_MENU = -1;

    public static final CustomPacketPayload.Type<GateBaseInfo> TYPE =
            new CustomPacketPayload.Type<>(SGCraft.id("gate_base_info"));

    public GateBaseInfo(FriendlyByteBuf buf) {
        // Reads in the order write uses: the varint menu id, then the gate info.
        this(buf.readVarInt(), new ToolPayloads.GateInfo(buf));
    }

    @Override
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(menu);
        gate.write(buf);
    }

    @Override
    public CustomPacketPayload.Type<GateBaseInfo> type() {
        return TYPE;
    }
}
