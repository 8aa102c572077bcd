// Stand-in for Minecraft's net.minecraft.network.chat.ClickEvent: only the members the mod calls.
package net.minecraft.network.chat;

import java.io.File;

/** What clicking a piece of chat text does. */
public sealed interface ClickEvent {

    /** Runs a command as the player. */
    record RunCommand(String command) implements ClickEvent {
    }

    /** Puts a command into the chat box. */
    record SuggestCommand(String command) implements ClickEvent {
    }

    /** Copies text to the clipboard. */
    record CopyToClipboard(String value) implements ClickEvent {
    }

    /** Opens a local file. */
    record OpenFile(String path) implements ClickEvent {

        public OpenFile(final File file) {
            this(file.toString());
        }
    }
}
