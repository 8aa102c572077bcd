// Stand-in for Minecraft's net.minecraft.world.food.FoodData: only the members the mod calls.
package net.minecraft.world.food;

/** A player's hunger. The stand-in's players never get hungry, so they stay full. */
public class FoodData {

    /** Full: the game's top food level. */
    private int foodLevel = 20;

    public int getFoodLevel() {
        return this.foodLevel;
    }
}
