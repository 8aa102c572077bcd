// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler: only the members the mod uses.
package net.minecraft.client;

/** The keyboard's side of the client; the stand-in has no system clipboard, so it keeps its own. */
public class KeyboardHandler {

    private String clipboard = "";

    public String getClipboard() {
        return this.clipboard;
    }

    public void setClipboard(final String text) {
        this.clipboard = text;
    }
}
