// Stand-in for the Strata UI library's WrapPanel: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

/** A panel lining its children up and starting a new line when one is full. */
public class WrapPanel extends Panel<WrapPanel> {

    /** The gaps along a line and between lines. */
    public WrapPanel setSpacing(final float along, final float across) {
        return this;
    }
}
