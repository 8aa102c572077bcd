// Stand-in for Minecraft's net.minecraft.network.chat.CommonComponents: only the members the mod calls.
package net.minecraft.network.chat;

/** Texts the game's screens share. */
public final class CommonComponents {

    public static final Component OPTION_ON = Component.translatable("options.on");
    public static final Component OPTION_OFF = Component.translatable("options.off");
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");

    private CommonComponents() {
    }
}
