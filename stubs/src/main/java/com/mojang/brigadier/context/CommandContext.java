// Stand-in for Mojang's Brigadier CommandContext: a small working replacement, only the members the mod and argument getters call.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

/** What a running command sees: who runs it, the line typed, and the parsed arguments by name. */
public class CommandContext<S> {

    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(final S source, final String input, final Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return this.source;
    }

    public String getInput() {
        return this.input;
    }

    /**
     * The parsed value of the named argument.
     *
     * @throws IllegalArgumentException when the command has no such argument, or it has another type
     */
    public <V> V getArgument(final String name, final Class<V> clazz) {
        // The map holds the bare values, while Brigadier keeps a ParsedArgument holding the value
        // and its range.
        final Object value = this.arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // int.class and the like are asked for by their boxed class, which is what the map holds.
        @SuppressWarnings("unchecked")
        final Class<V> boxed = (Class<V>) MethodType.methodType(clazz).wrap().returnType();
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getSimpleName()
                + ", not " + clazz.getSimpleName());
        }
        return boxed.cast(value);
    }
}
