// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.NumberProvider: only what loot data needs.
package net.minecraft.world.level.storage.loot.providers.number;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.DispatchCodec;
import net.minecraft.world.level.storage.loot.LootContext;

/** A number drawn for each roll: a constant or a uniform range. */
public interface NumberProvider {

    /** Kinds written as objects: {@code {"type": "minecraft:constant", "value": n}} or {@code {"type": "minecraft:uniform", "min": a, "max": b}}. */
    Codec<NumberProvider> TYPED_CODEC = DispatchCodec.of("type", Identifier.CODEC, NumberProvider::type, NumberProvider::codecOf);

    /** A bare number (a constant), or one of the typed kinds. */
    Codec<NumberProvider> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(final NumberProvider input, final DynamicOps<T> ops, final T prefix) {
            return input instanceof final ConstantValue constant
                    ? DataResult.success(ops.createNumeric(constant.value()))
                    : TYPED_CODEC.encode(input, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<NumberProvider, T>> decode(final DynamicOps<T> ops, final T input) {
            final DataResult<Number> number = ops.getNumberValue(input);
            return number.isSuccess()
                    ? number.map(value -> Pair.of(new ConstantValue(value.floatValue()), input))
                    : TYPED_CODEC.decode(ops, input);
        }
    };

    float getFloat(LootContext context);

    /** The drawn number, rounded. */
    default int getInt(final LootContext context) {
        return Math.round(this.getFloat(context));
    }

    /** The id of this kind, the data's {@code "type"}. */
    Identifier type();

    private static MapCodec<? extends NumberProvider> codecOf(final Identifier type) {
        if (type.equals(ConstantValue.TYPE)) {
            return ConstantValue.CODEC;
        }
        // Only constant and uniform are known here; the game also has kinds such as binomial and
        // score.
        return type.equals(UniformGenerator.TYPE) ? UniformGenerator.CODEC : null;
    }
}
