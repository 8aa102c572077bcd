// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: only the members the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The screen of an open menu: an image of {@code imageWidth} by {@code imageHeight} centred on the
 * screen at {@code leftPos, topPos}, the menu's slots placed on it, and labels drawn relative to its
 * corner.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {

    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;

    public AbstractContainerScreen(final T menu, final Inventory inventory, final Component title, final int imageWidth, final int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // Above the player's three rows and hotbar, which end 7 pixels from the image's bottom.
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return this.menu;
    }

    /** Centres the image; subclasses add their widgets after calling this. */
    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void tick() {
        this.containerTick();
    }

    /** Runs once a client tick while open. */
    protected void containerTick() {
    }

    /** Closing the screen closes the menu, on the server too. */
    @Override
    public void onClose() {
        this.minecraft.player.closeContainer();
        super.onClose();
    }

    /** The background and widgets, then the labels with the image's corner as origin. */
    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Only the labels are added on top here; Minecraft's also draws the image, slots, items
        // and tooltips.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(this.leftPos, this.topPos);
        this.extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
    }

    /** The menu's title and the player's inventory title. */
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFF404040, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
    }
}
