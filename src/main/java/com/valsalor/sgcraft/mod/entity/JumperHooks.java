package com.valsalor.sgcraft.mod.entity;

import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

/// Hooks that other code can install through [#set] to supply a jumper's controls and whether
/// the viewer is inside it. Until then there are no controls and no viewer inside.
public final class JumperHooks {

    /**
     * The default gives no controls and no viewer inside, as on a dedicated server.
     */
    private static BiFunction<PuddleJumperEntity, Entity, JumperInput> input = (__, ___) -> JumperInput.NONE;
    private static Predicate<PuddleJumperEntity> viewerInside = __ -> false;

    private JumperHooks() {
    }

    /// The controls `pilot` is giving `jumper`.
    ///
    /// @param jumper what is being flown
    /// @param pilot who is flying it
    /// @return the inputs in effect
    public static JumperInput input(final PuddleJumperEntity jumper, final Entity pilot) {
        return input.apply(jumper, pilot);
    }

    /// Whether the viewer is inside `jumper`.
    ///
    /// @param jumper the jumper in question
    /// @return whether the viewer is inside it
    public static boolean viewerInside(final PuddleJumperEntity jumper) {
        return viewerInside.test(jumper);
    }

    /// Install the hooks.
    ///
    /// @param input gives the controls a pilot is giving a jumper
    /// @param viewerInside tells whether the viewer is inside a jumper
    public static void set(
            final BiFunction<PuddleJumperEntity, Entity, JumperInput> input,
            final Predicate<PuddleJumperEntity> viewerInside)
    {
        // A later call replaces both hooks; they are static, so they apply to every jumper.
        JumperHooks.input = input;
        JumperHooks.viewerInside = viewerInside;
    }
}
