// Stand-in for Mojang's Brigadier CommandDispatcher: a small working replacement, only the members the mod and the game call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the registered command trees and runs typed lines against them.
 *
 * <p>A line is read node by node, a single space between them. At each step the literal named by
 * the next word is tried before the argument nodes, in the order they were added, and a node whose
 * {@code requires} refuses the source is passed over. A branch that fails further on gives way to
 * the next alternative, so the first branch that reads the whole line and ends on an
 * {@code executes} wins; when none does, the error that got furthest into the line is thrown.</p>
 */
public class CommandDispatcher<S> {

    /** The nameless root; only its children, the registered commands, are ever read. */
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    /** Adds a command tree; a tree with a name already known is merged into the old one. */
    public LiteralCommandNode<S> register(final LiteralArgumentBuilder<S> command) {
        final LiteralCommandNode<S> node = command.build();
        this.root.addChild(node);
        return node;
    }

    /**
     * Parses {@code input} (without the leading slash) for {@code source} and runs the command it
     * names.
     *
     * @return the command's result
     * @throws CommandSyntaxException when the line matches no command, stops short of one, or an
     *                                argument doesn't parse; also whatever the command itself throws
     */
    public int execute(final String input, final S source) throws CommandSyntaxException {
        final Parsed<S> parsed = this.parseChildren(this.root, new StringReader(input), new LinkedHashMap<>(), source);
        return parsed.command().run(new CommandContext<>(source, input, parsed.arguments()));
    }

    /** A line read to its end: the command reached and the arguments met on the way. */
    private record Parsed<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** Reads the rest of the line through one of {@code node}'s children, trying each in turn. */
    private Parsed<S> parseChildren(final CommandNode<S> node, final StringReader reader, final Map<String, Object> arguments,
                                    final S source) throws CommandSyntaxException {
        final int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (final CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            // Each branch gets its own copy, so arguments of a failed branch don't leak into the next.
            final Map<String, Object> branch = new LinkedHashMap<>(arguments);
            try {
                return this.parseFrom(child, reader, branch, source);
            } catch (final CommandSyntaxException e) {
                // Keeps the error that got furthest; Brigadier rethrows a child's error only when
                // it was the sole failure, else reports an unknown argument.
                if (best == null || e.getCursor() > best.getCursor()) {
                    best = e;
                }
            }
        }
        reader.setCursor(start);
        if (best != null) {
            throw best;
        }
        // Nothing fits here: an unknown first word is an unknown command, a later one a bad argument.
        throw (node == this.root
            ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
            : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()).createWithContext(reader);
    }

    /** Reads {@code node} at the cursor, then either ends on its command or goes on to its children. */
    private Parsed<S> parseFrom(final CommandNode<S> node, final StringReader reader, final Map<String, Object> arguments,
                                final S source) throws CommandSyntaxException {
        node.parse(reader, arguments);
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
            }
            return new Parsed<>(node.getCommand(), arguments);
        }
        if (reader.peek() != ' ') {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
        }
        // A trailing space with nothing after it is refused rather than read as an empty argument.
        if (!reader.canRead(2)) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        }
        reader.skip();
        return this.parseChildren(node, reader, arguments, source);
    }
}
