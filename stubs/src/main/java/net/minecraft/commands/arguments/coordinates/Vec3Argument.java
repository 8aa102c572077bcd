// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Vec3Argument: only the members the stand-in's tp calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;

/** An exact position {@code x y z}; a whole absolute x or z means the middle of that block. */
public class Vec3Argument implements ArgumentType<Coordinates> {

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    @Override
    public Coordinates parse(final StringReader reader) throws CommandSyntaxException {
        // Unlike the game, this stub takes no ^ local coordinates here.
        return WorldCoordinates.parseDouble(reader, true);
    }

    public static Coordinates getCoordinates(final CommandContext<CommandSourceStack> context, final String name) {
        return context.getArgument(name, Coordinates.class);
    }
}
