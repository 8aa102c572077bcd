// Stand-in for Mojang's Brigadier ArgumentCommandNode: a small working replacement, only the members the mod and the dispatcher call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.function.Predicate;

/** A named value of a command, read by its argument type. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {

    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(final String name, final ArgumentType<T> type, final Command<S> command,
                               final Predicate<S> requirement, final SuggestionProvider<S> customSuggestions) {
        super(command, requirement);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /** The suggestions given with {@code suggests}, or null when the node has none. */
    public SuggestionProvider<S> getCustomSuggestions() {
        return this.customSuggestions;
    }

    @Override
    public void parse(final StringReader reader, final Map<String, Object> arguments) throws CommandSyntaxException {
        // Only the bare value is stored, while Brigadier records a ParsedArgument with the start
        // and end cursor.
        arguments.put(this.name, this.type.parse(reader));
    }
}
