/*
 * Builds the shields command tree. The bare command lists six server-wide values. Each setting
 * literal takes a bounded argument and passes a UnaryOperator to set(), which applies it to
 * ShieldSettings.current(), stores the result through SGStargates.setShields and displays the
 * values again. The city branch resolves a position to a CityShieldBlockEntity through
 * generator(). It then shows, raises, lowers or resizes that generator, and each successful path
 * ends with its state report from city().
 */
package com.valsalor.sgcraft.mod.command;

import com.valsalor.sgcraft.mod.SGServer;
import com.valsalor.sgcraft.mod.access.SGPermissions;
import com.valsalor.sgcraft.mod.shield.CityShieldBlockEntity;
import com.valsalor.sgcraft.mod.shield.ShieldSettings;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The shields command: the numbers every shield obeys, and raising, lowering and sizing city shields by hand.
 */
final class SGShieldCommands {

    /**
     * Thrown when the position holds anything other than a city shield generator, including no
     * block entity at all.
     */
    private static final SimpleCommandExceptionType NO_GENERATOR = new SimpleCommandExceptionType(
            SGCommands.text("shields.city.none", "There is no city shield generator there"));

    private SGShieldCommands() {
    }

    /**
     * Argument bounds are enforced by the parser before set() runs: energies at least 0,
     * console_range 1 to 256, city_max_radius between the ShieldSettings radius constants,
     * city_power_reach 1 to 16. Each operator reads its argument from the context when set()
     * applies it within the same execution.
     */
    static ArgumentBuilder<CommandSourceStack, ?> shields() {
        return Commands.literal("shields")
                .requires(SGPermissions.commandCheck("shields"))
                .executes(context -> show(context.getSource()))
                .then(Commands.literal("gate_energy_per_tick")
                        .then(Commands.argument("energy", DoubleArgumentType.doubleArg(0))
                                .executes(context -> set(context.getSource(),
                                        settings -> settings.withGateEnergyPerTick(DoubleArgumentType.getDouble(context, "energy"))))))
                .then(Commands.literal("console_range")
                        .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 256))
                                .executes(context -> set(context.getSource(),
                                        settings -> settings.withConsoleRange(IntegerArgumentType.getInteger(context, "blocks"))))))
                .then(Commands.literal("city_energy_per_million_blocks")
                        .then(Commands.argument("energy", DoubleArgumentType.doubleArg(0))
                                .executes(context -> set(context.getSource(),
                                        settings -> settings.withCityEnergyPerMillionBlocks(DoubleArgumentType.getDouble(context, "energy"))))))
                .then(Commands.literal("city_max_radius")
                        .then(Commands.argument("blocks", IntegerArgumentType.integer(ShieldSettings.CITY_MIN_RADIUS, ShieldSettings.CITY_LIMIT))
                                .executes(context -> set(context.getSource(),
                                        settings -> settings.withCityMaxRadius(IntegerArgumentType.getInteger(context, "blocks"))))))
                .then(Commands.literal("city_power_reach")
                        .then(Commands.argument("blocks", IntegerArgumentType.integer(1, 16))
                                .executes(context -> set(context.getSource(),
                                        settings -> settings.withCityPowerReach(IntegerArgumentType.getInteger(context, "blocks"))))))
                .then(Commands.literal("city_keeps_chunks_loaded")
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(context -> set(context.getSource(),
                                        settings -> settings.withCityKeepsChunksLoaded(BoolArgumentType.getBool(context, "value"))))))
                .then(Commands.literal("city")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(context -> city(context.getSource(), generator(context)))
                                .then(Commands.literal("raise")
                                        .executes(context -> {
                                            // A false result from raise() means the generator
                                            // lacked energy for its current size; the command then
                                            // returns 0 without showing state.
                                            CityShieldBlockEntity shield = generator(context);
                                            if (!shield.raise()) {
                                                context.getSource().sendFailure(SGCommands.text("shields.city.no_power",
                                                        "There isn't enough energy around the generator to raise a shield that size"));
                                                return 0;
                                            }
                                            return city(context.getSource(), shield);
                                        }))
                                .then(Commands.literal("lower")
                                        .executes(context -> {
                                            CityShieldBlockEntity shield = generator(context);
                                            // Lowering has no failure path here, so it always
                                            // reports the state and returns 1.
                                            shield.lower();
                                            return city(context.getSource(), shield);
                                        }))
                                .then(Commands.literal("size")
                                        .then(Commands.argument("width", IntegerArgumentType.integer(1))
                                                .then(Commands.argument("above", IntegerArgumentType.integer(1))
                                                        .then(Commands.argument("below", IntegerArgumentType.integer(1))
                                                                .executes(context -> {
                                                                    // Width, above and below are only held to at least 1
                                                                    // by the parser; city_max_radius is not consulted in
                                                                    // this command.
                                                                    CityShieldBlockEntity shield = generator(context);
                                                                    shield.resize(IntegerArgumentType.getInteger(context, "width"),
                                                                            IntegerArgumentType.getInteger(context, "above"),
                                                                            IntegerArgumentType.getInteger(context, "below"));
                                                                    return city(context.getSource(), shield);
                                                                })))))));
    }

    private static CityShieldBlockEntity generator(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // getLoadedBlockPos fails the command for an unloaded position; the instanceof pattern
        // both checks the type and binds the generator.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(context, "pos");
        if (context.getSource().getLevel().getBlockEntity(pos) instanceof CityShieldBlockEntity shield) {
            return shield;
        }
        throw NO_GENERATOR.create();
    }

    private static int city(CommandSourceStack source, CityShieldBlockEntity shield) {
        // Energy per tick is formatted to three decimals with Locale.ROOT, so 1.5 shows as "1.500"
        // with a point whatever the server's locale.
        source.sendSuccess(() -> SGCommands.text("shields.city.state",
                "The city shield at %s is %s, reaching %s all around, %s up and %s down; it takes %s energy a tick, and can draw on %s",
                shield.getBlockPos().toShortString(),
                shield.active() ? SGCommands.text("shields.city.raised", "raised") : SGCommands.text("shields.city.lowered", "lowered"),
                shield.width(), shield.above(), shield.below(),
                String.format(Locale.ROOT, "%.3f", shield.energyPerTick()), shield.available()), false);
        return 1;
    }

    private static int show(CommandSourceStack source) {
        // One snapshot feeds every line, so all six values come from the same settings object.
        ShieldSettings settings = ShieldSettings.current();
        source.sendSuccess(() -> SGCommands.text("shields.header", "The server's shield settings:"), false);
        source.sendSuccess(() -> line("gate_energy_per_tick", settings.gateEnergyPerTick()), false);
        source.sendSuccess(() -> line("console_range", settings.consoleRange()), false);
        source.sendSuccess(() -> line("city_energy_per_million_blocks", settings.cityEnergyPerMillionBlocks()), false);
        source.sendSuccess(() -> line("city_max_radius", settings.cityMaxRadius()), false);
        source.sendSuccess(() -> line("city_power_reach", settings.cityPowerReach()), false);
        source.sendSuccess(() -> line("city_keeps_chunks_loaded", settings.cityKeepsChunksLoaded()), false);
        return 1;
    }

    private static int set(CommandSourceStack source, UnaryOperator<ShieldSettings> change) {
        // The change is applied to the current settings and the new object is stored; show() then
        // reads ShieldSettings.current() again. The command returns 1 even when the write fails
        // and only the warning is added.
        boolean saved = SGServer.require().stargates().setShields(change.apply(ShieldSettings.current()));
        show(source);
        if (!saved) {
            source.sendFailure(SGCommands.text("settings.not_saved",
                    "The settings file couldn't be written, so the change lasts only until the server stops"));
        }
        return 1;
    }

    private static Component line(String name, Object value) {
        // Renders as two spaces, the name in aqua, then " = " and the value's toString.
        return Component.literal("  ").append(Component.literal(name).withStyle(ChatFormatting.AQUA)).append(" = " + value);
    }
}
