// Stand-in for Mojang's Brigadier ArgumentType: a small working replacement, only the members the mod and the dispatcher call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Reads one argument value from a command line.
 *
 * <p>{@code parse} starts at the reader's cursor and leaves it just past the text it took (not
 * past the space that follows); the dispatcher checks what comes next. It throws when the text
 * isn't a valid value.</p>
 */
public interface ArgumentType<T> {

    T parse(StringReader reader) throws CommandSyntaxException;
}
