// Stand-in for the Strata UI library's Overlay: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.overlay;

import org.inspirenxe.strata.api.component.Component;

/** Content shown above a screen's page, as a dialog, until closed. */
public final class Overlay {

    private final Overlays overlays;
    private final Component<?> content;

    Overlay(final Overlays overlays, final Component<?> content) {
        this.overlays = overlays;
        this.content = content;
    }

    public Component<?> content() {
        return this.content;
    }

    /** Takes it off the screen; closing it again does nothing. */
    public void close() {
        this.overlays.remove(this);
    }
}
