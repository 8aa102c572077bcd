// Stand-in for Mojang's Brigadier Suggestions: a small working replacement, only the members the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions built for one argument; each replaces the input from {@code start} to its end. */
public class Suggestions {

    private final int start;
    private final List<String> list;

    public Suggestions(final int start, final List<String> list) {
        this.start = start;
        this.list = list;
    }

    public int getStart() {
        return this.start;
    }

    /** The completion texts, in the order suggested. */
    public List<String> getList() {
        return this.list;
    }
}
