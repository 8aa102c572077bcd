// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedDataType: only the members the mod calls.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

import org.jspecify.annotations.Nullable;

/**
 * A kind of saved data: its id (which names its file), how to make an empty one, and the codec
 * it is saved with.
 */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
        @Nullable DataFixTypes dataFixType) {
}
