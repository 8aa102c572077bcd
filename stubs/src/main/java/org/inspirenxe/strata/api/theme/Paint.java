// Stand-in for the Strata UI library's Paint: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.theme;

/** What fills an area: here only a solid colour, packed ARGB. */
public record Paint(int color) {

    public static Paint solid(final int color) {
        return new Paint(color);
    }
}
