// Stand-in for the Strata UI library's FontId: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.text;

/** A font by namespace and path, as the resource pack names it. */
public record FontId(String namespace, String path) {

    public static FontId of(final String namespace, final String path) {
        return new FontId(namespace, path);
    }
}
