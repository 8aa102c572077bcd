// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** The game's own effects that the mod gives. */
public final class MobEffects {

    /**
     * These holders are unregistered here, while Minecraft's carry registry keys.
     */
    public static final Holder<MobEffect> SLOWNESS = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0));
    public static final Holder<MobEffect> MINING_FATIGUE = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217));
    public static final Holder<MobEffect> NAUSEA = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect(MobEffectCategory.HARMFUL, 0x484D48));

    private MobEffects() {
    }
}
