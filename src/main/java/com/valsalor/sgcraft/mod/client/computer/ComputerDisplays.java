package com.valsalor.sgcraft.mod.client.computer;

import com.valsalor.sgcraft.mod.SGCraft;
import com.valsalor.sgcraft.mod.computer.DialingTerminal;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/// The dynamic textures the dialing terminal screens display, one per computer. Each {@code Display}
/// owns a {@link ComputerCanvas} and a {@link DynamicTexture}; when its picture changes it is painted
/// into the canvas and uploaded to the texture.
public final class ComputerDisplays {

    /// Repaint rate while the picture is animating.
    private static final int FRAMES_PER_SECOND = 20;

    private static final long FRAME_NANOS = 1_000_000_000L / FRAMES_PER_SECOND;
    /// How often a still screen refreshes, which keeps its slow scrolling moving.
    private static final long IDLE_FRAME_NANOS = 250_000_000L;

    /// How long a display may go unasked before its texture is released.
    private static final long FORGET_NANOS = 5_000_000_000L;

    private static final Map<String, Display> DISPLAYS = new HashMap<>();
    private static WeakReference<@Nullable ClientLevel> session = new WeakReference<>(null);

    private ComputerDisplays() {
    }

    /// The texture the computer's screen should currently display, repainted if its picture has changed.
    public static Identifier texture(final DialingTerminal computer, final float partialTick) {
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        // A world change, including to or from no world, drops every texture, since the old
        // computers' screens no longer apply.
        if (ComputerDisplays.session.get() != level) {
            clear();
            ComputerDisplays.session = new WeakReference<>(level);
        }

        final long now = System.nanoTime();
        // Runs before this computer is looked up, so a display unasked for over five seconds is
        // freed and then built again.
        forgetOld(now);

        final Display display = DISPLAYS.computeIfAbsent(computer.pictureName(), Display::new);
        display.asked = now;
        // With no world there is nothing to read, so the texture is returned as it was last
        // painted, or blank.
        if (level == null) {
            return display.id;
        }

        final ComputerDisplay.View view = ComputerDisplay.View.of(level, computer, partialTick);
        // The clock advances every frame and would defeat a change detector on its own, so the picture is
        // compared with the time zeroed, and repainted at the frame rate only while it is animating.
        final ComputerDisplay.View still = view.still();
        final long every = view.busy() ? FRAME_NANOS : IDLE_FRAME_NANOS;
        // Repaints on any state change right away; otherwise waits a frame (50 ms) while
        // animating, or 250 ms while still, so slow scrolling keeps moving.
        if (now - display.painted >= every || !still.equals(display.shown)) {
            display.painted = now;
            display.shown = still;

            ComputerDisplay.paint(display.canvas, view);
            display.canvas.copyTo(display.texture.getPixels());
            display.texture.upload();

            // The texture is registered after its first upload, so the manager never sees it
            // before it holds pixels.
            if (!display.registered) {
                minecraft.getTextureManager().register(display.id, display.texture);
                display.registered = true;
            }
        }
        return display.id;
    }

    /// Releases the textures of displays that nothing has asked for recently.
    private static void forgetOld(final long now) {
        final Iterator<Display> displays = DISPLAYS.values().iterator();
        while (displays.hasNext()) {
            final Display display = displays.next();
            if (now - display.asked > FORGET_NANOS) {
                display.free();
                displays.remove();
            }
        }
    }

    /// Frees every screen's texture and forgets the canvas fonts.
    public static void clear() {
        for (final Display display : DISPLAYS.values()) {
            display.free();
        }

        DISPLAYS.clear();
        ComputerCanvas.forgetFonts();
    }

    /// One dialing computer's screen: its canvas, its texture, the state last painted, and when.
    private static final class Display {

        final Identifier id;
        final ComputerCanvas canvas = new ComputerCanvas(ComputerDisplay.WIDTH, ComputerDisplay.HEIGHT);
        final DynamicTexture texture;
        /**
         * Half of Long.MIN_VALUE, so now minus painted cannot overflow and the first request
         * always paints.
         */
        long painted = Long.MIN_VALUE / 2;
        ComputerDisplay.@Nullable View shown;
        long asked;
        boolean registered;

        Display(final String name) {
            this.id = SGCraft.id("dynamic/dialing_computer_" + name);
            this.texture = new DynamicTexture(() -> "SGCraft dialing computer " + name,
                ComputerDisplay.WIDTH, ComputerDisplay.HEIGHT, true);
        }

        /// Gives the screen's texture back, whether or not it was ever registered.
        void free() {
            // A registered texture is owned by the texture manager, so releasing it there closes
            // it; an unregistered one has to be closed here.
            if (this.registered) {
                Minecraft.getInstance().getTextureManager().release(this.id);
            } else {
                this.texture.close();
            }
        }
    }
}
