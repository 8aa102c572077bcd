// Stand-in for Minecraft's net.minecraft.client.input.CharacterEvent: only the members the mod calls.
package net.minecraft.client.input;

/** A character typed, as a Unicode code point. */
public record CharacterEvent(int codepoint, int modifiers) implements InputWithModifiers {

    public String codepointAsString() {
        return Character.toString(this.codepoint);
    }
}
