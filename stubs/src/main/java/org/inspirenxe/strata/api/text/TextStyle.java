// Stand-in for the Strata UI library's TextStyle: a small working replacement, only the members the mod calls.
package org.inspirenxe.strata.api.text;

/** How a run of text looks: its font and its colour, packed ARGB. Immutable. */
public record TextStyle(FontId font, int color) {

    /** The default font in opaque white. */
    public static final TextStyle DEFAULT = new TextStyle(FontId.of("minecraft", "default"), 0xFFFFFFFF);

    public TextStyle withFont(final FontId font) {
        return new TextStyle(font, this.color);
    }

    public TextStyle withColor(final int color) {
        return new TextStyle(this.font, color);
    }
}
