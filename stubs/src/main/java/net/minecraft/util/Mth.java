// Stand-in for Minecraft's net.minecraft.util.Mth: only the members the mod calls.
package net.minecraft.util;

/** The game's maths helpers. */
public final class Mth {

    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);
    public static final float RAD_TO_DEG = (float) (180 / Math.PI);

    private Mth() {
    }

    /** Whether two numbers are equal but for rounding. */
    public static boolean equal(final double a, final double b) {
        return Math.abs(b - a) < 1.0E-5;
    }

    /**
     * The game reads sine from a precomputed lookup table, so its values are slightly coarser than
     * this stub's exact Math.sin.
     */
    public static float sin(final double radians) {
        return (float) Math.sin(radians);
    }

    /**
     * The game reads cosine from the same lookup table as sin, while this stub returns Math.cos
     * exactly.
     */
    public static float cos(final double radians) {
        return (float) Math.cos(radians);
    }

    public static float sqrt(final float value) {
        return (float) Math.sqrt(value);
    }

    /**
     * The game computes atan2 with its own table-based approximation; this stub returns
     * Math.atan2's exact value instead.
     */
    public static double atan2(final double y, final double x) {
        return Math.atan2(y, x);
    }

    public static int floor(final double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(final double value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(final int value, final int min, final int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(final float value, final float min, final float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(final double value, final double min, final double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(final float delta, final float start, final float end) {
        return start + delta * (end - start);
    }

    public static double lerp(final double delta, final double start, final double end) {
        return start + delta * (end - start);
    }

    /** Lerp with the delta held to 0..1. */
    public static double clampedLerp(final double delta, final double start, final double end) {
        return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
    }

    /** Moves {@code value} towards {@code target} by at most {@code step}. */
    public static float approach(final float value, final float target, final float step) {
        final float delta = target - value;
        return value + Math.signum(delta) * Math.min(Math.abs(delta), Math.abs(step));
    }

    /** An angle moved into -180..180. */
    public static float wrapDegrees(final float degrees) {
        float wrapped = degrees % 360;
        if (wrapped >= 180) {
            wrapped -= 360;
        }
        if (wrapped < -180) {
            wrapped += 360;
        }
        return wrapped;
    }

    public static double wrapDegrees(final double degrees) {
        double wrapped = degrees % 360;
        if (wrapped >= 180) {
            wrapped -= 360;
        }
        if (wrapped < -180) {
            wrapped += 360;
        }
        return wrapped;
    }

    public static int wrapDegrees(final int degrees) {
        int wrapped = degrees % 360;
        if (wrapped >= 180) {
            wrapped -= 360;
        }
        if (wrapped < -180) {
            wrapped += 360;
        }
        return wrapped;
    }

    public static double square(final double value) {
        return value * value;
    }

    public static float positiveModulo(final float value, final float modulus) {
        return (value % modulus + modulus) % modulus;
    }

    /** The quotient rounded up, for positive numbers. */
    public static int positiveCeilDiv(final int value, final int divisor) {
        return -Math.floorDiv(-value, divisor);
    }

    public static double lengthSquared(final double x, final double y) {
        return x * x + y * y;
    }

    public static double lengthSquared(final double x, final double y, final double z) {
        return x * x + y * y + z * z;
    }

    public static double length(final double x, final double y) {
        return Math.sqrt(lengthSquared(x, y));
    }

    public static float lengthSquared(final float x, final float y) {
        return x * x + y * y;
    }

    public static float lengthSquared(final float x, final float y, final float z) {
        return x * x + y * y + z * z;
    }

    public static float length(final float x, final float y) {
        return (float) Math.sqrt(lengthSquared(x, y));
    }

    /** {@code value} rounded up to a multiple of {@code multiple}. */
    public static int roundToward(final int value, final int multiple) {
        return positiveCeilDiv(value, multiple) * multiple;
    }
}
