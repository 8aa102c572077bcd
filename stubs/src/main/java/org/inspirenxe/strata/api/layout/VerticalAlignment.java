// Stand-in for the Strata UI library's VerticalAlignment: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

/** How a component lines up down its space. */
public enum VerticalAlignment {
    TOP, MIDDLE, BOTTOM, STRETCH
}
