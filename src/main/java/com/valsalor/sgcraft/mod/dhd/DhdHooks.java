package com.valsalor.sgcraft.mod.dhd;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

public final class DhdHooks {
    private DhdHooks() {
    }

    /**
     * Goes through the hook that has been set, so the screen can be supplied from elsewhere; until
     * then nothing opens.
     */
    public static void openScreen(final BlockPos pos) {
        openScreen.accept(pos);
    }

    /** Opens the DHD screen; a no-op until one is set. */
    private static Consumer<BlockPos> openScreen = pos -> {};

    /**
     * Replaces any earlier hook; the last one set wins.
     */
    public static void setOpenScreen(final Consumer<BlockPos> openScreen) {
        DhdHooks.openScreen = openScreen;
    }
}
