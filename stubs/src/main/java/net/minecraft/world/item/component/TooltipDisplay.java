// Stand-in for Minecraft's net.minecraft.world.item.component.TooltipDisplay: only the members the mod calls.
package net.minecraft.world.item.component;

/** Which tooltip lines an item hides; nothing is hidden here. */
public record TooltipDisplay(boolean hideTooltip) {

    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
