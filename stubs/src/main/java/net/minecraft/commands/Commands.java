// Stand-in for Minecraft's net.minecraft.commands.Commands: only the members the mod and the stand-in call.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's command dispatcher, with the two vanilla commands the stand-in knows ({@code tp}
 * and {@code setblock}); mods add theirs through Fabric's command registration, which the server
 * fires with {@link #getDispatcher()}. {@link #performPrefixedCommand} runs a typed line and tells
 * the source what went wrong, as the game does.
 */
public class Commands {

    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    /** How much of the line before an error the context message quotes. */
    private static final int CONTEXT_AMOUNT = 10;

    private static final SimpleCommandExceptionType ERROR_SETBLOCK_FAILED = new SimpleCommandExceptionType(
        Component.translatableWithFallback("commands.setblock.failed", "Could not set the block"));

    /** Which kind of server the commands are for; handed on to command registration. */
    public enum CommandSelection {
        ALL,
        DEDICATED,
        INTEGRATED
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** A dispatcher holding the vanilla commands. */
    public Commands() {
        final Predicate<CommandSourceStack> gamemaster = source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        // tp <location> moves the source's own entity; tp <targets> <location> the picked ones.
        this.dispatcher.register(literal("tp")
            .requires(gamemaster)
            .then(argument("location", Vec3Argument.vec3())
                .executes(c -> teleport(c.getSource(), List.of(c.getSource().getEntityOrException()),
                    Vec3Argument.getCoordinates(c, "location"))))
            .then(argument("targets", EntityArgument.entities())
                .then(argument("location", Vec3Argument.vec3())
                    .executes(c -> teleport(c.getSource(), EntityArgument.getEntities(c, "targets"),
                        Vec3Argument.getCoordinates(c, "location"))))));
        // Only setblock <pos> <block>; the game also takes destroy, keep or replace after the
        // block.
        this.dispatcher.register(literal("setblock")
            .requires(gamemaster)
            .then(argument("pos", BlockPosArgument.blockPos())
                .then(argument("block", BlockStateArgument.block())
                    .executes(c -> setBlock(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "pos"),
                        BlockStateArgument.getBlock(c, "block"))))));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return this.dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(final String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(final String name, final ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Runs a line as typed in chat, with or without its leading '/'. A line that doesn't parse, or
     * a command that refuses, tells the source the reason and where in the line it went wrong; any
     * other exception is logged and reported as an unexpected error.
     */
    public void performPrefixedCommand(final CommandSourceStack source, final String command) {
        final String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            this.dispatcher.execute(line, source);
        } catch (final CommandSyntaxException e) {
            source.sendFailure(component(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                source.sendFailure(context(e.getInput(), e.getCursor()));
            }
        } catch (final Exception e) {
            LOGGER.error("Command exception: /{}", line, e);
            // The game puts the exception's text on this message as hover text; this stub only
            // logs it.
            source.sendFailure(Component.translatableWithFallback("command.failed",
                "An unexpected error occurred trying to execute that command"));
        }
    }

    /** The mod's messages are components already; Brigadier's own are plain text. */
    private static Component component(final Message message) {
        return message instanceof Component text ? text : Component.literal(message.getString());
    }

    /** The end of the line up to the error, then the rest, then the marker. */
    private static Component context(final String input, final int cursor) {
        final int at = Math.min(input.length(), cursor);
        // The game styles this context and makes it clickable; this stub sends it as plain text.
        return Component.literal((at > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, at - CONTEXT_AMOUNT), at)
                + input.substring(at))
            .append(Component.translatableWithFallback("command.context.here", "<--[HERE]"));
    }

    /** Moves each target to the location, resolved against the source; rotations are kept. */
    private static int teleport(final CommandSourceStack source, final Collection<? extends Entity> targets,
            final Coordinates location) {
        // The game refuses positions outside the world's spawnable bounds; this stub teleports to
        // any position.
        final Vec3 to = location.getPosition(source);
        for (final Entity entity : targets) {
            entity.teleportTo(source.getLevel(), to.x, to.y, to.z, Set.of(), entity.getYRot(), entity.getXRot(), true);
        }
        if (targets.size() == 1) {
            final Component name = targets.iterator().next().getDisplayName();
            source.sendSuccess(() -> Component.translatableWithFallback("commands.teleport.success.location.single",
                "Teleported %s to %s, %s, %s", name, format(to.x), format(to.y), format(to.z)), true);
        } else {
            source.sendSuccess(() -> Component.translatableWithFallback("commands.teleport.success.location.multiple",
                "Teleported %s entities to %s, %s, %s", targets.size(), format(to.x), format(to.y), format(to.z)), true);
        }
        return targets.size();
    }

    private static String format(final double value) {
        return String.format(Locale.ROOT, "%f", value);
    }

    /** Places the block with the game's hooks and neighbour updates; placing the block already there fails. */
    private static int setBlock(final CommandSourceStack source, final BlockPos pos, final BlockState state)
            throws CommandSyntaxException {
        if (!source.getLevel().setBlock(pos, state, Block.UPDATE_ALL)) {
            throw ERROR_SETBLOCK_FAILED.create();
        }
        source.sendSuccess(() -> Component.translatableWithFallback("commands.setblock.success",
            "Changed the block at %s, %s, %s", pos.getX(), pos.getY(), pos.getZ()), true);
        return 1;
    }
}
