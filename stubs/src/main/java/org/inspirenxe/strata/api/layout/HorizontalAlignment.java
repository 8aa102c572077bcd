// Stand-in for the Strata UI library's HorizontalAlignment: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

/** How a component or its text lines up across. */
public enum HorizontalAlignment {
    LEFT, CENTER, RIGHT, STRETCH
}
