// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider: only the members the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.Identifier;

/** What command completions can ask of a source, and the helpers that offer the candidates matching what is typed. */
public interface SharedSuggestionProvider {

    Collection<String> getOnlinePlayerNames();

    /** Offers each candidate that starts with the typed text, ignoring case. */
    static CompletableFuture<Suggestions> suggest(final Stream<String> candidates, final SuggestionsBuilder builder) {
        final String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // The game also matches the text after each '_' in a candidate; this stub matches from the
        // start only.
        candidates.filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(final Iterable<String> candidates, final SuggestionsBuilder builder) {
        return suggest(StreamSupport.stream(candidates.spliterator(), false), builder);
    }

    static CompletableFuture<Suggestions> suggest(final String[] candidates, final SuggestionsBuilder builder) {
        return suggest(Arrays.stream(candidates), builder);
    }

    /**
     * Offers each id whose full form or, when no namespace is typed, whose path starts with the
     * typed text, so "stone" finds "minecraft:stone".
     */
    static CompletableFuture<Suggestions> suggestResource(final Iterable<Identifier> ids, final SuggestionsBuilder builder) {
        final String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        final boolean namespaced = typed.indexOf(':') >= 0;
        for (final Identifier id : ids) {
            if (id.toString().startsWith(typed) || !namespaced && id.getPath().startsWith(typed)) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }
}
