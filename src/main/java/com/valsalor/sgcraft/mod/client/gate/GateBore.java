package com.valsalor.sgcraft.mod.client.gate;

/** How wide a model's hole is, and how far forward its rim reaches on the gate axis. */
public record GateBore(double radius, double front) {

    public static final GateBore STANDARD = new GateBore(2.0, 0.11);
    /** Float slack for corners that lie on the hole's circle. */
    private static final double ON_BORE = 0.02;
    /** Floats per corner - position, uv, normal. */
    private static final int CORNER = 8;

    /** The bore sensed from a model's triangles - the smallest corner distance from the axis, then the frontmost z among the corners on that
     * circle. A model without corners gets {@link #STANDARD}. */
    public static GateBore of(final float[] triangles) {
        // Stays MAX_VALUE only when the array has no corners.
        double radius = Double.MAX_VALUE;
        for (int corner = 0; corner < triangles.length; corner += GateBore.CORNER) {
            radius = Math.min(radius, Math.hypot(triangles[corner], triangles[corner + 1]));
        }
        if (radius == Double.MAX_VALUE) return GateBore.STANDARD;  // no corners at all

        // Only corners within ON_BORE of the smallest radius count toward the rim's front, so
        // far-out corners with a larger z are ignored.
        double front = -Double.MAX_VALUE;
        for (int corner = 0; corner < triangles.length; corner += GateBore.CORNER) {
            if (Math.hypot(triangles[corner], triangles[corner + 1]) <= radius + GateBore.ON_BORE) {
                front = Math.max(front, triangles[corner + 2]);
            }
        }
        return new GateBore(radius, front);
    }
}
