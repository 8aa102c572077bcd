// Stand-in for Minecraft's net.minecraft.world.item.trading.VillagerTrade: only what trade data needs.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/** One trade of a trade set, as data gives it; {@link #toOffer} makes the offer a villager holds. */
public record VillagerTrade(ItemCost wants, Optional<ItemCost> additionalWants, ItemStack gives, int maxUses, int xp) {

    /**
     * {@code {"wants": <cost>, "additional_wants": <cost>, "gives": <item stack>, "max_uses": n, "xp": n}};
     * additional_wants may be left out, max_uses defaults to 12 and xp to 1.
     */
    public static final Codec<VillagerTrade> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemCost.CODEC.fieldOf("wants").forGetter(VillagerTrade::wants),
            ItemCost.CODEC.optionalFieldOf("additional_wants").forGetter(VillagerTrade::additionalWants),
            ItemStack.CODEC.fieldOf("gives").forGetter(VillagerTrade::gives),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("max_uses", 12).forGetter(VillagerTrade::maxUses),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("xp", 1).forGetter(VillagerTrade::xp)
    ).apply(instance, VillagerTrade::new));

    public MerchantOffer toOffer() {
        return new MerchantOffer(this.wants, this.additionalWants, this.gives.copy(), this.maxUses, this.xp);
    }
}
