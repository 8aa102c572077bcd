// Stand-in for the Strata UI library's StackPanel: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

/** A panel stacking its children one after another in a row or column. */
public class StackPanel extends Panel<StackPanel> {

    public StackPanel setSpacing(final float spacing) {
        return this;
    }
}
