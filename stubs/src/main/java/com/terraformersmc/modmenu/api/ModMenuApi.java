// Stand-in for Mod Menu's com.terraformersmc.modmenu.api.ModMenuApi: only the members the mod calls.
package com.terraformersmc.modmenu.api;

/** The "modmenu" entrypoint: what Mod Menu offers for a mod, here its settings screen. */
public interface ModMenuApi {

    /** Builds the mod's settings screen over the screen Mod Menu was showing. */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
