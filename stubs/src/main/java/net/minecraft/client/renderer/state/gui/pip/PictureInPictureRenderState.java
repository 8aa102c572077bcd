// Stand-in for Minecraft's net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState: only the members the mod calls.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

/** A picture drawn by its own renderer into a rectangle of the GUI. */
public interface PictureInPictureRenderState {
    Matrix3x2fc IDENTITY_POSE = new Matrix3x2f();

    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    @Nullable ScreenRectangle scissorArea();

    @Nullable ScreenRectangle bounds();

    /** Pictures are placed by their corners alone. */
    default Matrix3x2fc pose() {
        return IDENTITY_POSE;
    }

    /** The rectangle from the corners, cut to the scissor area if there is one; null when nothing is left. */
    static @Nullable ScreenRectangle getBounds(final int x0, final int y0, final int x1, final int y1,
                                              final @Nullable ScreenRectangle scissorArea) {
        if (scissorArea == null) {
            return new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        }
        final int left = Math.max(x0, scissorArea.left());
        final int top = Math.max(y0, scissorArea.top());
        final int right = Math.min(x1, scissorArea.right());
        final int bottom = Math.min(y1, scissorArea.bottom());
        return left < right && top < bottom ? new ScreenRectangle(left, top, right - left, bottom - top) : null;
    }
}
