// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent: only the members the mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

/** Something that happened in the world that vibration listeners could pick up, heard within a radius. */
public record GameEvent(int notificationRadius) {

    /** The game's default hearing radius. */
    private static final int DEFAULT_RADIUS = 16;

    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent(DEFAULT_RADIUS));
}
