// Stand-in for Mojang's Brigadier CommandNode: a small working replacement, only the members the mod and the dispatcher call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** One step of a command: its children, the check on who may use it, and what it runs when the line ends here. */
public abstract class CommandNode<S> {

    /** Literal and argument children are kept apart, so a literal can't clash with an argument of the same name. */
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    /** Not final: registering a second tree with the same name may bring the command. */
    private Command<S> command;

    protected CommandNode(final Command<S> command, final Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Reads this node's text at the cursor, adding any value to {@code arguments} under the node's name. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return this.command;
    }

    public boolean canUse(final S source) {
        return this.requirement.test(source);
    }

    /**
     * Adds a child; a child with the name of an existing one is merged into it, taking over its
     * command if it has one and adding its own children.
     */
    public void addChild(final CommandNode<S> node) {
        // Brigadier looks children up in one map by name, so there a literal and an argument of
        // the same name merge.
        final CommandNode<S> existing = node instanceof LiteralCommandNode<S> literal
            ? this.literals.putIfAbsent(literal.getName(), literal)
            : this.arguments.putIfAbsent(node.getName(), (ArgumentCommandNode<S, ?>) node);
        if (existing != null) {
            if (node.command != null) {
                existing.command = node.command;
            }
            node.literals.values().forEach(existing::addChild);
            node.arguments.values().forEach(existing::addChild);
        }
    }

    /**
     * The children worth trying at the cursor: the literal spelled by the next word, if any,
     * first, then every argument child in the order added.
     */
    public List<CommandNode<S>> getRelevantNodes(final StringReader reader) {
        final String rest = reader.getRemaining();
        final int space = rest.indexOf(' ');
        final List<CommandNode<S>> out = new ArrayList<>();
        final LiteralCommandNode<S> literal = this.literals.get(space < 0 ? rest : rest.substring(0, space));
        if (literal != null) {
            out.add(literal);
        }
        // When a literal matched, Brigadier returns only that literal, while arguments are offered
        // here as well.
        out.addAll(this.arguments.values());
        return out;
    }
}
