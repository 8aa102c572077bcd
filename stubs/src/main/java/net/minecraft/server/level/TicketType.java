// Stand-in for Minecraft's net.minecraft.server.level.TicketType: only the members the mod calls.
package net.minecraft.server.level;

/**
 * A kind of chunk ticket: how many ticks a ticket lasts unless renewed (0 for until removed) and
 * the game's flags saying what the ticket keeps going.
 */
public record TicketType(long timeout, int flags) {

    /** Kept by a portal's far side for a while after something passed. */
    public static final TicketType PORTAL = new TicketType(300L, 15);
}
