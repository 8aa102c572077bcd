// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.VillagerData: only the members the mod uses.
package net.minecraft.world.entity.npc.villager;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** A villager's profession and its level in it (1 to 5). */
public record VillagerData(Holder<VillagerProfession> profession, int level) {

    /** As a villager saves it: {@code {"profession": "<id>", "level": n}}. */
    public static final Codec<VillagerData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.VILLAGER_PROFESSION.holderByNameCodec().fieldOf("profession").forGetter(VillagerData::profession),
            Codec.INT.optionalFieldOf("level", 1).forGetter(VillagerData::level)
    ).apply(instance, VillagerData::new));

    public VillagerData withProfession(final Holder<VillagerProfession> profession) {
        return new VillagerData(profession, this.level);
    }

    /** The same data with the registered profession of {@code key}. */
    public VillagerData withProfession(final HolderGetter.Provider registries, final ResourceKey<VillagerProfession> key) {
        return this.withProfession(registries.lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(key));
    }
}
