// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry: only the members the mod and the stand-in use.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The HUD's layers in drawing order, starting with the game's own (which draw nothing in the
 * stand-in); mods attach layers and wrap existing ones.
 */
public final class HudElementRegistry {
    private static final List<Identifier> IDS = new ArrayList<>(VanillaHudElements.ORDER);
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    static {
        for (int i = 0; i < IDS.size(); i++) {
            ELEMENTS.add((graphics, deltaTracker) -> {
            });
        }
    }

    private HudElementRegistry() {
    }

    /** Adds {@code element} under {@code id} just after the layer {@code after}. */
    public static synchronized void attachElementAfter(final Identifier after, final Identifier id, final HudElement element) {
        final int at = indexOf(after) + 1;
        IDS.add(at, id);
        ELEMENTS.add(at, element);
    }

    /** Adds {@code element} under {@code id} after every layer there is, so it draws over them all. */
    public static synchronized void addLast(final Identifier id, final HudElement element) {
        IDS.add(id);
        ELEMENTS.add(element);
    }

    /** Replaces the layer {@code id} with what {@code replacer} makes of it. */
    public static synchronized void replaceElement(final Identifier id, final Function<HudElement, HudElement> replacer) {
        final int at = indexOf(id);
        ELEMENTS.set(at, replacer.apply(ELEMENTS.get(at)));
    }

    /** The layer now under {@code id}, or null (stand-in plumbing for lookups). */
    public static synchronized @Nullable HudElement get(final Identifier id) {
        final int at = IDS.indexOf(id);
        return at < 0 ? null : ELEMENTS.get(at);
    }

    /** Runs every layer in order, as the game's HUD does each frame (stand-in plumbing). */
    public static synchronized void extractRenderState(final GuiGraphicsExtractor graphics, final DeltaTracker deltaTracker) {
        for (final HudElement element : List.copyOf(ELEMENTS)) {
            element.extractRenderState(graphics, deltaTracker);
        }
    }

    private static int indexOf(final Identifier id) {
        final int at = IDS.indexOf(id);
        if (at < 0) {
            throw new IllegalArgumentException("No HUD element " + id);
        }
        return at;
    }
}
