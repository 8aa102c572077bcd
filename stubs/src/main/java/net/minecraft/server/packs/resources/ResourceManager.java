// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: only the members the mod uses.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;

/** The client's resources: {@code assets/<namespace>/<path>} of the mods and the game on the class path. */
public class ResourceManager {

    /** Opens the resource {@code id}; throws when no mod has it. */
    public InputStream open(final Identifier id) throws IOException {
        final String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        final InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        return in;
    }
}
