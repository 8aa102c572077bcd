// Stand-in for the Strata UI library's Orientation: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

/** The direction a panel lays out its children. */
public enum Orientation {
    HORIZONTAL
}
