package com.valsalor.sgcraft.api.access;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * An address rule: whether an address may be used for incoming travel, outgoing travel, or both.
 */
public record AddressRule(boolean incoming, boolean outgoing) {

    /** The codec describing a rule. */
    public static final Codec<AddressRule> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.BOOL.fieldOf("incoming").forGetter(AddressRule::incoming),
        Codec.BOOL.fieldOf("outgoing").forGetter(AddressRule::outgoing)
    ).apply(instance, AddressRule::new));
}
