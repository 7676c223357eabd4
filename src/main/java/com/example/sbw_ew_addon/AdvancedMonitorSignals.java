/*
 * Maps a monitor mode (0 eco, 1 normal, 2 max) to three distance thresholds, a radius factor and
 * an energy cost per tick. It also turns a distance into a signal state, a static intensity, a bar
 * count and a HUD colour. Every per-mode lookup first passes the mode through clampMode, so
 * negative values act as 0 and values above 2 act as 2.
 */
package com.example.sbw_ew_addon;

public final class AdvancedMonitorSignals {
    /** ECO：重电磁干扰开始 */
    public static final double ECO_LIGHT = 400.0D;
    /** ECO：不稳定 */
    public static final double ECO_UNSTABLE = 450.0D;
    /** ECO：断连 */
    public static final double ECO_DISCONNECT = 550.0D;

    /** NORMAL：重电磁干扰开始 */
    public static final double NORMAL_LIGHT = 1050.0D;
    /** NORMAL：不稳定 */
    public static final double NORMAL_UNSTABLE = 1100.0D;
    /** NORMAL：断连 */
    public static final double NORMAL_DISCONNECT = 1200.0D;

    /** MAX：重电磁干扰开始 */
    public static final double MAX_LIGHT = 1550.0D;
    /**
     * In each mode the unstable and disconnect limits sit 50 and 150 above the light value.
     */
    public static final double MAX_UNSTABLE = 1600.0D;
    public static final double MAX_DISCONNECT = 1700.0D;

    private AdvancedMonitorSignals() {}

    public static int clampMode(int mode) {
        return Math.max(0, Math.min(2, mode));
    }

    /** 重电磁干扰开始距离 */
    public static double lightInterference(int mode) {
        return switch (clampMode(mode)) {
            case 0 -> ECO_LIGHT;
            case 2 -> MAX_LIGHT;
            default -> NORMAL_LIGHT;
        };
    }

    /** 不稳定上限 */
    public static double unstableRange(int mode) {
        return switch (clampMode(mode)) {
            case 0 -> ECO_UNSTABLE;
            case 2 -> MAX_UNSTABLE;
            default -> NORMAL_UNSTABLE;
        };
    }

    /** 断连下限 */
    public static double disconnectRange(int mode) {
        return switch (clampMode(mode)) {
            case 0 -> ECO_DISCONNECT;
            case 2 -> MAX_DISCONNECT;
            default -> NORMAL_DISCONNECT;
        };
    }

    /**
     * Per-mode values for eco, normal and max: the factor falls (0.78, 0.60, 0.48) while the
     * energy cost rises (1, 3, 8).
     */
    public static double rebRadiusFactor(int mode) {
        return switch (clampMode(mode)) {
            case 0 -> 0.78D;
            case 2 -> 0.48D;
            default -> 0.60D;
        };
    }

    public static int energyCostPerTick(int mode) {
        return switch (clampMode(mode)) {
            case 0 -> 1;
            case 2 -> 8;
            default -> 3;
        };
    }

    /**
     * 0 绿 / 1 重干扰 / 2 不稳定 / 3 断连
     */
    public static int distSignalState(double dist, int mode) {
        // Checked from the far end; only the disconnect bound is inclusive. For example, in mode 0
        // a distance of 450 gives 1, 451 gives 2 and 550 gives 3.
        if (dist >= disconnectRange(mode)) return 3;
        if (dist > unstableRange(mode)) return 2;
        if (dist > lightInterference(mode)) return 1;
        return 0;
    }

    /**
     * 电视雪花强度：重干扰段开始出现，断连段满。
     * 轻度电磁干扰（distance <= lightInterference）无雪。
     */
    public static float distStaticIntensity(double dist, int mode) {
        double light = lightInterference(mode);
        double cut = disconnectRange(mode);
        if (dist <= light) return 0.0f;
        if (dist >= cut) return 1.0f;
        // For example, mode 0 at 475 gives t = 75 / 150 = 0.5, and (e^1.1 - 1) / (e^2.2 - 1) ≈
        // 0.25, so static is still light halfway through the band.
        double t = (dist - light) / (cut - light);
        // 重干扰段按 e^(2.2t) 归一化的指数曲线平滑上升
        double exp = 2.2;
        double shaped = (Math.exp(exp * t) - 1.0) / (Math.exp(exp) - 1.0);
        return (float) Math.min(1.0, shaped);
    }

    public static int signalBars(double dist, int mode) {
        double light = lightInterference(mode);
        double cut = disconnectRange(mode);
        if (dist >= cut) return 0;
        // Within the light range the count falls from 5 to 3. For example, mode 0 at 250 gives t
        // 0.625 and floor(1.25) = 1, so 4 bars; at exactly the light distance t is 1, giving 3.
        if (dist <= light) {
            double t = light <= 0.0D ? 0.0D : dist / light;
            int bars = 5 - (int) Math.floor(t * 2.0D);
            return Math.max(3, Math.min(5, bars));
        }
        // Past the light range the count falls from 3 to 0. For example, mode 0 at 430 gives
        // ceil(2.4) = 3 and at 520 gives ceil(0.6) = 1.
        double t = (dist - light) / (cut - light);
        int bars = (int) Math.ceil(3.0D * (1.0D - t));
        return Math.max(0, Math.min(3, bars));
    }

    public static int distanceHudColor(double dist, int mode) {
        // States 3, 2 and 1 get red, light red and orange; state 0 is white.
        return switch (distSignalState(dist, mode)) {
            case 3 -> 0xFFFF0000;
            case 2 -> 0xFFFF5555;
            case 1 -> 0xFFFFAA00;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Bounds are inclusive: a ratio of 0.12 or less gives red, 0.35 or less gives yellow, and
     * anything higher gives the pale default.
     */
    public static int fiberDistanceHudColor(double remainRatio) {
        if (remainRatio <= 0.12D) return 0xFFFF2222;
        if (remainRatio <= 0.35D) return 0xFFFFCC33;
        return 0xFFE0F7FA;
    }
}
