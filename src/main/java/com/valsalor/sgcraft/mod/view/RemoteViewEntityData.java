package com.valsalor.sgcraft.mod.view;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * What an entity looks like, packed for a remote view: the synced data that differs from the
 * defaults, the same entries the game itself sends a watching player, ended by {@link #END},
 * then for a living entity the item in each equipment slot. The client applies it to its copy of
 * the entity.
 */
public final class RemoteViewEntityData {

    /** The data id that ends the synced values, as in the game's own entity data packet. */
    private static final int END = 255;

    private RemoteViewEntityData() {}

    /** Packs an entity's looks; equal looks give equal bytes, so their hash tells a change. */
    public static byte[] encode(final Entity entity, final RegistryAccess registries) {
        // The registry-aware buffer is the kind the item stack codec below writes to; it grows as
        // it is written.
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        // Null when every value is still at its default.
        final List<SynchedEntityData.DataValue<?>> values = entity.getEntityData().getNonDefaultValues();
        if (values != null) {
            // Each value writes its own id byte first, which apply reads back before the value
            // itself.
            for (final SynchedEntityData.DataValue<?> value : values) {
                value.write(buf);
            }
        }
        // The reader loops until this byte, so it comes before the equipment even when no values
        // were written.
        buf.writeByte(END);
        // Equipment isn't part of the synced data, yet armour and held items are what a mob or a
        // player looks like.
        if (entity instanceof LivingEntity living) {
            // Every slot is written in enum order, empty ones too, so the reader needs no count
            // and equal looks stay byte-equal.
            for (final EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, living.getItemBySlot(slot));
            }
        }
        // Copies out just the written bytes; the buffer's capacity can be larger.
        final byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }

    /**
     * Applies looks packed by {@link #encode} to a client copy of the same entity type. Throws a
     * {@link RuntimeException} when the bytes don't fit the entity or the client's registries.
     */
    public static void apply(final byte[] data, final Entity entity, final RegistryAccess registries) {
        final RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), registries);
        final List<SynchedEntityData.DataValue<?>> values = new ArrayList<>();
        // Same order as encode: ids until END, then one stack per equipment slot in enum order.
        for (int id = buf.readUnsignedByte(); id != END; id = buf.readUnsignedByte()) {
            values.add(SynchedEntityData.DataValue.read(buf, id));
        }
        // All values land in one call, after the whole list is read.
        entity.getEntityData().assignValues(values);
        // The copy is of the same type, so it is living exactly when the original was.
        if (entity instanceof LivingEntity living) {
            for (final EquipmentSlot slot : EquipmentSlot.values()) {
                living.setItemSlot(slot, ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            }
        }
    }
}
