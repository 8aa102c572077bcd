// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector: only the members the stand-in calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A parsed entity argument: a player's name or one of {@code @s @p @a @e}. It is resolved against
 * the source when the command runs, so {@code @s} and {@code @p} depend on who runs it and where.
 */
public class EntitySelector {

    private final int maxResults;
    private final boolean includesEntities;
    private final boolean self;
    private final Function<CommandSourceStack, List<? extends Entity>> finder;

    public EntitySelector(final int maxResults, final boolean includesEntities, final boolean self,
            final Function<CommandSourceStack, List<? extends Entity>> finder) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.self = self;
        this.finder = finder;
    }

    /** How many entities the selector can pick at most. */
    public int getMaxResults() {
        return this.maxResults;
    }

    /** Whether it can pick entities that aren't players. */
    public boolean includesEntities() {
        return this.includesEntities;
    }

    /** Whether it is {@code @s}, which player-only arguments accept though it names any entity. */
    public boolean isSelfSelector() {
        return this.self;
    }

    /** Everything picked, possibly nothing. */
    public List<? extends Entity> findEntities(final CommandSourceStack source) {
        // Unlike the game, this stub never checks whether the source may use selectors.
        return this.finder.apply(source);
    }

    /** The players among what is picked, possibly none. */
    public List<ServerPlayer> findPlayers(final CommandSourceStack source) {
        final List<ServerPlayer> players = new ArrayList<>();
        for (final Entity entity : this.findEntities(source)) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public ServerPlayer findSinglePlayer(final CommandSourceStack source) throws CommandSyntaxException {
        final List<ServerPlayer> players = this.findPlayers(source);
        if (players.size() != 1) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return players.getFirst();
    }
}
