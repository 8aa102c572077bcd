// Stand-in for Mojang's Brigadier BuiltInExceptions: a small working replacement, only what the reader, argument types and dispatcher need.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** The library's own errors, in plain English; reached through {@link CommandSyntaxException#BUILT_IN_EXCEPTIONS}. */
public class BuiltInExceptions {

    /**
     * Each getter makes a new exception type on every call, while Brigadier hands back one shared
     * instance for each error.
     */
    private static SimpleCommandExceptionType simple(final String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    /** A message with {@code %s} filled by the value. */
    private static DynamicCommandExceptionType dynamic(final String format) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(String.format(format, value)));
    }

    /** A message with two {@code %s} filled by the found value, then the bound. */
    private static Dynamic2CommandExceptionType bound(final String format) {
        return new Dynamic2CommandExceptionType((found, limit) -> new LiteralMessage(String.format(format, limit, found)));
    }

    /** Takes the found value, then the minimum. */
    public Dynamic2CommandExceptionType integerTooLow() {
        return bound("Integer must not be less than %s, found %s");
    }

    /** Takes the found value, then the maximum. */
    public Dynamic2CommandExceptionType integerTooHigh() {
        return bound("Integer must not be more than %s, found %s");
    }

    public Dynamic2CommandExceptionType longTooLow() {
        return bound("Long must not be less than %s, found %s");
    }

    public Dynamic2CommandExceptionType doubleTooLow() {
        return bound("Double must not be less than %s, found %s");
    }

    public SimpleCommandExceptionType readerExpectedStartOfQuote() {
        return simple("Expected quote to start a string");
    }

    public SimpleCommandExceptionType readerExpectedEndOfQuote() {
        return simple("Unclosed quoted string");
    }

    public DynamicCommandExceptionType readerInvalidEscape() {
        return dynamic("Invalid escape sequence '%s' in quoted string");
    }

    public DynamicCommandExceptionType readerInvalidBool() {
        return dynamic("Invalid bool, expected true or false but found '%s'");
    }

    public SimpleCommandExceptionType readerExpectedBool() {
        return simple("Expected bool");
    }

    public DynamicCommandExceptionType readerInvalidInt() {
        return dynamic("Invalid integer '%s'");
    }

    public SimpleCommandExceptionType readerExpectedInt() {
        return simple("Expected integer");
    }

    public DynamicCommandExceptionType readerInvalidLong() {
        return dynamic("Invalid long '%s'");
    }

    public SimpleCommandExceptionType readerExpectedLong() {
        return simple("Expected long");
    }

    public DynamicCommandExceptionType readerInvalidDouble() {
        return dynamic("Invalid double '%s'");
    }

    public SimpleCommandExceptionType readerExpectedDouble() {
        return simple("Expected double");
    }

    public DynamicCommandExceptionType readerExpectedSymbol() {
        return dynamic("Expected '%s'");
    }

    /**
     * Brigadier's own message for this error is "Unknown command".
     */
    public SimpleCommandExceptionType dispatcherUnknownCommand() {
        return simple("Unknown or incomplete command, see below for error");
    }

    public SimpleCommandExceptionType dispatcherUnknownArgument() {
        return simple("Incorrect argument for command");
    }

    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() {
        return simple("Expected whitespace to end one argument, but found trailing data");
    }
}
