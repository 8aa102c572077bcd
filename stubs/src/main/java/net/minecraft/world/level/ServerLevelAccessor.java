// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor: only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** A level on the server, or a region of one being generated. */
public interface ServerLevelAccessor extends LevelAccessor {

    /** The server level this belongs to. */
    ServerLevel getLevel();
}
