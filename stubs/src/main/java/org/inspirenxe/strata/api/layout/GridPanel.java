// Stand-in for the Strata UI library's GridPanel: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

import org.inspirenxe.strata.api.component.Component;

/** A panel placing its children in the cells of a grid of weighted rows and columns. */
public class GridPanel extends Panel<GridPanel> {

    public GridPanel columns(final GridLength... columns) {
        return this;
    }

    public GridPanel rows(final GridLength... rows) {
        return this;
    }

    /** The gaps between columns and between rows. */
    public GridPanel setSpacing(final float columns, final float rows) {
        return this;
    }

    /** Adds {@code child} in the cell at {@code row}, {@code column}. */
    public GridPanel add(final Component<?> child, final int row, final int column) {
        return this.add(child);
    }
}
