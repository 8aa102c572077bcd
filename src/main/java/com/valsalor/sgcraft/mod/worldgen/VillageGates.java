/*
 * Settings for village stargates: a weight, a map from identifiers to identifiers, and a tokra
 * flag, all read through one codec.
 */
package com.valsalor.sgcraft.mod.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.resources.Identifier;

public record VillageGates(int weight, Map<Identifier, Identifier> pools, boolean tokra) {
    /**
     * Every field is optional. A missing weight becomes 2, missing pools an empty map, and missing
     * tokra true. A weight outside 0 to 150 fails to decode.
     */
    public static final Codec<VillageGates> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, 150).optionalFieldOf("weight", 2).forGetter(VillageGates::weight),
            Codec.unboundedMap(Identifier.CODEC, Identifier.CODEC).optionalFieldOf("pools", Map.of()).forGetter(VillageGates::pools),
            Codec.BOOL.optionalFieldOf("tokra", true).forGetter(VillageGates::tokra)
    ).apply(instance, VillageGates::new));
}
