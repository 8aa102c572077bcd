// Stand-in for Fabric Loader's net.fabricmc.loader.api.ModContainer: only the members the mod calls.
package net.fabricmc.loader.api;

import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** One loaded mod: its metadata and the entrypoint class names its {@code fabric.mod.json} lists. */
public final class ModContainer {

    private final ModMetadata metadata;
    /** Class names by entrypoint key ({@code main}, {@code client}, ...), in file order. */
    private final Map<String, List<String>> entrypoints;

    ModContainer(final ModMetadata metadata, final Map<String, List<String>> entrypoints) {
        this.metadata = metadata;
        this.entrypoints = entrypoints;
    }

    public ModMetadata getMetadata() {
        return this.metadata;
    }

    List<String> entrypoints(final String key) {
        return this.entrypoints.getOrDefault(key, List.of());
    }
}
