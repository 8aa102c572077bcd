// Stand-in for the Strata UI library's Border: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.theme;

/** A line around an area: its colour (packed ARGB) and width. */
public record Border(int color, float width) {

    public static Border of(final int color, final float width) {
        return new Border(color, width);
    }
}
