// Stand-in for Fabric Loader's net.fabricmc.loader.api.Version: only the members the mod calls.
package net.fabricmc.loader.api;

/** A mod's version, as its {@code fabric.mod.json} gives it. */
public final class Version {

    private final String text;

    public Version(final String text) {
        this.text = text;
    }

    /** The version as written, for showing to people. */
    public String getFriendlyString() {
        return this.text;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
