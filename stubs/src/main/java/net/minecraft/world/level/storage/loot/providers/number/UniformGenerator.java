// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.UniformGenerator: only what loot data needs.
package net.minecraft.world.level.storage.loot.providers.number;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootContext;

/** A number drawn evenly between {@code min} and {@code max}; as a whole number, both ends included. */
public record UniformGenerator(NumberProvider min, NumberProvider max) implements NumberProvider {

    static final Identifier TYPE = Identifier.withDefaultNamespace("uniform");

    static final MapCodec<UniformGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            NumberProvider.CODEC.fieldOf("min").forGetter(UniformGenerator::min),
            NumberProvider.CODEC.fieldOf("max").forGetter(UniformGenerator::max)
    ).apply(instance, UniformGenerator::new));

    @Override
    public float getFloat(final LootContext context) {
        // When max is below min this draws a value between them, where Minecraft's uniform returns
        // min.
        final float low = this.min.getFloat(context);
        return low + context.getRandom().nextFloat() * (this.max.getFloat(context) - low);
    }

    @Override
    public int getInt(final LootContext context) {
        final int low = this.min.getInt(context);
        final int high = this.max.getInt(context);
        return high <= low ? low : low + context.getRandom().nextInt(high - low + 1);
    }

    @Override
    public Identifier type() {
        return TYPE;
    }
}
