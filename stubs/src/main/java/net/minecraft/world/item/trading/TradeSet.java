// Stand-in for Minecraft's net.minecraft.world.item.trading.TradeSet: only what trade data needs.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

/**
 * The trades a villager of one profession and level draws from: {@code amount} different ones,
 * or all of them when no amount is given.
 */
public record TradeSet(List<VillagerTrade> trades, Optional<Integer> amount) {

    /** One entry of {@code data/<ns>/trade_set/}: {@code {"trades": [trades], "amount": n}}; amount may be left out. */
    public static final Codec<TradeSet> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            VillagerTrade.CODEC.listOf().fieldOf("trades").forGetter(TradeSet::trades),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("amount").forGetter(TradeSet::amount)
    ).apply(instance, TradeSet::new));

    /** Draws the offers: all the set's trades in order, or {@code amount} of them picked at random. */
    public List<MerchantOffer> makeOffers(final RandomSource random) {
        if (this.amount.isEmpty() || this.amount.get() >= this.trades.size()) {
            return this.trades.stream().map(VillagerTrade::toOffer).toList();
        }
        final List<VillagerTrade> left = new ArrayList<>(this.trades);
        final List<MerchantOffer> offers = new ArrayList<>();
        for (int i = 0; i < this.amount.get(); i++) {
            offers.add(left.remove(random.nextInt(left.size())).toOffer());
        }
        return offers;
    }
}
