// Stand-in for the Strata UI library's ThemeId: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.theme;

/** A theme by namespace and path. */
public record ThemeId(String namespace, String path) {

    public static ThemeId of(final String namespace, final String path) {
        return new ThemeId(namespace, path);
    }
}
