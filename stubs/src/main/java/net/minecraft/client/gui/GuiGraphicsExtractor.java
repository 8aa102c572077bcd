// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: only the members the mod calls.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Where screens and HUD elements put what they draw in one frame. Nothing is drawn, so the draw
 * calls are accepted and dropped; kept is what the mod reads back: the pose, the GUI size, the
 * scissor stack and the render state it adds its own elements to.
 */
public class GuiGraphicsExtractor {

    /** Read directly by the mod's client platform, as the loader's access widener allows. */
    public final GuiRenderState guiRenderState;

    /** Read directly by the mod's client platform, as the loader's access widener allows. */
    public final ScissorStack scissorStack = new ScissorStack();

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int guiWidth;
    private final int guiHeight;

    /** A frame of a GUI {@code guiWidth} by {@code guiHeight} scaled pixels. */
    public GuiGraphicsExtractor(final GuiRenderState guiRenderState, final int guiWidth, final int guiHeight) {
        this.guiRenderState = guiRenderState;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return this.guiWidth;
    }

    public int guiHeight() {
        return this.guiHeight;
    }

    /** The transform applied to what is drawn next; pushed and popped around scaled or turned parts. */
    public Matrix3x2fStack pose() {
        return this.pose;
    }

    /** Starts a layer drawn over everything before it. */
    public void nextStratum() {
    }

    public void fill(final int x0, final int y0, final int x1, final int y1, final int color) {
    }

    public void outline(final int x, final int y, final int width, final int height, final int color) {
    }

    public void horizontalLine(final int x0, final int x1, final int y, final int color) {
    }

    public void verticalLine(final int x, final int y0, final int y1, final int color) {
    }

    public void text(final Font font, final String text, final int x, final int y, final int color) {
    }

    public void text(final Font font, final String text, final int x, final int y, final int color, final boolean shadow) {
    }

    public void text(final Font font, final Component text, final int x, final int y, final int color) {
    }

    public void text(final Font font, final Component text, final int x, final int y, final int color, final boolean shadow) {
    }

    public void text(final Font font, final FormattedCharSequence text, final int x, final int y, final int color) {
    }

    public void text(final Font font, final FormattedCharSequence text, final int x, final int y, final int color, final boolean shadow) {
    }

    public void centeredText(final Font font, final String text, final int x, final int y, final int color) {
    }

    public void centeredText(final Font font, final Component text, final int x, final int y, final int color) {
    }

    public void centeredText(final Font font, final FormattedCharSequence text, final int x, final int y, final int color) {
    }

    public void textWithWordWrap(final Font font, final Component text, final int x, final int y, final int width, final int color) {
    }

    /** Part of a texture, {@code u, v} being the part's corner on a {@code textureWidth} by {@code textureHeight} sheet. */
    public void blit(final RenderPipeline pipeline, final Identifier texture, final int x, final int y, final float u, final float v,
                     final int width, final int height, final int textureWidth, final int textureHeight) {
    }

    /** As above, tinted with {@code color}. */
    public void blit(final RenderPipeline pipeline, final Identifier texture, final int x, final int y, final float u, final float v,
                     final int width, final int height, final int textureWidth, final int textureHeight, final int color) {
    }

    /** A {@code uWidth} by {@code vHeight} part of the sheet, stretched over {@code width} by {@code height}. */
    public void blit(final RenderPipeline pipeline, final Identifier texture, final int x, final int y, final float u, final float v,
                     final int width, final int height, final int uWidth, final int vHeight,
                     final int textureWidth, final int textureHeight) {
    }

    /** As above, tinted with {@code color}. */
    public void blit(final RenderPipeline pipeline, final Identifier texture, final int x, final int y, final float u, final float v,
                     final int width, final int height, final int uWidth, final int vHeight,
                     final int textureWidth, final int textureHeight, final int color) {
    }

    /** A texture view over the rectangle from {@code x0, y0} to {@code x1, y1}, by texture coordinates. */
    public void blit(final GpuTextureView texture, final GpuSampler sampler, final int x0, final int y0, final int x1, final int y1,
                     final float u0, final float u1, final float v0, final float v1) {
    }

    public void item(final LivingEntity entity, final ItemStack stack, final int x, final int y, final int seed) {
    }

    public void itemDecorations(final Font font, final ItemStack stack, final int x, final int y) {
    }

    public void setTooltipForNextFrame(final List<FormattedCharSequence> lines, final int x, final int y) {
    }

    /** The clip rectangles pushed while drawing; the innermost one applies. */
    public static final class ScissorStack {

        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public void push(final ScreenRectangle rectangle) {
            // Stores the rectangle as given, unlike Minecraft's push, which stores its
            // intersection with the current top, so a nested rectangle can reach past its parent
            // here.
            this.stack.push(rectangle);
        }

        public void pop() {
            // Popping an empty stack throws NoSuchElementException from the deque here, where
            // Minecraft's throws IllegalStateException.
            this.stack.pop();
        }

        /** The innermost rectangle, or null when nothing clips. */
        public @Nullable ScreenRectangle peek() {
            return this.stack.peek();
        }
    }
}
