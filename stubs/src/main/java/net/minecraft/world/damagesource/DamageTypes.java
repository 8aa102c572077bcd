// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes: only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The keys of the game's own damage types; their values come from data/minecraft/damage_type. */
public interface DamageTypes {

    ResourceKey<DamageType> EXPLOSION = DamageTypes.create("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = DamageTypes.create("player_explosion");
    ResourceKey<DamageType> FLY_INTO_WALL = DamageTypes.create("fly_into_wall");
    ResourceKey<DamageType> GENERIC_KILL = DamageTypes.create("generic_kill");

    private static ResourceKey<DamageType> create(final String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
