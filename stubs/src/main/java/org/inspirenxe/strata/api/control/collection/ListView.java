// Stand-in for the Strata UI library's ListView: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.control.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.control.attribute.item.Activatable;
import org.inspirenxe.strata.api.control.attribute.item.Selection;
import org.inspirenxe.strata.api.event.control.ControlEvent;

/** A list of items, one row each built by the row function, with at most one item selected. */
public class ListView<T> extends Component<ListView<T>> implements Selection, Activatable {

    private final Function<T, Component<?>> row;
    private List<T> items = List.of();
    private List<Component<?>> rows = List.of();
    private int selected = -1;

    public ListView(final Function<T, Component<?>> row) {
        this.row = row;
    }

    /** Replaces the items; the selection is dropped and the rows are built again. */
    public ListView<T> setItems(final List<T> items) {
        this.items = new ArrayList<>(items);
        final boolean changed = this.selected != -1;
        this.selected = -1;
        this.refresh();
        if (changed) {
            this.fire(SELECTED, new ControlEvent(this));
        }
        return this;
    }

    /** Builds every row again from its item, as rows show what was true when they were built. */
    public ListView<T> refresh() {
        this.rows = this.items.stream().<Component<?>>map(this.row).toList();
        return this;
    }

    /** The rows as last built. */
    public List<Component<?>> rows() {
        return this.rows;
    }

    public Optional<T> selected() {
        return this.selected < 0 ? Optional.empty() : Optional.of(this.items.get(this.selected));
    }

    /** Selects the first row showing {@code item}, or none if no row does. */
    public ListView<T> selectItem(final T item) {
        return this.select(this.items.indexOf(item));
    }

    /** Selects the row at {@code index}; -1 selects none. {@link #SELECTED} fires on a change. */
    public ListView<T> select(final int index) {
        if (this.selected != index) {
            this.selected = index;
            this.fire(SELECTED, new ControlEvent(this));
        }
        return this;
    }

    /** The player's double click on the row at {@code index}: selects it, then fires {@link #ACTIVATED}. */
    public void activate(final int index) {
        if (this.usable()) {
            this.select(index);
            this.fire(ACTIVATED, new ControlEvent(this));
        }
    }

    public ListView<T> setRowHeight(final float height) {
        return this;
    }

    /** Whether rows get the theme's alternating fills; accepted and not kept (nothing is drawn). */
    public ListView<T> setRowBackgrounds(final boolean backgrounds) {
        return this;
    }

    public ListView<T> setRowSpacing(final float spacing) {
        return this;
    }
}
