// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: only the members the mod calls.
package net.fabricmc.api;

/** A mod's {@code main} entrypoint, run once at start before the world loads. */
@FunctionalInterface
public interface ModInitializer {

    void onInitialize();
}
