// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent: only the members the mod calls.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A sound by id; a fixed range caps how far it is heard, else its volume decides. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {

    public static SoundEvent createVariableRangeEvent(final Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(final Identifier location, final float range) {
        return new SoundEvent(location, Optional.of(range));
    }
}
