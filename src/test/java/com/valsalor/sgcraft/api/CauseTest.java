package com.valsalor.sgcraft.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** Causes as gate events and access checks read them, made through the installed implementation. */
class CauseTest {

    @Test
    void directLinksComeFirstAndTheRootStaysLast() {
        // After withDirect(3), root and all give 3 ahead of 7, while first and last pick the two
        // Strings in the order given.
        final Cause cause = Cause.of("player", 7, "item").withDirect(3);

        assertEquals(3, cause.root());
        assertEquals(Optional.of("player"), cause.first(String.class));
        assertEquals(Optional.of("item"), cause.last(String.class));
        assertEquals(List.of(3, 7), cause.all(Integer.class));
    }
}
