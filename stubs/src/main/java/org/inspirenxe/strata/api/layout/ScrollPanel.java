// Stand-in for the Strata UI library's ScrollPanel: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

/** A panel showing part of its content, scrolled down by an offset it keeps. */
public class ScrollPanel extends Panel<ScrollPanel> {

    private float scrollY;

    public float scrollY() {
        return this.scrollY;
    }

    /** Scrolls to {@code x}, {@code y}; the panels here scroll only down, so {@code x} is not kept. */
    public ScrollPanel setScroll(final float x, final float y) {
        this.scrollY = y;
        return this;
    }
}
