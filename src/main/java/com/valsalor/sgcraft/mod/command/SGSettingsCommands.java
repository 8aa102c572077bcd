/*
 * Builds two command subtrees over server-wide configuration taken from SGServer.require(). The
 * settings subtree has four boolean switches, each a literal that shows all values or takes a bool
 * and writes it through SGStargates, plus a screen literal that opens a settings screen for the
 * calling player. The gate_defaults subtree lists, resets or sets per-property default values held
 * as JSON. It checks the key and the parsed value against SGStargates, then saves the whole
 * updated map. After each change, reportSaved warns when the setter says the change could not be
 * written to the settings file.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.gate.SGStargates;
import com.valsalor.sgcraft.mod.settings.SettingsActions;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The settings command: one switch per server-wide setting that applies to every gate alike, plus the gate_defaults
 * command for per-property default values.
 */
final class SGSettingsCommands {

    /**
     * Each name serves as the command literal, the label shown by line(), and a case label in
     * set(), which needs them to be compile-time constants.
     */
    private static final String KAWOOSH_BREAKS_UNBREAKABLE = "kawoosh_breaks_unbreakable";
    private static final String OWNERS_BREAK_GATES = "owners_break_gates";
    private static final String GENERATED_GATES_BREAKABLE = "generated_gates_breakable";
    private static final String WORMHOLES_JUMP = "wormholes_jump";

    private static final SimpleCommandExceptionType UNKNOWN_KEY = new SimpleCommandExceptionType(
            SGCommands.text("gate_defaults.unknown", "There is no gate property by that name"));
    private static final SimpleCommandExceptionType BAD_VALUE = new SimpleCommandExceptionType(
            SGCommands.text("gate_defaults.bad_value", "That isn't a valid value for it, written as JSON"));

    private SGSettingsCommands() {
    }

    /**
     * The bare command and each bare switch literal both show all four values, not just the one
     * named.
     */
    static ArgumentBuilder<CommandSourceStack, ?> settings() {
        return Commands.literal("settings")
                .requires(SGPermissions.commandCheck("settings"))
                .executes(context -> show(context.getSource()))
                .then(setting(KAWOOSH_BREAKS_UNBREAKABLE))
                .then(setting(OWNERS_BREAK_GATES))
                .then(setting(GENERATED_GATES_BREAKABLE))
                .then(setting(WORMHOLES_JUMP))
                .then(Commands.literal("screen")
                        .executes(context -> {
                            // getPlayerOrException fails the command when it is run by a source
                            // that is not a player, such as the console.
                            SettingsActions.open(context.getSource().getPlayerOrException());
                            return 1;
                        }));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> setting(String name) {
        return Commands.literal(name)
                .executes(context -> show(context.getSource()))
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(context -> set(context.getSource(), name, BoolArgumentType.getBool(context, "value"))));
    }

    private static int show(CommandSourceStack source) {
        SGConfig config = SGServer.require().config();

        source.sendSuccess(() -> SGCommands.text("settings.header", "The server's settings for every gate:"), false);
        source.sendSuccess(() -> line(KAWOOSH_BREAKS_UNBREAKABLE, config.kawooshBreaksUnbreakable()), false);
        source.sendSuccess(() -> line(OWNERS_BREAK_GATES, config.ownersBreakGates()), false);
        source.sendSuccess(() -> line(GENERATED_GATES_BREAKABLE, config.generatedGatesBreakable()), false);
        source.sendSuccess(() -> line(WORMHOLES_JUMP, config.wormholesJump()), false);
        return 1;
    }

    private static int set(CommandSourceStack source, String name, boolean value) {
        SGStargates stargates = SGServer.require().stargates();
        SGConfig config = SGServer.require().config();
        // The two breaking flags share one setter that takes both, so the flag not being changed
        // is read from config and passed through; setting owners_break_gates to false calls
        // setBreaking(false, config.generatedGatesBreakable()). Only the four names registered
        // above reach this switch, so default handles kawoosh_breaks_unbreakable.
        boolean saved = switch (name) {
            case OWNERS_BREAK_GATES -> stargates.setBreaking(value, config.generatedGatesBreakable());
            case GENERATED_GATES_BREAKABLE -> stargates.setBreaking(config.ownersBreakGates(), value);
            case WORMHOLES_JUMP -> stargates.setWormholesJump(value);
            default -> stargates.setKawooshBreaksUnbreakable(value);
        };

        // The reply echoes the requested value rather than reading config back.
        source.sendSuccess(() -> line(name, value), true);
        reportSaved(source, saved);
        return 1;
    }

    /**
     * The property argument accepts any identifier, and suggestions only list known keys, so
     * setDefault checks membership itself; greedyString takes the rest of the input, so JSON
     * containing spaces arrives whole.
     */
    static ArgumentBuilder<CommandSourceStack, ?> gateDefaults() {
        return Commands.literal("gate_defaults")
                .requires(SGPermissions.commandCheck("gate_defaults"))
                .executes(context -> listDefaults(context.getSource()))
                .then(Commands.argument("property", IdentifierArgument.id())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                SGServer.require().stargates().gateDefaultKeys(), builder))
                        .then(Commands.literal("reset")
                                .executes(context -> setDefault(context, Optional.empty())))
                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                .executes(context -> setDefault(context, Optional.of(StringArgumentType.getString(context, "value"))))));
    }

    private static int listDefaults(CommandSourceStack source) {
        // Copying into a TreeMap lists entries sorted by identifier and leaves the config's own
        // map untouched.
        Map<Identifier, JsonElement> defaults = new TreeMap<>(SGServer.require().config().gateDefaults());
        if (defaults.isEmpty()) {
            source.sendSuccess(() -> SGCommands.text("gate_defaults.none",
                    "Gates without their own values have each property's default"), false);
            // The command result is 0 when nothing is set and otherwise the number of entries
            // listed.
            return 0;
        }

        source.sendSuccess(() -> SGCommands.text("gate_defaults.header", "Values gates have when they have none of their own:"), false);
        defaults.forEach((id, json) -> source.sendSuccess(() -> line(id.toString(), json), false));
        return defaults.size();
    }

    private static int setDefault(CommandContext<CommandSourceStack> context, Optional<String> text) throws CommandSyntaxException {
        SGStargates stargates = SGServer.require().stargates();
        Identifier id = IdentifierArgument.getId(context, "property");
        if (!stargates.gateDefaultKeys().contains(id)) {
            throw UNKNOWN_KEY.create();
        }

        // A mutable copy is edited and the whole map is handed to setGateDefaults, so the config
        // map is never changed in place.
        Map<Identifier, JsonElement> defaults = new HashMap<>(SGServer.require().config().gateDefaults());
        if (text.isEmpty()) {
            // Resetting a property that has no default returns 0 with "Nothing changed" and saves
            // nothing.
            if (defaults.remove(id) == null) {
                context.getSource().sendFailure(SGCommands.text("result.no_change", "Nothing changed"));
                return 0;
            }
        } else {
            JsonElement json;
            try {
                // Gson throws a RuntimeException subclass on malformed JSON, which is turned into
                // BAD_VALUE rather than left as an internal error.
                json = JsonParser.parseString(text.get());
            } catch (RuntimeException e) {
                throw BAD_VALUE.create();
            }
            // Well-formed JSON must also pass the per-property check before it is stored.
            if (!stargates.isGateDefault(id, json)) {
                throw BAD_VALUE.create();
            }
            defaults.put(id, json);
        }

        boolean saved = stargates.setGateDefaults(defaults);
        // In the set case the message reads the value back from the local map, which holds the
        // JSON just parsed.
        context.getSource().sendSuccess(() -> text.isEmpty()
                ? SGCommands.text("gate_defaults.reset", "Gates without their own %s have its default again", id.toString())
                : SGCommands.text("gate_defaults.set", "Gates without their own %s now have %s", id.toString(), defaults.get(id).toString()), true);
        reportSaved(context.getSource(), saved);
        return 1;
    }

    private static Component line(String name, Object value) {
        // Renders as two spaces, the name in aqua, then " = " and the value's toString, so JSON
        // values appear as JSON text.
        return Component.literal("  ").append(Component.literal(name).withStyle(ChatFormatting.AQUA)).append(" = " + value);
    }

    private static void reportSaved(CommandSourceStack source, boolean saved) {
        // Only a failed write is reported, because the success message has already been sent.
        if (!saved) {
            source.sendFailure(SGCommands.text("settings.not_saved",
                    "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
    }
}
