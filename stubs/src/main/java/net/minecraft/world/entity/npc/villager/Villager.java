// Stand-in for Minecraft's net.minecraft.world.entity.npc.villager.Villager: only the members the mod calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A villager: a profession with a level, experience from trading, and the offers its profession's
 * trade set gives. The stand-in's villagers have no AI, so they neither walk nor seek job sites.
 */
public class Villager extends Mob {

    private VillagerData villagerData;
    private int villagerXp;
    /** Drawn on first use from the trade set for the profession and level. */
    private @Nullable MerchantOffers offers;

    public Villager(final EntityType<? extends Villager> type, final Level level) {
        super(type, level);
        this.villagerData = new VillagerData(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
    }

    public VillagerData getVillagerData() {
        return this.villagerData;
    }

    /** A new profession or level means new offers. */
    public void setVillagerData(final VillagerData data) {
        // This also drops the offers on a level change; the game's villager drops them only when
        // the profession changes.
        if (!data.equals(this.villagerData)) {
            this.offers = null;
        }
        this.villagerData = data;
    }

    public int getVillagerXp() {
        return this.villagerXp;
    }

    public void setVillagerXp(final int xp) {
        this.villagerXp = xp;
    }

    /** Rebuilds the villager's behaviour for its profession; the stand-in's villagers have none to rebuild. */
    public void refreshBrain(final ServerLevel level) {
    }

    /** The villager's offers, drawn from its profession's trade set for its level (none when there is no such set). */
    public MerchantOffers getOffers() {
        if (this.offers == null) {
            this.offers = new MerchantOffers();
            final ResourceKey<TradeSet> set = this.villagerData.profession().value().tradeSetsByLevel().get(this.villagerData.level());
            if (set != null) {
                this.level().registryAccess().lookupOrThrow(Registries.TRADE_SET).getOptional(set)
                        .ifPresent(trades -> this.offers.addAll(trades.makeOffers(this.getRandom())));
            }
        }
        return this.offers;
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        // Offers are not saved, so a loaded villager draws new ones; the game's villager saves
        // them.
        output.store("VillagerData", VillagerData.CODEC, this.villagerData);
        output.putInt("Xp", this.villagerXp);
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        this.villagerData = input.read("VillagerData", VillagerData.CODEC).orElse(this.villagerData);
        this.villagerXp = input.getIntOr("Xp", 0);
    }
}
