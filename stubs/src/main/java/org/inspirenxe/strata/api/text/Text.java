// Stand-in for the Strata UI library's Text: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.text;

import java.util.ArrayList;
import java.util.List;

/** Styled text: runs of characters, each with its own style. Immutable; each change gives new text. */
public final class Text {

    private static final Text EMPTY = new Text(List.of());

    private final List<Run> runs;

    private Text(final List<Run> runs) {
        this.runs = runs;
    }

    public static Text empty() {
        return EMPTY;
    }

    /** One run in the default style. */
    public static Text of(final String text) {
        return new Text(List.of(new Run(text, TextStyle.DEFAULT)));
    }

    public Text append(final String text) {
        return this.append(text, TextStyle.DEFAULT);
    }

    public Text append(final String text, final TextStyle style) {
        return this.append(new Text(List.of(new Run(text, style))));
    }

    public Text append(final Text text) {
        final List<Run> runs = new ArrayList<>(this.runs);
        runs.addAll(text.runs);
        return new Text(List.copyOf(runs));
    }

    /** The same text with every run in {@code color} (packed ARGB). */
    public Text color(final int color) {
        return new Text(this.runs.stream().map(run -> new Run(run.text(), run.style().withColor(color))).toList());
    }

    /** The characters without their styles. */
    public String plain() {
        final StringBuilder plain = new StringBuilder();
        for (final Run run : this.runs) {
            plain.append(run.text());
        }
        return plain.toString();
    }

    @Override
    public String toString() {
        return this.plain();
    }

    private record Run(String text, TextStyle style) {
    }
}
