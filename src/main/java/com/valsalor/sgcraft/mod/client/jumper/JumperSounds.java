package com.valsalor.sgcraft.mod.client.jumper;

import com.valsalor.sgcraft.mod.entity.JumperIndex;
import com.valsalor.sgcraft.mod.entity.PuddleJumperEntity;
import com.valsalor.sgcraft.mod.sound.SGSounds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The jumper's engine hum: one looping voice per powered jumper near the listener, following the jumper and rising in
 * volume and pitch with its thrust.
 */
public final class JumperSounds {

    /** how far a hum is still audible. */
    private static final double HEARD = 40.0d;
    /** volume and pitch at idle and at full thrust; both follow the thrust. */
    private static final float IDLE_VOLUME = 0.2f;
    private static final float FULL_VOLUME = 0.4f;
    private static final float IDLE_PITCH = 0.9f;
    private static final float FULL_PITCH = 1.2f;

    /**
     * Weak keys let a jumper the client no longer holds drop out of the map on its own.
     */
    private static final Map<PuddleJumperEntity, Hum> PLAYING = new WeakHashMap<>();

    private JumperSounds() {
    }

    /** starts the hum for every powered jumper around the listener that is not already playing one. */
    public static void tick(final Minecraft minecraft) {
        // With no level or player, every tracked hum is forgotten, so a new world starts hums
        // fresh.
        if (minecraft.level == null || minecraft.player == null) {
            PLAYING.clear();
            return;
        }
        for (final PuddleJumperEntity jumper : JumperIndex.near(minecraft.level, minecraft.player.getBoundingBox().inflate(HEARD))) {
            if (!jumper.powered()) {
                continue;
            }
            final Hum hum = PLAYING.get(jumper);
            // A stopped hum, from lost power, distance or removal, is replaced by a new instance,
            // since a stopped sound instance cannot be restarted.
            if (hum == null || hum.isStopped()) {
                final Hum started = new Hum(jumper);
                PLAYING.put(jumper, started);
                minecraft.getSoundManager().play(started);
            }
        }
    }

    private static final class Hum extends AbstractTickableSoundInstance {
        private final PuddleJumperEntity jumper;

        Hum(final PuddleJumperEntity jumper) {
            super(SGSounds.JUMPER_HUM, SoundSource.NEUTRAL, RandomSource.create());
            this.jumper = jumper;
            this.looping = true;
            this.delay = 0;
            // Position, volume and pitch are set before play, so the first frame already matches
            // the jumper.
            follow();
        }

        @Override
        public void tick() {
            final Minecraft minecraft = Minecraft.getInstance();
            if (this.jumper.isRemoved() || !this.jumper.powered()
                    || minecraft.player == null || minecraft.player.distanceToSqr(this.jumper) > HEARD * HEARD) {
                stop();
                return;
            }
            follow();
        }

        private void follow() {
            // Thrust is expected in 0..1; at 0.5 the volume is 0.3 and the pitch 1.05.
            final float thrust = this.jumper.thrust(1.0f);
            // the sound sits 1.25 blocks above the jumper's position
            this.x = this.jumper.getX();
            this.y = this.jumper.getY() + 1.25d;
            this.z = this.jumper.getZ();
            this.volume = Mth.lerp(thrust, IDLE_VOLUME, FULL_VOLUME);
            this.pitch = Mth.lerp(thrust, IDLE_PITCH, FULL_PITCH);
        }
    }
}
