// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** An effect on an entity: which, for how many more ticks, and how strong. */
public class MobEffectInstance {

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;

    public MobEffectInstance(final Holder<MobEffect> effect, final int duration, final int amplifier, final boolean ambient,
                             final boolean visible)
    {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public Holder<MobEffect> getEffect() {
        return this.effect;
    }

    /** Takes on a stronger, or equally strong but longer, copy of the same effect; true when it changed. */
    public boolean update(final MobEffectInstance other) {
        boolean changed = false;
        if (other.amplifier > this.amplifier) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            changed = true;
        } else if (other.amplifier == this.amplifier && other.duration > this.duration) {
            this.duration = other.duration;
            changed = true;
        }
        if (changed) {
            this.ambient = other.ambient;
            this.visible = other.visible;
        }
        return changed;
    }

    /** One tick passes; false once the effect has run out. */
    public boolean tickDown() {
        // Duration -1 runs out at once here, while Minecraft treats it as infinite.
        return --this.duration > 0;
    }
}
