/*
 * Holds a MALP's one option, whether it needs power, and converts it to and from saved data
 * through the codec and network bytes through the buffer constructor and write.
 */
package com.valsalor.sgcraft.mod.malp;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.FriendlyByteBuf;

/** A MALP's config options, with a codec and a network form. */
public record MalpOptions(boolean powerRequired) {

    public static final MalpOptions DEFAULTS = new MalpOptions(true);

    /**
     * When the "power_required" key is absent, decoding falls back to the default true, so the
     * MALP requires power.
     */
    public static final Codec<MalpOptions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("power_required", MalpOptions.DEFAULTS.powerRequired).forGetter(MalpOptions::powerRequired)
    ).apply(instance, MalpOptions::new));

    /**
     * Reads fields in the same order write emits them.
     */
    public MalpOptions(final FriendlyByteBuf buf) {
        this(buf.readBoolean());
    }

    public void write(final FriendlyByteBuf buf) {
        buf.writeBoolean(this.powerRequired);
    }

    public MalpOptions withPowerRequired(final boolean powerRequired) {
        return new MalpOptions(powerRequired);
    }
}
