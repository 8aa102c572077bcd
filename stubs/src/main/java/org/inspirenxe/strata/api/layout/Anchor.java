// Stand-in for the Strata UI library's Anchor: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

/** Where a component sits in its parent panel. */
public enum Anchor {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT, MIDDLE_LEFT, CENTER, MIDDLE_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, FILL
}
