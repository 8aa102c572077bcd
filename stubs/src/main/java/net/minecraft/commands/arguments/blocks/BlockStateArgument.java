// Stand-in for Minecraft's net.minecraft.commands.arguments.blocks.BlockStateArgument: only the members the stand-in's setblock calls.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block by its registry id, read as its default state. The game also reads {@code [property=value]}
 * and block entity data, and wraps the state in a {@code BlockInput}; the stand-in's setblock needs
 * only the state.
 */
public class BlockStateArgument implements ArgumentType<BlockState> {

    private static final DynamicCommandExceptionType ERROR_UNKNOWN_BLOCK = new DynamicCommandExceptionType(
        id -> Component.translatableWithFallback("argument.block.id.invalid", "Unknown block type '%s'", id));

    public static BlockStateArgument block() {
        return new BlockStateArgument();
    }

    public static BlockState getBlock(final CommandContext<CommandSourceStack> context, final String name) {
        return context.getArgument(name, BlockState.class);
    }

    /**
     * No completions are offered; the game suggests block ids and properties.
     */
    @Override
    public BlockState parse(final StringReader reader) throws CommandSyntaxException {
        final int start = reader.getCursor();
        final Identifier id = IdentifierArgument.read(reader);
        final Block block = BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        if (block == null) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_BLOCK.createWithContext(reader, id.toString());
        }
        return block.defaultBlockState();
    }
}
