// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry: only the members the mod and the stand-in use.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

/** Registers picture-in-picture renderers; the factories are kept for the GUI renderer (or a test) to run. */
public final class PictureInPictureRendererRegistry {
    private static final List<Factory> FACTORIES = new ArrayList<>();

    private PictureInPictureRendererRegistry() {
    }

    public static synchronized void register(final Factory factory) {
        FACTORIES.add(factory);
    }

    /** The registered factories, in order (stand-in plumbing for lookups). */
    public static synchronized List<Factory> factories() {
        return List.copyOf(FACTORIES);
    }

    /** Makes a renderer. */
    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }

    /** What a renderer is made with; the stand-in's GUI has nothing to pass. */
    public record Context() {
    }
}
