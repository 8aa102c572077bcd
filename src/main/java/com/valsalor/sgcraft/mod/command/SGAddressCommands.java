/*
 * Builds the Brigadier tree for the addresses command. The two report commands, the bare command
 * and groups, compare the running plan from SGServer with a next plan, which nextPlan rebuilds
 * from the settings file and the gate data in GateStore. Every other branch goes to change. It
 * packs a kind, an optional world, a group name and a value string into an AddressChanges.Change,
 * and AddressChanges decides whether to refuse it and what to report. The argument helpers turn
 * raw input into those strings: "none" and "auto" become empty, "giza" becomes the Giza character,
 * and any other single character is upper-cased and checked against Symbol.of.
 */
package com.valsalor.sgcraft.mod.command;

import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.string;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.valsalor.sgcraft.api.address.Symbol;
import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.address.AddressChanges;
import com.valsalor.sgcraft.mod.address.AddressLayout;
import com.valsalor.sgcraft.mod.address.AddressPlan;
import com.valsalor.sgcraft.mod.address.AddressSettings;
import com.valsalor.sgcraft.mod.address.SGAddressing;
import com.valsalor.sgcraft.mod.address.WorldAddress;
import com.valsalor.sgcraft.mod.gate.GateStore;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * The {@code addresses} command tree: what each world and group is addressed by, and what changes after a restart.
 * Changes run through {@link AddressChanges}.
 */
final class SGAddressCommands {

    /**
     * Thrown by origin for input that is neither "none" nor accepted by symbol; the raw input is
     * echoed back unchanged.
     */
    private static final DynamicCommandExceptionType NOT_A_SYMBOL = new DynamicCommandExceptionType(input -> SGCommands.text(
            "addresses.not_a_symbol",
            "%s isn't a point of origin. Give one letter, digit, + or ., giza or \"@\" for @, or none", input));
    /**
     * Group counterpart of NOT_A_SYMBOL, thrown by groupSymbol, where "auto" takes the place of
     * "none".
     */
    private static final DynamicCommandExceptionType NOT_A_GROUP_SYMBOL = new DynamicCommandExceptionType(input -> SGCommands
            .text("addresses.not_a_group_symbol",
                    "%s isn't a group symbol. Give one letter, digit, + or ., giza or \"@\" for @, or auto", input));
    /** Suggests "default" and the groups in the settings file. */
    private static final SuggestionProvider<CommandSourceStack> GROUPS = (ctx, builder) -> SharedSuggestionProvider.suggest(Stream.concat(Stream.of("default"),
            SGConfig.load().addresses().groups().keySet().stream()).distinct(), builder);

    private SGAddressCommands() {
    }

    /**
     * Arguments a kind doesn't use are passed as Optional.empty() or "", so change has one
     * signature for every kind. Brigadier enforces the integer range before any executes runs. For
     * example, cell_chunks 0 is rejected by the parser and never reaches AddressChanges. The
     * boolean for secret_layout travels as the text "true" or "false".
     */
    static ArgumentBuilder<CommandSourceStack, ?> addresses() {
        // The permission check sits on the root literal, so it gates every subcommand below it,
        // including the read-only views.
        return literal("addresses").requires(SGPermissions.commandCheck("addresses"))
                .executes(ctx -> show(ctx.getSource()))
                .then(literal("cell_chunks")
                        .then(argument("chunks", integer(1, AddressLayout.MAX_CELL_CHUNKS))
                                .executes(ctx -> change(ctx, AddressChanges.Kind.CELL_CHUNKS, Optional.empty(), "", chunks(ctx)))
                                .then(argument("world", DimensionArgument.dimension())
                                        .executes(ctx -> change(ctx, AddressChanges.Kind.CELL_CHUNKS, world(ctx), "", chunks(ctx))))))
                .then(literal("point_of_origin")
                        .then(argument("symbol", string())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(new String[] { "giza", "none" }, builder))
                                .executes(ctx -> change(ctx, AddressChanges.Kind.POINT_OF_ORIGIN, Optional.empty(), "", origin(ctx)))
                                .then(argument("world", DimensionArgument.dimension())
                                        .executes(ctx -> change(ctx, AddressChanges.Kind.POINT_OF_ORIGIN, world(ctx), "", origin(ctx))))))
                .then(literal("clear")
                        .then(argument("world", DimensionArgument.dimension())
                                .executes(ctx -> change(ctx, AddressChanges.Kind.CLEAR_WORLD, world(ctx), "", ""))
                                .then(literal("cell_chunks")
                                        .executes(ctx -> change(ctx, AddressChanges.Kind.CLEAR_CELL, world(ctx), "", "")))
                                .then(literal("point_of_origin")
                                        .executes(ctx -> change(ctx, AddressChanges.Kind.CLEAR_ORIGIN, world(ctx), "", "")))))
                .then(literal("secret_layout")
                        .then(argument("on", BoolArgumentType.bool())
                                .executes(ctx -> change(ctx, AddressChanges.Kind.SECRET_LAYOUT, Optional.empty(), "",
                                        String.valueOf(BoolArgumentType.getBool(ctx, "on"))))))
                .then(literal("groups").executes(ctx -> groups(ctx.getSource())))
                .then(literal("group")
                        .then(literal("create")
                                .then(argument("name", word())
                                        .executes(ctx -> change(ctx, AddressChanges.Kind.CREATE_GROUP, Optional.empty(), name(ctx, "name"), ""))
                                        .then(argument("symbol", string())
                                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(new String[] { "auto" }, builder))
                                                .executes(ctx -> change(ctx, AddressChanges.Kind.CREATE_GROUP, Optional.empty(), name(ctx, "name"), groupSymbol(ctx))))))
                        .then(literal("remove")
                                .then(argument("name", word()).suggests(GROUPS)
                                        .executes(ctx -> change(ctx, AddressChanges.Kind.REMOVE_GROUP, Optional.empty(), name(ctx, "name"), ""))))
                        .then(literal("symbol")
                                .then(argument("name", word()).suggests(GROUPS)
                                        .then(argument("symbol", string())
                                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(new String[] { "auto", "giza" },
                                                        builder))
                                                .executes(ctx -> change(ctx, AddressChanges.Kind.GROUP_SYMBOL, Optional.empty(),
                                                        name(ctx, "name"), groupSymbol(ctx))))))
                        .then(literal("assign")
                                .then(argument("world", DimensionArgument.dimension())
                                        .then(argument("group", word()).suggests(GROUPS)
                                                .executes(ctx -> change(ctx, AddressChanges.Kind.WORLD_GROUP, world(ctx),
                                                        name(ctx, "group"), ""))))));
    }

    /**
     * Always returns a present Optional, so the branches that call it hand change a world.
     * getDimension resolves the argument to a loaded level, and only its identifier is kept.
     */
    private static Optional<Identifier> world(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return Optional.of(DimensionArgument.getDimension(ctx, "world").dimension().identifier());
    }

    /**
     * The count travels as a decimal string because Change carries every value as text. For
     * example, 4 becomes "4".
     */
    private static String chunks(CommandContext<CommandSourceStack> ctx) {
        return String.valueOf(IntegerArgumentType.getInteger(ctx, "chunks"));
    }

    /**
     * Lower-cased with Locale.ROOT, so "Milky" and "milky" name the same group regardless of the
     * server's default locale.
     */
    private static String name(CommandContext<CommandSourceStack> ctx, String argument) {
        return StringArgumentType.getString(ctx, argument).toLowerCase(Locale.ROOT);
    }

    /**
     * Prints each loaded world's current address. When the address computed from the file's layout
     * and the next plan differs, a second line follows. That line is red if the world already has
     * gates and yellow otherwise.
     */
    private static int show(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        SGAddressing addressing = SGServer.require().addressing();
        AddressSettings pending = SGConfig.load().addresses();
        AddressPlan next = nextPlan(server, pending);
        // computeIfAbsent creates an empty store when the save has none, so gateCount works on a
        // fresh world.
        GateStore store = server.getDataStorage().computeIfAbsent(GateStore.TYPE);
        for (ServerLevel level : server.getAllLevels()) {
            ResourceKey<Level> world = level.dimension();
            WorldAddress now = addressing.worldAddress(world);
            // This is built only from the pending settings and nextPlan, so it shows what a
            // restart would produce, not what is running.
            WorldAddress after = WorldAddress.of(pending.layoutOf(world), next, world);
            long gates = store.gateCount(world);
            source.sendSuccess(
                    () -> SGCommands.text("addresses.world", "%s: %s, %s gates", world.identifier().toString(), now.describe(), gates),
                    false);
            // The pending line appears only when the WorldAddress objects are unequal, so worlds
            // that are unaffected stay on one line.
            if (!after.equals(now)) {
                source.sendSuccess(() -> SGCommands.text("addresses.pending", "  After a restart: %s", after.describe()).withStyle(gates > 0L ? ChatFormatting.RED : ChatFormatting.YELLOW), false);
            }
        }
        return 1;
    }

    /**
     * Lists each group of the next plan with its world count out of Symbol.COUNT, and flags groups
     * that are new or whose symbol is changing. It then lists running groups that the next plan
     * drops, and finally sends the next plan's problems as failures. The result is 1 even when
     * problems are present.
     */
    private static int groups(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        AddressPlan now = SGServer.require().addressing().plan();
        AddressPlan next = nextPlan(server, SGConfig.load().addresses());
        for (AddressPlan.Group group : next.groups()) {
            // Groups are matched between the two plans by name alone.
            Optional<AddressPlan.Group> running = now.group(group.name());
            source.sendSuccess(
                    () -> SGCommands.text("addresses.group", "%s (%s): %s of %s worlds", group.name(),
                            String.valueOf(group.symbol().character()), next.worldsIn(group.name()).size(), Symbol.COUNT),
                    false);
            // A group with no running counterpart has nothing to compare its symbol against, so
            // the loop moves on after marking it new.
            if (running.isEmpty()) {
                source.sendSuccess(() -> SGCommands.text("addresses.group_new", "  New. It exists after a restart").withStyle(ChatFormatting.YELLOW), false);
                continue;
            }
            if (!running.get().symbol().equals(group.symbol())) {
                source.sendSuccess(() -> SGCommands.text("addresses.group_symbol_now", "  Its symbol is %s until a restart",
                        String.valueOf(running.get().symbol().character())).withStyle(ChatFormatting.YELLOW), false);
            }
        }
        // The first loop only walks the next plan, so groups that exist only in the running plan
        // need this second pass.
        for (AddressPlan.Group group : now.groups()) {
            if (next.group(group.name()).isEmpty()) {
                source.sendSuccess(() -> SGCommands.text("addresses.group_gone", "%s (%s): gone after a restart", group.name(),
                        String.valueOf(group.symbol().character())).withStyle(ChatFormatting.YELLOW), false);
            }
        }
        next.problems().forEach(problem -> source.sendFailure(problem.text()));
        return 1;
    }

    /**
     * Collects the dimension key of every loaded level and builds a plan from the pending settings
     * and what SGAddressing.recorded reads from the GateStore. Both show and groups compare
     * against this plan.
     */
    private static AddressPlan nextPlan(MinecraftServer server, AddressSettings pending) {
        List<ResourceKey<Level>> worlds = new ArrayList<>();
        server.getAllLevels().forEach(level -> worlds.add(level.dimension()));
        return AddressPlan.of(pending,
                SGAddressing.recorded(server.getDataStorage().computeIfAbsent(GateStore.TYPE)), worlds);
    }

    /**
     * "none" in any letter case becomes the empty string. Other input goes through symbol: "a"
     * becomes "A", "giza" becomes the Giza character, and anything symbol rejects throws
     * NOT_A_SYMBOL.
     */
    private static String origin(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String input = StringArgumentType.getString(ctx, "symbol");
        if (input.toLowerCase(Locale.ROOT).equals("none")) {
            return "";
        }
        return symbol(input).orElseThrow(() -> NOT_A_SYMBOL.create(input));
    }

    /**
     * Same as origin, except that the empty-string keyword is "auto" and the error is
     * NOT_A_GROUP_SYMBOL.
     */
    private static String groupSymbol(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String input = StringArgumentType.getString(ctx, "symbol");
        if (input.toLowerCase(Locale.ROOT).equals("auto")) {
            return "";
        }
        return symbol(input).orElseThrow(() -> NOT_A_GROUP_SYMBOL.create(input));
    }

    /**
     * "giza" is tested first because it has four characters and would fail the one-character check
     * below. "@" must be quoted on the command line because Brigadier's unquoted strings don't
     * allow that character.
     */
    private static Optional<String> symbol(String input) {
        if (input.toLowerCase(Locale.ROOT).equals("giza")) {
            return Optional.of(String.valueOf(Symbol.GIZA.character()));
        }
        String upper = input.toUpperCase(Locale.ROOT);
        // Upper-casing lets lower-case letters match. For example, "q" becomes "Q" if Symbol.of
        // accepts it, while "ab" is rejected for its length before any lookup.
        return upper.length() == 1 && Symbol.of(upper.charAt(0)).isPresent() ? Optional.of(upper) : Optional.empty();
    }

    /**
     * Runs one plan change through {@link AddressChanges} and reports the refusal, or the lines and warnings it produced.
     */
    private static int change(CommandContext<CommandSourceStack> ctx, AddressChanges.Kind kind, Optional<Identifier> world, String group, String value) {
        CommandSourceStack source = ctx.getSource();
        AddressChanges.Outcome outcome = AddressChanges.run(source.getServer(), new AddressChanges.Change(kind, world, group, value), true);
        // A refusal ends the command with result 0, so nothing else is printed and Brigadier
        // counts the command as failed.
        if (outcome.refusal().isPresent()) {
            source.sendFailure(outcome.refusal().get());
            return 0;
        }
        // The lines are sent with logging enabled, so other operators and the log see each applied
        // change, while the warnings below reach only the sender.
        outcome.lines().forEach(line -> source.sendSuccess(() -> line, true));
        outcome.warnings().forEach(source::sendFailure);
        // The "no gate's address changes" line is printed exactly when AddressChanges returned no
        // warnings.
        if (outcome.warnings().isEmpty()) {
            source.sendSuccess(() -> SGCommands.text("addresses.no_gates_changed", "No gate's address changes"), false);
        }
        return 1;
    }
}
