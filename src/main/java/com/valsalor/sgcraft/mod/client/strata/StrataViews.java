/*
 * Routes client state payloads and menu openings to Strata pages. Each payload method gives
 * StrataHost.show a page class, the state's open flag, a constructor and an update. If a page of
 * that class is already in the host, it is updated in place. Otherwise a new page opens only when
 * the flag is set. City shield state has no open path and only reaches a menu view that is already
 * open. The menu factories wrap a new view in a StrataMenuScreen sized by that view's WIDTH and
 * HEIGHT. The screen's constructor attaches the view and builds the content through it.
 */
package com.valsalor.sgcraft.mod.client.strata;

import com.valsalor.sgcraft.mod.client.strata.generator.StrataGeneratorScreen;
import com.valsalor.sgcraft.mod.client.strata.obelisk.StrataObeliskScreen;
import com.valsalor.sgcraft.mod.client.strata.rings.StrataRingPlatformScreen;
import com.valsalor.sgcraft.mod.client.strata.shield.StrataCityShieldScreen;
import com.valsalor.sgcraft.mod.client.strata.shield.StrataShieldConsoleScreen;
import com.valsalor.sgcraft.mod.client.strata.tool.StrataConfiguratorScreen;
import com.valsalor.sgcraft.mod.client.strata.tool.StrataExplorerScreen;
import com.valsalor.sgcraft.mod.client.strata.tool.StrataGdoScreen;
import com.valsalor.sgcraft.mod.client.strata.tool.StrataPddScreen;
import com.valsalor.sgcraft.mod.client.strata.zpm.StrataZpmScreen;
import com.valsalor.sgcraft.mod.generator.NaquadahGeneratorMenu;
import com.valsalor.sgcraft.mod.obelisk.ObeliskPayloads;
import com.valsalor.sgcraft.mod.rings.RingPlatformMenu;
import com.valsalor.sgcraft.mod.shield.CityShieldMenu;
import com.valsalor.sgcraft.mod.shield.ShieldPayloads;
import com.valsalor.sgcraft.mod.tool.ExplorerPayloads;
import com.valsalor.sgcraft.mod.tool.ToolPayloads;
import com.valsalor.sgcraft.mod.zpm.ZpmMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class StrataViews {

	/**
	 * Not instantiable; the class holds only static entry points.
	 */
	private StrataViews() {
	}

	/**
	 * Example: a state with open() false while no PDD page is shown changes nothing. A state with
	 * open() true while a PDD page is up updates that page instead of rebuilding it.
	 */
	public static void pdd(final ToolPayloads.PddState state) {
		StrataHost.show(StrataPddScreen.class, state.open(), () -> new StrataPddScreen(state), screen -> screen.update(state));
	}

	public static void explorer(final ExplorerPayloads.State state) {
		StrataHost.show(StrataExplorerScreen.class, state.open(), () -> new StrataExplorerScreen(state), screen -> screen.update(state));
	}

	public static void gdo(final ToolPayloads.GdoState state) {
		StrataHost.show(StrataGdoScreen.class, state.open(), () -> new StrataGdoScreen(state), screen -> screen.update(state));
	}

	public static void configurator(final ToolPayloads.ConfiguratorState state) {
		// The same state object goes to the new page's constructor and to the update, so an
		// opening state also supplies the page's first contents.
		StrataHost.show(StrataConfiguratorScreen.class, state.open(), () -> new StrataConfiguratorScreen(state), screen -> screen.update(state));
	}

	public static void shieldConsole(final ShieldPayloads.ConsoleState state) {
		StrataHost.show(StrataShieldConsoleScreen.class, state.open(), () -> new StrataShieldConsoleScreen(state), screen -> screen.update(state));
	}

	public static void obelisk(final ObeliskPayloads.State state) {
		StrataHost.show(StrataObeliskScreen.class, state.open(), () -> new StrataObeliskScreen(state), screen -> screen.update(state));
	}

	/** Updates the open city shield page in place, if there is one. */
	public static void cityShieldState(final ShieldPayloads.CityState state) {
		// If the player has left the menu or another screen is shown, current yields empty and the
		// state is dropped.
		StrataMenuScreen.current(StrataCityShieldScreen.class).ifPresent(view -> view.update(state));
	}

	/** The city shield menu screen. */
	public static AbstractContainerScreen<CityShieldMenu> cityShield(final CityShieldMenu menu, final Inventory inventory, final Component title) {
		// WIDTH and HEIGHT are the container screen's width and height in GUI pixels, passed as
		// they stand to the container screen.
		return new StrataMenuScreen<>(menu, inventory, title, StrataCityShieldScreen.WIDTH, StrataCityShieldScreen.HEIGHT, new StrataCityShieldScreen());
	}

	/** The naquadah generator menu screen. */
	public static AbstractContainerScreen<NaquadahGeneratorMenu> generator(final NaquadahGeneratorMenu menu, final Inventory inventory, final Component title) {
		// Each call makes a new view because the screen's constructor attaches the view and the
		// screen ticks it, so every screen gets a view of its own.
		return new StrataMenuScreen<>(menu, inventory, title, StrataGeneratorScreen.WIDTH, StrataGeneratorScreen.HEIGHT, new StrataGeneratorScreen());
	}

	/** The ring platform menu screen. */
	public static AbstractContainerScreen<RingPlatformMenu> ringPlatform(final RingPlatformMenu menu, final Inventory inventory, final Component title) {
		return new StrataMenuScreen<>(menu, inventory, title, StrataRingPlatformScreen.WIDTH, StrataRingPlatformScreen.HEIGHT, new StrataRingPlatformScreen());
	}

	/** The ZPM menu screen. */
	public static AbstractContainerScreen<ZpmMenu> zpm(final ZpmMenu menu, final Inventory inventory, final Component title) {
		return new StrataMenuScreen<>(menu, inventory, title, StrataZpmScreen.WIDTH, StrataZpmScreen.HEIGHT, new StrataZpmScreen());
	}

}
