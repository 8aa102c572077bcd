// Stand-in for Minecraft's net.minecraft.world.InteractionResult: only the members the mod calls.
package net.minecraft.world;

/** How a use of an item, block or entity went: done, refused, or passed on to the next handler. */
public sealed interface InteractionResult {

    Success SUCCESS = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    /** From a block used with an item: try the block again as if the hand were empty. */
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    /** Whether the use is over, so nothing else handles it. */
    default boolean consumesAction() {
        return false;
    }

    /** The use did something. */
    record Success() implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    /** The use was refused and stops here. */
    record Fail() implements InteractionResult {
    }

    /** Nothing happened; the next handler may try. */
    record Pass() implements InteractionResult {
    }

    /** See {@link #TRY_WITH_EMPTY_HAND}. */
    record TryEmptyHandInteraction() implements InteractionResult {
    }
}
