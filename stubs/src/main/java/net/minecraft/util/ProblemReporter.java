// Stand-in for Minecraft's net.minecraft.util.ProblemReporter: only the members the mod calls.
package net.minecraft.util;

/** Collects problems found while reading saved data; {@link #DISCARDING} ignores them. */
public interface ProblemReporter {

    ProblemReporter DISCARDING = problem -> {
    };

    /** Notes one problem. */
    void report(String problem);
}
