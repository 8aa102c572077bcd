// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType: only the members the mod calls.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A kind of damage, read from {@code data/<ns>/damage_type/<id>.json}: its death-message id, how
 * difficulty scales it and the hunger it costs. Other fields of the file are not used here.
 */
public record DamageType(String msgId, DamageScaling scaling, float exhaustion) {

    public static final Codec<DamageType> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            DamageScaling.CODEC.fieldOf("scaling").forGetter(DamageType::scaling),
            Codec.DOUBLE.xmap(Double::floatValue, Float::doubleValue).fieldOf("exhaustion").forGetter(DamageType::exhaustion)
    ).apply(instance, DamageType::new));
}
