// Stand-in for the Strata UI library's ScreenHandle: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.screen;

/** An open screen, as its page sees it. */
public interface ScreenHandle {

    /** Runs {@code task} every {@code millis} milliseconds while the screen is open, first after one period. */
    void every(long millis, Runnable task);
}
