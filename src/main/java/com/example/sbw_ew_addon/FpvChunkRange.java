/*
 * Holds the FPV chunk center and radius in volatile static fields, so readers on other threads see
 * the latest update. inFpvRange tests a chunk against a circle around that center.
 */
package com.example.sbw_ew_addon;

/**
 * Klient-side FPV chunk center. Har ingen client-only API, så den kan refereres fra fælles klasser.
 */
public final class FpvChunkRange {

    private static volatile boolean active;
    private static volatile int chunkX;
    private static volatile int chunkZ;
    private static volatile int radius;

    private FpvChunkRange() {
    }

    public static void update(boolean nowActive, int x, int z, int r) {
        active = nowActive;
        chunkX = x;
        chunkZ = z;
        // A negative radius is clamped to 0, so while active only the center chunk itself is in
        // range.
        radius = Math.max(0, r);
    }

    public static boolean isActive() {
        return active;
    }

    public static int chunkX() {
        return chunkX;
    }

    public static int chunkZ() {
        return chunkZ;
    }

    public static boolean inFpvRange(int x, int z) {
        if (!active) return false;
        int dx = x - chunkX;
        int dz = z - chunkZ;
        // Compares squared distances. With center (0,0) and radius 2, chunk (1,1) gives 2 <= 4 and
        // is in range, while (2,1) gives 5 and is not.
        return dx * dx + dz * dz <= radius * radius;
    }
}
