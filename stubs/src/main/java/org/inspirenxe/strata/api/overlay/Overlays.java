// Stand-in for the Strata UI library's Overlays: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.overlay;

import java.util.ArrayList;
import java.util.List;

import org.inspirenxe.strata.api.component.Component;

/** The overlays open over one screen, the last opened on top. */
public final class Overlays {

    private final List<Overlay> open = new ArrayList<>();

    /** Opens {@code content} as a dialog over everything open so far. */
    public Overlay dialog(final Component<?> content) {
        final Overlay overlay = new Overlay(this, content);
        this.open.add(overlay);
        return overlay;
    }

    /** The open overlays, bottom first. */
    public List<Overlay> open() {
        return List.copyOf(this.open);
    }

    void remove(final Overlay overlay) {
        this.open.remove(overlay);
    }
}
