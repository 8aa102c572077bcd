// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.ConstantValue: only what loot data needs.
package net.minecraft.world.level.storage.loot.providers.number;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootContext;

/** Always the same number. */
public record ConstantValue(float value) implements NumberProvider {

    static final Identifier TYPE = Identifier.withDefaultNamespace("constant");

    static final MapCodec<ConstantValue> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.floatRange(-Float.MAX_VALUE, Float.MAX_VALUE).fieldOf("value").forGetter(ConstantValue::value)
    ).apply(instance, ConstantValue::new));

    @Override
    public float getFloat(final LootContext context) {
        return this.value;
    }

    @Override
    public Identifier type() {
        return TYPE;
    }
}
