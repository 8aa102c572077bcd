// Stand-in for the Strata UI library's Screen: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.screen;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.text.Text;

/** A page of Strata content: built once when first shown, then told it is open. */
public interface Screen {

    Text title();

    /** Builds the page's content with {@code factory}. */
    Component<?> build(ComponentFactory factory);

    /** The page has been built and is on screen; {@code handle} runs work while it stays open. */
    default void opened(final ScreenHandle handle) {
    }
}
