/*
 * Holds a process-wide, thread-safe map of powered radio stations keyed by dimension and block
 * position, which others fill, clear and query. put and the Level-based remove do nothing for
 * levels with f_46443_ set. findNearest and allIn scan every entry and filter by dimension, and
 * clearDimension drops all stations of one dimension at once.
 */
package com.example.sbw_ew_addon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class PoweredRadioRegistry {

    /**
     * Holds one station's settings, with center at the block's middle for distance checks.
     */
    public static final class Station {
        public final ResourceKey<Level> dimension;
        public final BlockPos pos;
        public final Vec3 center;
        public final int frequency;
        public final int volume;
        public final int mode;

        public Station(ResourceKey<Level> dimension, BlockPos pos, int frequency, int volume, int mode) {
            this.dimension = dimension;
            this.pos = pos.m_7949_();
            this.center = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            this.frequency = frequency;
            this.volume = volume;
            this.mode = mode;
        }

        public RadioLink.Source asSource() {
            return new RadioLink.Source(pos, frequency, volume, mode, true);
        }
    }

    private static final Map<Long, Station> BY_KEY = new ConcurrentHashMap<>();

    private PoweredRadioRegistry() {}

    /**
     * Puts the dimension id's hash in the high 32 bits, XORed with the packed position. put
     * replaces any station already stored under an equal key.
     */
    private static long key(ResourceKey<Level> dim, BlockPos pos) {
        return ((long) dim.m_135782_().hashCode() << 32) ^ pos.m_121878_();
    }

    public static void put(Level level, BlockPos pos, int frequency, int volume, int mode) {
        if (level.f_46443_) return;
        var st = new Station(level.m_46472_(), pos, frequency, volume, mode);
        BY_KEY.put(key(level.m_46472_(), pos), st);
    }

    public static void remove(Level level, BlockPos pos) {
        if (level == null || level.f_46443_) return;
        BY_KEY.remove(key(level.m_46472_(), pos));
    }

    public static void remove(ResourceKey<Level> dim, BlockPos pos) {
        BY_KEY.remove(key(dim, pos));
    }

    @Nullable
    public static Station findNearest(ResourceKey<Level> dimension, Vec3 eye, double range) {
        // Compares squared distances, so range 16 accepts values up to 256. With <=, a later
        // station at the same distance wins. Returns null when no station is in range.
        double best = range * range;
        Station bestSt = null;
        for (var st : BY_KEY.values()) {
            if (!st.dimension.equals(dimension)) continue;
            double d = eye.m_82557_(st.center);
            if (d <= best) {
                best = d;
                bestSt = st;
            }
        }
        return bestSt;
    }

    /**
     * Returns a new list, while the Station objects themselves are shared with the map.
     */
    public static List<Station> allIn(ResourceKey<Level> dimension) {
        List<Station> out = new ArrayList<>();
        for (var st : BY_KEY.values()) if (st.dimension.equals(dimension)) out.add(st);
        return out;
    }

    /** Удаляет все станции указанного измерения. */
    public static void clearDimension(ResourceKey<Level> dimension) {
        BY_KEY.entrySet().removeIf(e -> e.getValue().dimension.equals(dimension));
    }
}
