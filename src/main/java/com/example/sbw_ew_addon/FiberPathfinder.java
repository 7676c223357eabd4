/*
 * Routes and draws a fiber cable as a list of pins through the block grid. visualSafePath walks
 * the pins, and for each segment that FiberWinch.clear rejects it asks route for a weighted A*
 * detour over free block-centre cells, which pull then shortens. ensureInAir moves a single point
 * out of a collision box, and dressVisual turns pins into draw points with a parabolic sag that is
 * halved until it stays clear. blockingBox is the collision test the other methods share, and all
 * methods are static with no state kept between calls.
 */
package com.example.sbw_ew_addon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Cable routing around blocks: detours through free cells (A* on the block grid, string-pulled),
 * pushing points out of collision shapes, and the drawn sag between pins.
 */
public final class FiberPathfinder {
    /**
     * Cap on cells closed by one route search; when it is reached before a goal cell, route gives
     * null and visualSafePath keeps the blocked straight segment.
     */
    private static final int MAX_EXPANSIONS = 6000;
    /**
     * Sag-point budget split evenly over the segments in dressVisual: with 5 pins each of the 4
     * segments may use 128, though a segment is capped at 16 anyway; with more than 513 pins each
     * segment still gets 1.
     */
    private static final int MAX_DRESS_POINTS = 512;
    /** Weighted A*: finds a detour fast; the string pull afterwards shortens it. */
    private static final double GREED = 2.0;

    private FiberPathfinder() {}

    /** Same ends as {@code pins}; a blocked segment gets a detour so every segment is clear of collision shapes. */
    public static List<Vec3> visualSafePath(Level level, List<Vec3> pins, @Nullable Entity shooter) {
        List<Vec3> out = new ArrayList<>();
        // Null or empty pins give an empty list, not null.
        if (pins == null || pins.isEmpty()) return out;
        out.add(pins.get(0));
        for (int i = 1; i < pins.size(); i++) {
            // Each segment starts from the last point already in out, so the end of a detour is
            // where the next check begins.
            Vec3 a = out.get(out.size() - 1);
            Vec3 b = pins.get(i);
            if (!FiberWinch.clear(level, a, b, shooter)) {
                List<Vec3> detour = route(level, a, b, shooter);
                // A detour runs a, cells, b; the sublist drops both ends because a is already in
                // out and b is appended just below. A null detour adds nothing, so the segment
                // stays straight.
                if (detour != null) out.addAll(detour.subList(1, detour.size() - 1));
            }
            out.add(b);
        }
        return out;
    }

    /** {@code p} if it is not inside a collision shape, else the nearest free point, preferring the side of {@code ref}. */
    public static Vec3 ensureInAir(Level level, Vec3 p, Vec3 ref, @Nullable Entity shooter) {
        AABB box = blockingBox(level, p);
        // A point that is already free comes back unchanged.
        if (box == null) return p;
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        double h = FiberWinch.HUG;
        // Six candidate exits, one per box face, each pushed FiberWinch.HUG past that face on one
        // axis while the other two coordinates stay at p.
        Vec3[] exits = {
                new Vec3(box.f_82288_ - h, p.f_82480_, p.f_82481_), new Vec3(box.f_82291_ + h, p.f_82480_, p.f_82481_),
                new Vec3(p.f_82479_, box.f_82289_ - h, p.f_82481_), new Vec3(p.f_82479_, box.f_82292_ + h, p.f_82481_),
                new Vec3(p.f_82479_, p.f_82480_, box.f_82290_ - h), new Vec3(p.f_82479_, p.f_82480_, box.f_82293_ + h)};
        for (Vec3 c : exits) {
            if (blockingBox(level, c) != null) continue;
            // Score is the distance moved plus a quarter of the distance to ref: exits 0.3 and 0.5
            // from p that are 4.0 and 2.0 from ref score 1.3 and 1.0, so the second wins.
            double score = c.m_82554_(p) + 0.25 * c.m_82554_(ref);
            if (score < bestScore) {
                bestScore = score;
                best = c;
            }
        }
        if (best != null) return best;
        // When every exit is blocked too, it steps from p toward ref in 0.05-block steps and takes
        // the first free point; if p equals ref, len is 0, the loop is skipped and ref (the same
        // point) is returned.
        Vec3 d = ref.m_82546_(p);
        double len = d.m_82553_();
        for (double t = 0.05; t < len; t += 0.05) {
            Vec3 c = p.m_82549_(d.m_82490_(t / len));
            if (blockingBox(level, c) == null) return c;
        }
        return ref;
    }

    /** Points to draw: the pins with a sag between them (deep when slack, none at full tension) that stays out of blocks. */
    public static List<Vec3> dressVisual(Level level, List<Vec3> pins, @Nullable Entity viewer, float tension) {
        // Fewer than two pins need no sag: null becomes an empty list and a one-pin list is
        // returned as the same list.
        if (pins == null || pins.size() < 2) return pins == null ? List.of() : pins;
        // slack is 1 at tension 0 and 0 at tension 1; the sag below grows with its square.
        double slack = 1.0 - Mth.m_14036_(tension, 0f, 1f);
        int budget = Math.max(1, MAX_DRESS_POINTS / (pins.size() - 1));
        List<Vec3> out = new ArrayList<>();
        out.add(pins.get(0));
        for (int i = 1; i < pins.size(); i++) {
            Vec3 a = pins.get(i - 1);
            Vec3 b = pins.get(i);
            double len = a.m_82554_(b);
            // One piece per half block, at least 1, at most 16 and the per-segment budget; a
            // 3.2-block segment gives ceil(6.4) = 7 pieces.
            int n = Mth.m_14045_((int) Math.ceil(len / 0.5), 1, Math.min(16, budget));
            // For that 3.2-block segment at tension 0.5 the sag is 0.06 × 3.2 × 0.25 = 0.048
            // blocks; it never exceeds 1.5.
            double sag = Math.min(1.5, 0.06 * len * slack * slack);
            List<Vec3> seg = null;
            // Up to four tries, halving the sag each time, until every piece passes
            // FiberWinch.clear; a sag of 0.01 or less, or a one-piece segment, skips straight to
            // the flat line.
            for (int tries = 0; tries < 4 && sag > 0.01 && n > 1; tries++, sag *= 0.5) {
                seg = sagged(a, b, n, sag);
                Vec3 prev = a;
                for (Vec3 q : seg) {
                    if (!FiberWinch.clear(level, prev, q, viewer)) {
                        seg = null;
                        break;
                    }
                    prev = q;
                }
                if (seg != null) break;
            }
            // With no sag tried or none that fit, the segment is drawn straight in the same n
            // pieces, with no clearance check.
            if (seg == null) seg = sagged(a, b, n, 0);
            out.addAll(seg);
        }
        return out;
    }

    /**
     * Sum of straight distances between consecutive points; a null, empty or one-point path gives
     * 0.
     */
    public static double pathLength(List<Vec3> path) {
        double total = 0;
        for (int i = 1; path != null && i < path.size(); i++) total += path.get(i - 1).m_82554_(path.get(i));
        return total;
    }

    /**
     * Gives n points from just after a up to b along the straight line, lowered by sag × 4t(1 −
     * t), which is 0 at both ends and the full sag at t = 0.5; the last point is b itself, so the
     * pin never shifts.
     */
    private static List<Vec3> sagged(Vec3 a, Vec3 b, int n, double sag) {
        List<Vec3> seg = new ArrayList<>(n);
        for (int s = 1; s <= n; s++) {
            double t = s / (double) n;
            seg.add(s == n ? b : new Vec3(Mth.m_14139_(t, a.f_82479_, b.f_82479_),
                    Mth.m_14139_(t, a.f_82480_, b.f_82480_) - sag * 4 * t * (1 - t), Mth.m_14139_(t, a.f_82481_, b.f_82481_)));
        }
        return seg;
    }

    /** Weighted A* over free block cells from a to b; null when no way is found within the search box. */
    @Nullable
    private static List<Vec3> route(Level level, Vec3 a, Vec3 b, @Nullable Entity shooter) {
        // Search box: the a–b box grown by 8 blocks plus a quarter of the gap, so a 20-block
        // segment may search 13 blocks beyond its ends.
        AABB bounds = new AABB(a, b).m_82400_(8.0 + 0.25 * a.m_82554_(b));
        Map<BlockPos, BlockPos> parent = new HashMap<>();
        Map<BlockPos, Double> cost = new HashMap<>();
        Set<BlockPos> goal = new HashSet<>();
        Set<BlockPos> closed = new HashSet<>();
        // Entries are {cell, f}, where f is the cost so far plus GREED times the straight distance
        // to b, so cells nearer b are tried first even when that makes the path longer.
        PriorityQueue<Object[]> open = new PriorityQueue<>((x, y) -> Double.compare((double) x[1], (double) y[1]));
        // Start cells are a's own cell and its 26 neighbours that are free and reachable from a in
        // a clear line; their cost is the true distance from a.
        for (BlockPos c : around(a)) {
            Vec3 cc = Vec3.m_82512_(c);
            if (free(level, c) && FiberWinch.clear(level, a, cc, shooter)) {
                double g = a.m_82554_(cc);
                cost.put(c, g);
                open.add(new Object[]{c, g + GREED * cc.m_82554_(b)});
            }
        }
        // Goal cells are free cells around b that see b in a clear line; with none there is no way
        // to finish, so the search is skipped.
        for (BlockPos c : around(b)) {
            if (free(level, c) && FiberWinch.clear(level, Vec3.m_82512_(c), b, shooter)) goal.add(c);
        }
        if (goal.isEmpty()) return null;
        int expansions = 0;
        while (!open.isEmpty() && expansions < MAX_EXPANSIONS) {
            BlockPos cur = (BlockPos) open.poll()[0];
            // A cell can be queued again after a cheaper path reaches it; only its first poll
            // counts and later copies are dropped.
            if (!closed.add(cur)) continue;
            expansions++;
            // Reaching any goal cell ends the search; trace lays out a, the cells and b, and pull
            // shortens the result.
            if (goal.contains(cur)) return pull(level, trace(a, b, cur, parent), shooter);
            Vec3 cc = Vec3.m_82512_(cur);
            double g = cost.get(cur);
            for (Direction d : Direction.values()) {
                BlockPos nb = cur.m_121945_(d);
                Vec3 nc = Vec3.m_82512_(nb);
                // Moves go to the six face neighbours at cost 1 each; a neighbour outside the box,
                // or already reached at the same or lower cost, is skipped.
                if (!bounds.m_82390_(nc) || (cost.containsKey(nb) && cost.get(nb) <= g + 1.0)) continue;
                if (!free(level, nb) || !FiberWinch.clear(level, cc, nc, shooter)) continue;
                cost.put(nb, g + 1.0);
                parent.put(nb, cur);
                open.add(new Object[]{nb, g + 1.0 + GREED * nc.m_82554_(b)});
            }
        }
        return null;
    }

    /**
     * The cell holding p first, then its 26 neighbours, 27 cells in all.
     */
    private static List<BlockPos> around(Vec3 p) {
        BlockPos o = BlockPos.m_274446_(p);
        List<BlockPos> out = new ArrayList<>(27);
        out.add(o);
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++)
                    if (dx != 0 || dy != 0 || dz != 0) out.add(o.m_7918_(dx, dy, dz));
        return out;
    }

    /**
     * Walks parents back from the end cell until a cell with no parent, then reverses, giving a,
     * the cells in order, then b.
     */
    private static List<Vec3> trace(Vec3 a, Vec3 b, BlockPos end, Map<BlockPos, BlockPos> parent) {
        List<Vec3> path = new ArrayList<>();
        path.add(b);
        for (BlockPos c = end; c != null; c = parent.get(c)) path.add(Vec3.m_82512_(c));
        path.add(a);
        Collections.reverse(path);
        return path;
    }

    /** Greedy string pull: from each kept point jump to the farthest point still in clear sight. */
    private static List<Vec3> pull(Level level, List<Vec3> path, @Nullable Entity shooter) {
        List<Vec3> out = new ArrayList<>();
        int i = 0;
        out.add(path.get(0));
        while (i < path.size() - 1) {
            // j starts at the last point and walks back but never drops below i + 1, so the next
            // point is taken even when no longer jump is clear, and the loop always advances.
            int j = path.size() - 1;
            while (j > i + 1 && !FiberWinch.clear(level, path.get(i), path.get(j), shooter)) j--;
            out.add(path.get(j));
            i = j;
        }
        return out;
    }

    /**
     * A cell is free when its centre lies outside the box blockingBox finds.
     */
    private static boolean free(Level level, BlockPos pos) {
        return blockingBox(level, Vec3.m_82512_(pos)) == null;
    }

    /** The collision box (of the block at p or a tall one below, like a fence) that contains p, or null. */
    @Nullable
    private static AABB blockingBox(Level level, Vec3 p) {
        BlockPos at = BlockPos.m_274446_(p);
        // The block below is checked as well because its shape can reach up into p's cell.
        for (BlockPos pos : new BlockPos[]{at, at.m_7495_()}) {
            VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
            if (shape.m_83281_()) continue;
            AABB box = shape.m_83215_().m_82338_(pos);
            // One box around the whole shape is tested, shrunk by 1.0E-4 so a point lying on a
            // face, such as an exit from ensureInAir, counts as outside.
            if (box.m_82400_(-1.0E-4).m_82393_(p.f_82479_, p.f_82480_, p.f_82481_)) return box;
        }
        return null;
    }
}
