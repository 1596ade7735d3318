// Stand-in for Minecraft's Mth: the small maths helpers the mod uses (clamp, floor/ceil, trig, angles, lerp).
package net.minecraft.util;

public final class Mth {
    public static final float f_144830_ = (float) Math.PI;
    public static final float f_144831_ = (float) (Math.PI / 2.0);
    public static final float f_144832_ = (float) (Math.PI * 2.0);
    public static final float f_144834_ = 57.295776F;

    private Mth() {}

    /**
     * Computes exact Math.sin and Math.cos, where vanilla reads a 65536-entry lookup table, so
     * results can differ slightly.
     */
    public static float m_14031_(float r) { return (float) Math.sin(r); }
    public static float m_14089_(float r) { return (float) Math.cos(r); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static int m_14165_(double v) { return (int) Math.ceil(v); }
    public static int m_14167_(float v) { return (int) Math.ceil(v); }

    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }
    public static float m_14154_(float v) { return Math.abs(v); }

    /** Angle in degrees wrapped into [-180, 180). */
    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** Turns current towards target (degrees) along the short way by at most maxStep. */
    public static float m_14148_(float current, float target, float maxStep) {
        float goal = current + m_14177_(target - current);
        float step = Math.abs(maxStep);
        return current < goal ? m_14036_(current + step, current, goal) : m_14036_(current - step, goal, current);
    }
}
