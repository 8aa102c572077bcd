package com.valsalor.sgcraft.mod.dhd;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.network.SGPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A client pressing a DHD button.
 *
 * <p>The client names which DHD block it means; the server checks how far the player
 * actually stands from it.</p>
 */
public record DhdPress(
    BlockPos dhd,
    int button) implements SGPacket {
    /** The center (dial) button. */
    public static final int CENTER = -1;

    /**
     * Button is a var-int, so CENTER (-1) is encoded in five bytes.
     */
    public DhdPress(final FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readVarInt());
    }

    @Override
    public void write(final FriendlyByteBuf buf) {
        buf.writeBlockPos(this.dhd);
        buf.writeVarInt(this.button);
    }

    @Override
    public CustomPacketPayload.Type<DhdPress> type() {
        return TYPE;
    }

    public static final CustomPacketPayload.Type<DhdPress> TYPE = new CustomPacketPayload.Type<>(SGCraft.id("dhd_press"));
}
