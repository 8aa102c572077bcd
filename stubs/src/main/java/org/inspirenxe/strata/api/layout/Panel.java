// Stand-in for the Strata UI library's Panel: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.layout;

import java.util.ArrayList;
import java.util.List;

import org.inspirenxe.strata.api.component.Component;

/** A component holding other components, in the order added. */
public abstract class Panel<P extends Panel<P>> extends Component<P> {

    private final List<Component<?>> children = new ArrayList<>();

    public P add(final Component<?> child) {
        this.children.add(child);
        child.setParent(this);
        return self();
    }

    /** Lets {@code child} go, as when a window in it closes. */
    public P remove(final Component<?> child) {
        if (this.children.remove(child)) {
            child.setParent(null);
        }
        return self();
    }

    public P clear() {
        this.children.forEach(child -> child.setParent(null));
        this.children.clear();
        return self();
    }

    /** The children, in the order added. */
    public List<Component<?>> children() {
        return List.copyOf(this.children);
    }
}
