// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: only the members the mod calls.
package net.minecraft.world.effect;

/** A kind of status effect. What each effect does to its bearer is not modelled; it is only carried. */
public class MobEffect {

    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(final MobEffectCategory category, final int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return this.category;
    }

    public int getColor() {
        return this.color;
    }
}
