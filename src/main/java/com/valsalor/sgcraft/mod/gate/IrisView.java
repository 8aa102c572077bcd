/*
 * Writes an iris's registry type, its state by enum name and the time that state began into an NBT
 * tag, and reads them back, yielding nothing when the type or state is missing or unrecognised.
 */
package com.valsalor.sgcraft.mod.gate;

import com.valsalor.sgcraft.api.SGCraftRegistries;
import com.valsalor.sgcraft.api.gate.IrisState;
import com.valsalor.sgcraft.api.gate.IrisType;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;

/**
 * A saved view of a gate's iris: its type, its state, and when that state was entered.
 */
public record IrisView(
        ResourceKey<IrisType> type,
        IrisState state,
        long since
) {

    public CompoundTag save() {
        final var tag = new CompoundTag();
        tag.store("type", ResourceKey.codec(SGCraftRegistries.IRIS_TYPE), this.type);
        // Saved by enum name, so renaming an IrisState constant leaves older saves unreadable.
        tag.putString("state", this.state.name());
        tag.putLong("since", this.since);
        return tag;
    }

    public static Optional<IrisView> load(final CompoundTag tag) {
        final var type = tag.read("type", ResourceKey.codec(SGCraftRegistries.IRIS_TYPE));
        final var state = tag.getString("state").flatMap(name -> {
            // valueOf throws on a name with no matching constant; catching it turns that into an
            // empty view rather than a failed read.
            try {
                return Optional.of(IrisState.valueOf(name));
            } catch (IllegalArgumentException exception) {
                return Optional.empty();
            }
        });
        if (type.isEmpty() || state.isEmpty()) {
            return Optional.empty();
        }
        // Only type and state are required; a missing since reads as 0.
        return Optional.of(new IrisView(type.get(), state.get(), tag.getLongOr("since", 0L)));
    }

}
