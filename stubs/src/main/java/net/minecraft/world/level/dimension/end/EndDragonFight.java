// Stand-in for Minecraft's net.minecraft.world.level.dimension.end.EndDragonFight: the type ServerLevel#getDragonFight returns.
package net.minecraft.world.level.dimension.end;

/**
 * The fight with the ender dragon in the End. The stand-in's End has no dragon, so no level ever
 * holds one.
 */
public class EndDragonFight {
}
