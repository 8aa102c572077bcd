// Stand-in for the Strata UI library's AnchorPanel: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

import org.inspirenxe.strata.api.theme.Border;
import org.inspirenxe.strata.api.theme.Paint;

/** A panel placing each child by its own anchor and margins; its look is accepted and not kept (nothing is drawn). */
public class AnchorPanel extends Panel<AnchorPanel> {

    /** Padding left, top, right, bottom. */
    public AnchorPanel setPadding(final float left, final float top, final float right, final float bottom) {
        return this;
    }

    /** The same padding on every side. */
    public AnchorPanel setPadding(final float padding) {
        return this;
    }

    public AnchorPanel setBackground(final Paint background) {
        return this;
    }

    public AnchorPanel setBorder(final Border border) {
        return this;
    }
}
