// Stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ModMetadata: only the members the mod calls.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** What a mod's {@code fabric.mod.json} says about it. */
public final class ModMetadata {

    private final String id;
    private final Version version;

    public ModMetadata(final String id, final Version version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return this.id;
    }

    public Version getVersion() {
        return this.version;
    }
}
