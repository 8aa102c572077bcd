// Stand-in for Mojang's Brigadier SuggestionsBuilder: a small working replacement, only the members the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Gathers completions for the text typed from {@code start} to the end of the input. */
public class SuggestionsBuilder {

    private final String input;
    private final int start;
    private final List<String> suggestions = new ArrayList<>();

    public SuggestionsBuilder(final String input, final int start) {
        this.input = input;
        this.start = start;
    }

    /** The part being completed: the input from the start on. */
    public String getRemaining() {
        return this.input.substring(this.start);
    }

    /** Adds a completion that replaces the remaining text. */
    public SuggestionsBuilder suggest(final String text) {
        // This adds even a text equal to the remaining input, which Brigadier's suggest skips.
        this.suggestions.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(this.start, List.copyOf(this.suggestions));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(this.build());
    }
}
