// Stand-in for the Strata UI library's Tooltip: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.component;

import java.util.List;

import org.inspirenxe.strata.api.text.Text;

/** The lines shown when the mouse rests on a component. */
public record Tooltip(List<Text> lines) {

    public static Tooltip lines(final List<Text> lines) {
        return new Tooltip(List.copyOf(lines));
    }
}
