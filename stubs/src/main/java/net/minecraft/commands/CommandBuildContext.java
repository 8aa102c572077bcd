// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext: only the members the stand-in calls.
package net.minecraft.commands;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/**
 * The registries command trees are built against, handed to command registration (Fabric's
 * {@code CommandRegistrationCallback}). The mod's commands don't read it.
 */
public interface CommandBuildContext extends HolderLookup.Provider {

    /** A context reading the given registries. */
    static CommandBuildContext simple(final HolderLookup.Provider registries) {
        return new CommandBuildContext() {
            @Override
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(
                    final ResourceKey<? extends Registry<? extends T>> registry) {
                return registries.lookup(registry);
            }
        };
    }
}
