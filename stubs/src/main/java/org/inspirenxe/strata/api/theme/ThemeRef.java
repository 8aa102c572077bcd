// Stand-in for the Strata UI library's ThemeRef: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.theme;

/** A reference to a theme, which a screen takes its look from. */
public record ThemeRef(ThemeId id) {

    public static ThemeRef of(final ThemeId id) {
        return new ThemeRef(id);
    }
}
