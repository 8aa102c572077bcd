// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: only the members the mod and the stand-in use.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.dimension.DimensionType;

/** A level as block hooks read it. */
public interface LevelReader extends BlockAndLightGetter {

    boolean isClientSide();

    RegistryAccess registryAccess();

    DimensionType dimensionType();
}
