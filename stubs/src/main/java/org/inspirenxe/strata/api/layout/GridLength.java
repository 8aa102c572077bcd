// Stand-in for the Strata UI library's GridLength: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

/** The size of a grid row or column: a share of the room left, by weight. */
public record GridLength(float weight) {

    public static GridLength weighted(final float weight) {
        return new GridLength(weight);
    }
}
