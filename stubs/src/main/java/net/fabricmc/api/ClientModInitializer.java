// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: only the members the mod calls.
package net.fabricmc.api;

/** A mod's {@code client} entrypoint, run once at start after the {@code main} ones, on the client only. */
@FunctionalInterface
public interface ClientModInitializer {

    void onInitializeClient();
}
