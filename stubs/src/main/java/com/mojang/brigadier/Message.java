// Stand-in for Mojang's Brigadier Message: a small working replacement, only the members the mod calls.
package com.mojang.brigadier;

/** Text an exception carries; the game's components implement it. */
public interface Message {

    /** The message as plain text. */
    String getString();
}
