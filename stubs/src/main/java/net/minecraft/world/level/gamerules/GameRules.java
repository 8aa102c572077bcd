// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRules: only the members the mod and the stand-in use.
package net.minecraft.world.level.gamerules;

/**
 * A world's game rule values. The stand-in has no command that changes a rule, so every rule
 * keeps the value a new world starts with.
 */
public class GameRules {

    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keep_inventory", false);
    public static final GameRule<Boolean> ENTITY_DROPS = new GameRule<>("entity_drops", true);
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mob_griefing", true);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("random_tick_speed", 3);

    public <T> T get(final GameRule<T> rule) {
        // Always the default value here, unlike the game, which returns the world's current value.
        return rule.defaultValue();
    }
}
