/*
 * Builds the /sg worldgen command branch over StructureGates. The bare command lists each
 * structure with its gate chance and template. The always subcommand switches a flag that forces
 * every listed structure to get a gate, and it is held only in memory. The tokra subcommand either
 * lists the worlds that have an explicit Tok'ra setting or sets one world's value. A set updates
 * StructureGates first and then tries to save the map through SGConfig, so the change takes effect
 * even when saving fails.
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.SGConfig;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.worldgen.StructureGates;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.LinkedHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** {@code /sg worldgen}: the structures that may have Stargate gates. */
final class SGWorldgenCommands {

    private SGWorldgenCommands() {}

    static ArgumentBuilder<CommandSourceStack, ?> worldgen() {
        return Commands.literal("worldgen")
            .requires(SGPermissions.commandCheck("worldgen"))
            .executes(context -> {
                // Each entry maps a structure id to a gate record with a chance and a template.
                final var gates = StructureGates.structures();
                if (gates.isEmpty()) {
                    context.getSource().sendSuccess(
                        () -> SGCommands.text("worldgen.none", "No structures are set to have gates"), false);
                    return 0;
                }
                // While always is on, every entry shows 100 whatever its chance. The doubled %%
                // prints a literal percent sign, so a chance of 25 reads "25% from <template>".
                gates.forEach((structure, gate) -> context.getSource().sendSuccess(() -> Component.literal("  ")
                    .append(Component.literal(structure.toString()).withStyle(ChatFormatting.AQUA))
                    .append(" ")
                    .append(SGCommands.text("worldgen.entry", "%s%% from %s",
                        StructureGates.always() ? 100 : gate.chance(), gate.template().toString())), false));
                // The result is the number of structures listed.
                return gates.size();
            })
            .then(Commands.literal("always")
                .then(Commands.argument("always", BoolArgumentType.bool())
                    .executes(context -> always(context.getSource(), BoolArgumentType.getBool(context, "always")))))
            .then(Commands.literal("tokra")
                .executes(context -> tokra(context.getSource()))
                .then(Commands.argument("world", DimensionArgument.dimension())
                    .then(Commands.argument("tokra", BoolArgumentType.bool())
                        .executes(context -> tokra(context.getSource(),
                            DimensionArgument.getDimension(context, "world").dimension(),
                            BoolArgumentType.getBool(context, "tokra"))))));
    }

    /**
     * Lists only the worlds with an explicit entry, and the header says unlisted worlds keep
     * Tok'ra. The header is sent even when the map is empty, in which case the result is 0.
     */
    private static int tokra(CommandSourceStack source) {
        final var worlds = StructureGates.tokraWorlds();
        source.sendSuccess(() -> SGCommands.text("worldgen.tokra.header",
            "Tok'ra stand at generated gates in every world but those set off:"), false);
        worlds.forEach((world, tokra) -> source.sendSuccess(() -> Component.literal("  ")
            .append(Component.literal(world.toString()).withStyle(ChatFormatting.AQUA))
            .append(" ")
            .append(tokra
                ? SGCommands.text("worldgen.tokra.on", "on")
                : SGCommands.text("worldgen.tokra.off", "off").withStyle(ChatFormatting.GRAY)), false));
        return worlds.size();
    }

    private static int tokra(CommandSourceStack source, ResourceKey<Level> world,
                             boolean tokra) {
        // The current map is copied so it can be changed and handed back whole. A LinkedHashMap
        // keeps the order of the entries. Putting a world that is already present replaces its
        // value, and a new world is added at the end.
        final var worlds = new LinkedHashMap<>(StructureGates.tokraWorlds());
        worlds.put(world.identifier(), tokra);
        // The new map is applied before the save is attempted, so it works in this session even if
        // writing the file fails.
        StructureGates.tokraWorlds(worlds);
        final Component said = tokra
            ? SGCommands.text("worldgen.tokra.set_on", "Tok'ra stand at the gates generated in %s from now on", world.identifier().toString())
            : SGCommands.text("worldgen.tokra.set_off", "No Tok'ra stand at the gates generated in %s from now on", world.identifier().toString());
        source.sendSuccess(() -> said, true);
        // A failed save is reported separately after the success message, telling the user the
        // change won't survive a restart.
        if (!SGConfig.saveTokraWorlds(worlds)) {
            source.sendFailure(SGCommands.text("settings.not_saved",
                "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return 1;
    }

    /**
     * Only the in-memory flag is changed, and nothing is saved to the settings file.
     */
    private static int always(CommandSourceStack source, boolean always) {
        StructureGates.always(always);
        final Component said = always
            ? SGCommands.text("worldgen.always", "Every structure set to have a gate gets one until the server stops")
            : SGCommands.text("worldgen.by_chance", "Structures get gates by their chance again");
        source.sendSuccess(() -> said, true);
        return 1;
    }
}
