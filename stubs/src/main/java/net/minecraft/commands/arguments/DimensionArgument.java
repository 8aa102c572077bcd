// Stand-in for Minecraft's net.minecraft.commands.arguments.DimensionArgument: only the members the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;

/** A world by its id, such as {@code minecraft:the_nether}; checked against the server's worlds when read. */
public class DimensionArgument implements ArgumentType<Identifier> {

    private static final DynamicCommandExceptionType ERROR_INVALID_VALUE = new DynamicCommandExceptionType(
        id -> Component.translatableWithFallback("argument.dimension.invalid", "Unknown dimension '%s'", id));

    public static DimensionArgument dimension() {
        return new DimensionArgument();
    }

    /**
     * Offers no completions; the game suggests the server's dimension ids.
     */
    @Override
    public Identifier parse(final StringReader reader) throws CommandSyntaxException {
        return IdentifierArgument.read(reader);
    }

    /** The named world, or a failure when the server has none by that id. */
    public static ServerLevel getDimension(final CommandContext<CommandSourceStack> context, final String name)
            throws CommandSyntaxException {
        final Identifier id = context.getArgument(name, Identifier.class);
        final ServerLevel level = context.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (level == null) {
            throw ERROR_INVALID_VALUE.create(id);
        }
        return level;
    }
}
