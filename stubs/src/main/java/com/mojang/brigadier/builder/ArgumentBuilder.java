// Stand-in for Mojang's Brigadier ArgumentBuilder: a small working replacement, only the members the mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Builds one command node with its children. {@code T} is the builder's own type, so the chained
 * calls keep the concrete builder.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    /** Children are built when added, so later calls on a child builder don't reach this tree. */
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(final ArgumentBuilder<S, ?> argument) {
        this.children.add(argument.build());
        return this.getThis();
    }

    public T executes(final Command<S> command) {
        this.command = command;
        return this.getThis();
    }

    /** Hides the node, and all below it, from sources that fail the check. */
    public T requires(final Predicate<S> requirement) {
        this.requirement = requirement;
        return this.getThis();
    }

    protected Command<S> getCommand() {
        return this.command;
    }

    protected Predicate<S> getRequirement() {
        return this.requirement;
    }

    /** Hangs the children added so far under the freshly built node. */
    protected <N extends CommandNode<S>> N withChildren(final N node) {
        this.children.forEach(node::addChild);
        return node;
    }
}
