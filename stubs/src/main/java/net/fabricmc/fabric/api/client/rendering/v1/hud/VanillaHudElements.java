// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements: only the members the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;

import net.minecraft.resources.Identifier;

/** The ids of the game's own HUD layers. */
public final class VanillaHudElements {
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier ARMOR_BAR = Identifier.withDefaultNamespace("armor_bar");
    public static final Identifier HEALTH_BAR = Identifier.withDefaultNamespace("health_bar");
    public static final Identifier FOOD_BAR = Identifier.withDefaultNamespace("food_bar");
    public static final Identifier AIR_BAR = Identifier.withDefaultNamespace("air_bar");
    public static final Identifier INFO_BAR = Identifier.withDefaultNamespace("info_bar");
    public static final Identifier EXPERIENCE_LEVEL = Identifier.withDefaultNamespace("experience_level");
    public static final Identifier BOSS_BAR = Identifier.withDefaultNamespace("boss_bar");

    /** The layers in the order the game draws them. */
    static final List<Identifier> ORDER = List.of(HOTBAR, ARMOR_BAR, HEALTH_BAR, FOOD_BAR, AIR_BAR, INFO_BAR,
            EXPERIENCE_LEVEL, BOSS_BAR);

    private VanillaHudElements() {
    }
}
