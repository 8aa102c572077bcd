// Stand-in for the Strata UI library's StrataScreen: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.inspirenxe.strata.api.ComponentFactory;
import org.inspirenxe.strata.api.component.Component;
import org.inspirenxe.strata.api.overlay.Overlays;
import org.inspirenxe.strata.api.screen.Screen;
import org.inspirenxe.strata.api.theme.ThemeRef;
import org.jspecify.annotations.Nullable;

/**
 * A Minecraft screen whose whole content is one Strata page. The page is built when the screen
 * first opens and is then told it is open; its timed work runs on the screen's ticks. The stand-in
 * draws nothing, so the theme is not read.
 */
public class StrataScreen extends net.minecraft.client.gui.screens.Screen {

    private final Screen page;
    private final ComponentFactory factory = new ComponentFactory(task -> Minecraft.getInstance().execute(task));
    private final List<Repeat> repeats = new ArrayList<>();
    private @Nullable Component<?> content;

    public StrataScreen(final net.minecraft.network.chat.Component title, final Screen page, final ThemeRef theme) {
        super(title);
        this.page = page;
    }

    /** The page's built content, or null before the screen first opened. */
    public @Nullable Component<?> content() {
        return this.content;
    }

    /** The dialogs the page has open over it. */
    public Overlays overlays() {
        return this.factory.overlays();
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize; the page is built and told it is open only the first time.
        if (this.content == null) {
            this.content = this.page.build(this.factory);
            this.page.opened((millis, task) -> this.repeats.add(new Repeat(millis, task)));
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Only the open screen ticks, so the page's timed work stops while it is closed.
        final long now = System.currentTimeMillis();
        for (final Repeat repeat : List.copyOf(this.repeats)) {
            repeat.runIfDue(now);
        }
    }

    /** Work the page runs every {@code millis} milliseconds, first one period after it was asked for. */
    private static final class Repeat {

        private final long millis;
        private final Runnable task;
        private long next;

        Repeat(final long millis, final Runnable task) {
            this.millis = millis;
            this.task = task;
            this.next = System.currentTimeMillis() + millis;
        }

        void runIfDue(final long now) {
            if (now >= this.next) {
                this.next = now + this.millis;
                this.task.run();
            }
        }
    }
}
