// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: only the members the mod and the stand-in call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Entities or players named in a command: a player's name, {@code @s} (the source's own entity),
 * {@code @p} (the nearest player), {@code @a} (every player) or {@code @e} (every entity).
 * Selector arguments in brackets are not read.
 */
public class EntityArgument implements ArgumentType<EntitySelector> {

    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(
        Component.translatableWithFallback("argument.player.toomany",
            "Only one player is allowed, but the provided selector allows more than one"));
    private static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = new SimpleCommandExceptionType(
        Component.translatableWithFallback("argument.player.entities",
            "Only players may be affected by this command, but the provided selector includes entities"));
    private static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType(
        Component.translatableWithFallback("argument.entity.notfound.entity", "No entity was found"));
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(
        Component.translatableWithFallback("argument.entity.notfound.player", "No player was found"));
    private static final SimpleCommandExceptionType ERROR_INVALID_NAME = new SimpleCommandExceptionType(
        Component.translatableWithFallback("argument.entity.invalid", "Invalid name or UUID"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR = new DynamicCommandExceptionType(
        type -> Component.translatableWithFallback("argument.entity.selector.unknown", "Unknown selector type '%s'", type));

    /** Only {@link #player()} takes a single one, and only players. */
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(final boolean single, final boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true, true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false, true);
    }

    /** The picked entities; picking none fails the command. */
    public static Collection<? extends Entity> getEntities(final CommandContext<CommandSourceStack> context, final String name)
            throws CommandSyntaxException {
        final List<? extends Entity> entities = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (entities.isEmpty()) {
            throw NO_ENTITIES_FOUND.create();
        }
        return entities;
    }

    public static ServerPlayer getPlayer(final CommandContext<CommandSourceStack> context, final String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    /** The picked players; picking none fails the command. */
    public static Collection<ServerPlayer> getPlayers(final CommandContext<CommandSourceStack> context, final String name)
            throws CommandSyntaxException {
        final List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players;
    }

    @Override
    public EntitySelector parse(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final EntitySelector selector = reader.canRead() && reader.peek() == '@' ? selector(reader) : byName(reader);
        // The checks point at the start of the argument, as the game's do.
        if (this.single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        if (this.playersOnly && selector.includesEntities() && !selector.isSelfSelector()) {
            reader.setCursor(start);
            throw ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
        }
        return selector;
    }

    /** {@code @s}, {@code @p}, {@code @a} or {@code @e}. */
    private static EntitySelector selector(final StringReader reader) throws CommandSyntaxException {
        reader.skip();
        // An unknown type is reported just after the '@', where its letter is.
        final int start = reader.getCursor();
        final char type = reader.canRead() ? reader.read() : ' ';
        return switch (type) {
            case 's' -> new EntitySelector(1, true, true,
                source -> source.getEntity() == null ? List.of() : List.of(source.getEntity()));
            case 'p' -> new EntitySelector(1, false, false, EntityArgument::nearestPlayer);
            case 'a' -> new EntitySelector(Integer.MAX_VALUE, false, false,
                source -> source.getServer().getPlayerList().getPlayers());
            case 'e' -> new EntitySelector(Integer.MAX_VALUE, true, false, EntityArgument::allEntities);
            // Unlike the game, which also accepts @r for a random player, this stub has no case
            // for it, so @r and every letter other than s, p, a and e fail here as an unknown
            // selector type.
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "@" + (type == ' ' ? "" : type));
            }
        };
    }

    /** A player's name: everything up to the next space. */
    private static EntitySelector byName(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        final String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) {
            throw ERROR_INVALID_NAME.createWithContext(reader);
        }
        // In this stub the argument is matched only against the names of online players. The
        // game's name argument also accepts an entity's UUID, but here a UUID is looked up as a
        // player name.
        return new EntitySelector(1, false, false, source -> {
            final ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(name);
            return player == null ? List.of() : List.of(player);
        });
    }

    /** The living player in the source's world closest to the source's position. */
    private static List<? extends Entity> nearestPlayer(final CommandSourceStack source) {
        return source.getLevel().players().stream()
            .filter(Entity::isAlive)
            .min(Comparator.comparingDouble(player -> player.distanceToSqr(source.getPosition())))
            .map(List::of)
            .orElse(List.of());
    }

    /** Every living entity in every world. */
    private static List<? extends Entity> allEntities(final CommandSourceStack source) {
        final List<Entity> entities = new ArrayList<>();
        for (final ServerLevel level : source.getServer().getAllLevels()) {
            for (final Entity entity : level.getAllEntities()) {
                if (entity.isAlive()) {
                    entities.add(entity);
                }
            }
        }
        return entities;
    }
}
