// Stand-in for Minecraft's net.minecraft.commands.arguments.IdentifierArgument: only the members the mod and the stand-in call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** An id such as {@code minecraft:stone}, or {@code stone} for the default namespace. */
public class IdentifierArgument implements ArgumentType<Identifier> {

    private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(
        Component.translatableWithFallback("argument.id.invalid", "Invalid ID"));

    public static IdentifierArgument id() {
        return new IdentifierArgument();
    }

    public static Identifier getId(final CommandContext<CommandSourceStack> context, final String name) {
        return context.getArgument(name, Identifier.class);
    }

    @Override
    public Identifier parse(final StringReader reader) throws CommandSyntaxException {
        return read(reader);
    }

    /** Reads an id at the cursor; the other id-based arguments use it too. */
    public static Identifier read(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        while (reader.canRead() && isAllowed(reader.peek())) {
            reader.skip();
        }
        final Identifier id = Identifier.tryParse(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw ERROR_INVALID.createWithContext(reader);
        }
        return id;
    }

    /** The characters an id may hold: lower-case letters, digits and {@code _ - . / :}. */
    private static boolean isAllowed(final char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '/' || c == ':';
    }
}
