// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** Makes the damage sources of the game's own damage types, looked up when first needed. */
public class DamageSources {

    private final RegistryAccess registries;

    public DamageSources(final RegistryAccess registries) {
        this.registries = registries;
    }

    private Holder<DamageType> type(final ResourceKey<DamageType> key) {
        return this.registries.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key);
    }

    /** A blast set off by {@code source}, caused by {@code cause}; a player's blast has its own type. */
    public DamageSource explosion(final @Nullable Entity source, final @Nullable Entity cause) {
        return new DamageSource(this.type(cause instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION), source, cause);
    }

    public DamageSource flyIntoWall() {
        // A new source comes from each call. Minecraft builds these sources once and returns the
        // same one.
        return new DamageSource(this.type(DamageTypes.FLY_INTO_WALL));
    }

    public DamageSource genericKill() {
        return new DamageSource(this.type(DamageTypes.GENERIC_KILL));
    }
}
