// Stand-in for Minecraft's net.minecraft.tags.TagKey: only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The name of a tag in one registry; its members come from {@code data/<ns>/tags/<registry path>/<path>.json}. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {

    /**
     * A new key on each call here. The game interns keys, so equal keys are the same object.
     */
    public static <T> TagKey<T> create(final ResourceKey<? extends Registry<T>> registry, final Identifier location) {
        return new TagKey<>(registry, location);
    }

    @Override
    public String toString() {
        return "TagKey[" + this.registry.identifier() + " / " + this.location + "]";
    }
}
