// Stand-in for Minecraft's net.minecraft.client.gui.navigation.ScreenRectangle: only the members the mod calls.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

/** A rectangle of the scaled GUI, from its top left corner. */
public record ScreenRectangle(ScreenPosition position, int width, int height) {

    public ScreenRectangle(final int x, final int y, final int width, final int height) {
        this(new ScreenPosition(x, y), width, height);
    }

    public int left() {
        return this.position.x();
    }

    public int top() {
        return this.position.y();
    }

    public int right() {
        return this.position.x() + this.width;
    }

    public int bottom() {
        return this.position.y() + this.height;
    }

    /** The smallest whole-pixel rectangle holding all four corners once moved by {@code pose}. */
    public ScreenRectangle transformMaxBounds(final Matrix3x2fc pose) {
        final Vector2f a = pose.transformPosition(this.left(), this.top(), new Vector2f());
        final Vector2f b = pose.transformPosition(this.right(), this.top(), new Vector2f());
        final Vector2f c = pose.transformPosition(this.left(), this.bottom(), new Vector2f());
        final Vector2f d = pose.transformPosition(this.right(), this.bottom(), new Vector2f());
        final int left = (int) Math.floor(Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)));
        final int top = (int) Math.floor(Math.min(Math.min(a.y, b.y), Math.min(c.y, d.y)));
        final int right = (int) Math.ceil(Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)));
        final int bottom = (int) Math.ceil(Math.max(Math.max(a.y, b.y), Math.max(c.y, d.y)));
        return new ScreenRectangle(left, top, right - left, bottom - top);
    }
}
