// Stand-in for the Strata UI library's MenuPanel: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.minecraft;

import org.inspirenxe.strata.api.component.Component;

/** The place in a container screen's Strata content where the menu's item slots show. */
public class MenuPanel extends Component<MenuPanel> {
}
