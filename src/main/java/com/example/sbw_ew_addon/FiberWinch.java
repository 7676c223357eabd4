/*
 * Keeps the path of a fiber line, stored as pins in an item stack's tag, between an anchor and a
 * moving tip, and bends that path around blocks and around thin posts it has wound on. tick runs
 * once per tick. It loads the saved pins, wraps and last tip, then lays a trail from the old tip
 * to the new one in short steps, dropping a hug point wherever a ray hits a block. On a full pass
 * it tightens the path, updates and inserts post winds, tightens again and hands the result to
 * FiberPathfinder before saving. The tag is the state shared between ticks, so the key names used
 * by the load, save and clear methods must match.
 */
package com.example.sbw_ew_addon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 线缆张力 + 绕杆。换点先规划飞行路线，再走已探测的安全路径。
 */
public final class FiberWinch {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private FiberWinch() {}

    /**
     * Tag key for the pin list: each entry is a compound with double x, y and z.
     */
    public static final String TAG_PINS = "FiberPins";
    /**
     * Tag key for the wrap list: each entry has int x, y and z plus float wind and ang.
     */
    public static final String TAG_WRAPS = "FiberWraps";
    /**
     * Prefix for the three double keys FiberLastTipX/Y/Z; clear builds them from this prefix,
     * while tick and readLastTip spell them out, so both spellings must stay the same.
     */
    public static final String TAG_LAST_TIP = "FiberLastTip";

    /**
     * Distance in blocks that a hug point is pushed off a hit face, so the next ray does not start
     * inside the block.
     */
    public static final double HUG = 0.06;
    /**
     * Cap on stored pins: savePins truncates to it, tick downsamples to it, and the laying loops
     * stop when they reach it.
     */
    public static final int MAX_PINS = 96;
    /**
     * Upper bound on detour iterations in layToward and routeAround, so a ray that keeps hitting
     * blocks cannot loop forever.
     */
    public static final int MAX_DETOURS = 32;
    /** 飞行规划步长 0.65m。 */
    public static final double FLIGHT_STEP = 0.65;
    /**
     * Smallest absolute wind, in radians, at which applyPostWinds draws an arc around a post.
     */
    public static final float WRAP_KEEP = 1.2f;

    /**
     * Returns 0 while at least 35% of max is unused and 1 once 8% or less remains, with a linear
     * ramp in between. Example: max 10 and used 8 leave ratio 0.2, giving (0.35-0.2)/0.27 ≈ 0.56.
     * A max of 0.001 or less returns 1.
     */
    public static float tension(double used, double max) {
        if (max <= 0.001) return 1f;
        double remain = Math.max(0, max - used);
        double ratio = remain / max;
        if (ratio >= 0.35) return 0f;
        if (ratio <= 0.08) return 1f;
        return (float) Mth.m_14008_((0.35 - ratio) / (0.35 - 0.08), 0, 1);
    }

    public static List<Vec3> loadPins(@Nullable CompoundTag tag) {
        List<Vec3> out = new ArrayList<>();
        // 9 = 列表, 10 = 复合标签
        if (tag == null || !tag.m_128425_(TAG_PINS, 9)) return out;
        ListTag list = tag.m_128437_(TAG_PINS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag p = list.m_128728_(i);
            out.add(new Vec3(p.m_128459_("x"), p.m_128459_("y"), p.m_128459_("z")));
        }
        return out;
    }

    public static void savePins(CompoundTag tag, List<Vec3> pins) {
        ListTag list = new ListTag();
        // Points past MAX_PINS are dropped from the tail, so callers downsample first to keep the
        // tip.
        int n = Math.min(pins.size(), MAX_PINS);
        for (int i = 0; i < n; i++) {
            Vec3 v = pins.get(i);
            CompoundTag p = new CompoundTag();
            p.m_128347_("x", v.f_82479_);
            p.m_128347_("y", v.f_82480_);
            p.m_128347_("z", v.f_82481_);
            list.add(p);
        }
        tag.m_128365_(TAG_PINS, list);
    }

    /**
     * Removes pins, wraps and all three last-tip keys, so the next tick starts a fresh straight
     * line.
     */
    public static void clear(@Nullable CompoundTag tag) {
        if (tag == null) return;
        tag.m_128473_(TAG_PINS);
        tag.m_128473_(TAG_WRAPS);
        for (String axis : new String[]{"X", "Y", "Z"}) tag.m_128473_(TAG_LAST_TIP + axis);
    }

    public static List<Vec3> tick(Level level, ItemStack stack, Vec3 anchor, Vec3 tip,
                                  @Nullable Entity shooter) {
        CompoundTag t = stack.m_41784_();
        // Wraps whose block is now free or is no longer thin enough are dropped before any path
        // work.
        List<Wrap> wraps = loadWraps(t);
        wraps.removeIf(w -> isFree(level, w.pos) || !isThinPost(level, w.pos));

        Vec3 lastTip = readLastTip(t);
        List<Vec3> prev = loadPins(t);
        List<Vec3> pins;

        // With fewer than two saved pins there is no trail to continue, so the path restarts as a
        // straight anchor-to-tip pair.
        if (prev.size() < 2) {
            pins = new ArrayList<>();
            pins.add(anchor);
            pins.add(tip);
        } else {
            pins = new ArrayList<>(prev);
            // The anchor may have moved, so the first pin always follows it.
            pins.set(0, anchor);
            // 尾点先停在上帧已铺成的位置。
            Vec3 trailHead = lastTip != null ? lastTip : pins.get(pins.size() - 1);
            pins.set(pins.size() - 1, trailHead);
            // Lays pins from the old tail to the new tip, so the line follows the tip's flight
            // instead of cutting straight through walls.
            pins = extendFlightTrail(level, pins, trailHead, tip, wraps, shooter);
        }

        // A move above 0.3 blocks (0.09 squared) by either the tip or the first saved pin counts
        // as movement; no stored last tip also forces a full pass.
        boolean tipMoved = lastTip == null
                || lastTip.m_82557_(tip) > 0.09
                || prev.get(0).m_82557_(anchor) > 0.09;

        // 换点时拉紧+绕杆；平时每 4 tick 才完整修复一次。
        if (!tipMoved && (level.m_46467_() & 3L) != 0L) {
            // Quick path on three of every four quiet ticks: only the winds advance and the two
            // end pins snap to anchor and tip, while the middle pins keep their saved positions.
            wraps = updatePostWinds(level, wraps, anchor, tip, t, shooter);
            pins.set(0, anchor);
            pins.set(pins.size() - 1, tip);
        } else {
            // The path is pulled tight before the winds are applied, so arcs are placed on the
            // shortest segment. It is pulled again afterwards to drop pins made redundant by the
            // arcs.
            pins = stringPull(level, pins, shooter);
            wraps = updatePostWinds(level, wraps, anchor, tip, t, shooter);
            pins = applyPostWinds(level, pins, wraps, tip);
            pins = stringPull(level, pins, shooter);
            pins = FiberPathfinder.visualSafePath(level, pins, shooter);
        }

        // Downsampling keeps both end pins, whereas the truncation in savePins would cut off the
        // tip.
        if (pins.size() > MAX_PINS) pins = downsample(pins, MAX_PINS);
        savePins(t, pins);
        saveWraps(t, wraps);
        // The tip is written last because updatePostWinds and the next tick's readLastTip must
        // read the previous tick's value.
        t.m_128347_("FiberLastTipX", tip.f_82479_);
        t.m_128347_("FiberLastTipY", tip.f_82480_);
        t.m_128347_("FiberLastTipZ", tip.f_82481_);
        return pins;
    }

    @Nullable
    private static Vec3 readLastTip(CompoundTag t) {
        // Only the X key is checked; Y and Z are assumed to be written together with it.
        if (t == null || !t.m_128441_("FiberLastTipX")) return null;
        return new Vec3(t.m_128459_("FiberLastTipX"), t.m_128459_("FiberLastTipY"), t.m_128459_("FiberLastTipZ"));
    }

    /** 沿“上一尾点 → 新检测点”连续铺锚点。 */
    private static List<Vec3> extendFlightTrail(Level level, List<Vec3> pins, Vec3 from, Vec3 to,
                                                 List<Wrap> wraps, @Nullable Entity shooter) {
        // An empty list is seeded with the starting point so the laying below has a tail.
        if (pins.isEmpty()) pins.add(from);
        double dist = from.m_82554_(to);
        // A tip that has not moved just replaces the tail pin.
        if (dist < 1e-4) {
            pins.set(pins.size() - 1, to);
            return pins;
        }

        // Splits the flight into samples no more than FLIGHT_STEP apart. Example: 2.0 m gives
        // ceil(3.08) = 4 steps, one sample every 0.5 m.
        int steps = Math.max(1, (int) Math.ceil(dist / FLIGHT_STEP));
        Vec3 prevSample = from;
        for (int s = 1; s <= steps; s++) {
            double t = s / (double) steps;
            Vec3 sample = lerp(from, to, t);
            pins = layToward(level, pins, sample, wraps, shooter);
            Vec3 head = pins.get(pins.size() - 1);

            // Applies only to samples before the last, and only once the head has moved more than
            // half a step (0.325 m) from the last recorded sample. This leaves breadcrumb pins
            // along a curved flight even where rays would see straight through.
            if (s < steps && head.m_82557_(prevSample) > 0.325 * 0.325) {
                if (clear(level, head, sample, shooter) || !pointBlocked(level, sample)) {
                    Vec3 air = FiberPathfinder.ensureInAir(level, sample, head, shooter);
                    // The air-adjusted sample is kept only if it lies more than about 0.28 m from
                    // the head, to avoid stacking near-duplicate pins.
                    if (air.m_82557_(head) > 0.08) pins.add(air);
                }
                prevSample = pins.get(pins.size() - 1);
            }
            // Stops one short of the cap, leaving room for the final tip pin.
            if (pins.size() >= MAX_PINS - 1) break;
        }
        pins = layToward(level, pins, to, wraps, shooter);
        // If the path ended short of the tip, the tip is appended; otherwise the last pin is
        // snapped exactly onto it.
        if (pins.get(pins.size() - 1).m_82557_(to) > 1e-6) {
            pins.add(FiberPathfinder.ensureInAir(level, to, pins.get(pins.size() - 1), shooter));
        } else {
            pins.set(pins.size() - 1, to);
        }
        return pins;
    }

    /**
     * 从当前尾锚向 target 前进，遇到方块时在命中面外 HUG 处落锚。
     */
    private static List<Vec3> layToward(Level level, List<Vec3> pins, Vec3 target,
                                         List<Wrap> wraps, @Nullable Entity shooter) {
        // With no tail to start from, the target becomes the first pin.
        if (pins.isEmpty()) {
            pins.add(target);
            return pins;
        }
        // A tail already within 0.1 m of the target needs no more pins.
        if (pins.size() >= 2 && pins.get(pins.size() - 1).m_82557_(target) < 0.01) return pins;

        // Each pass either ends, because the tail can see the target, or adds one hug pin at the
        // first block hit. At most MAX_DETOURS passes run.
        for (int guard = 0; guard++ < MAX_DETOURS;) {
            Vec3 prev = pins.get(pins.size() - 1);
            if (clear(level, prev, target, shooter)) break;

            BlockHitResult hit = clip(level, prev, target, shooter);
            if (hit.m_6662_() != HitResult.Type.BLOCK) break;

            Direction face = hit.m_82434_();
            // The hug point is the hit location pushed HUG outward along the hit face's normal.
            Vec3 hug = hit.m_82450_().m_82520_(face.m_122429_() * HUG, face.m_122430_() * HUG,
                    face.m_122431_() * HUG);
            hug = FiberPathfinder.ensureInAir(level, hug, prev, shooter);
            // If the hug lands within 0.2 m of the tail, no progress was made. The pin is then
            // slid 0.55 m across the face toward the target, using the travel direction with its
            // normal component removed.
            if (hug.m_82557_(prev) < 0.04) {
                Vec3 along = target.m_82546_(prev);
                Vec3 n = new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_());
                Vec3 flat = along.m_82546_(n.m_82490_(along.m_82526_(n)));
                if (flat.m_82556_() > 1e-6) {
                    hug = FiberPathfinder.ensureInAir(level,
                            hit.m_82450_().m_82549_(n.m_82490_(HUG)).m_82549_(flat.m_82541_().m_82490_(0.55)), prev,
                            shooter);
                }
            }
            // A hug within about 0.14 m of the tail or the target would add nothing, so laying
            // stops.
            if (hug.m_82557_(prev) < 0.02 || hug.m_82557_(target) < 0.02) break;

            pins.add(hug);
            // Hitting a thin post starts tracking winds around it; the check runs on the hit
            // block, not on the hug point.
            if (isThinPost(level, hit.m_82425_())) maybeBeginWrap(wraps, hit.m_82425_(), target);
            if (pins.size() >= MAX_PINS) break;
        }
        return pins;
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return new Vec3(a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, a.f_82480_ + (b.f_82480_ - a.f_82480_) * t,
                a.f_82481_ + (b.f_82481_ - a.f_82481_) * t);
    }

    private static boolean pointBlocked(Level level, Vec3 p) {
        // Uses the collision shape's overall bounding box, shrunk by 0.001, so a point on a face
        // is not blocked. A point in an empty notch of a non-box shape still counts as blocked.
        BlockPos bp = BlockPos.m_274446_(p);
        BlockState st = level.m_8055_(bp);
        VoxelShape shape = st.m_60812_(level, bp);
        if (shape.m_83281_()) return false;
        return shape.m_83215_().m_82338_(bp).m_82400_(-0.001).m_82393_(p.f_82479_, p.f_82480_, p.f_82481_);
    }

    public static List<Vec3> dressPins(Level level, List<Vec3> pins, float tension,
                                       @Nullable Entity shooter) {
        // A null list returns an empty immutable list, and fewer than two pins are returned
        // unchanged.
        if (pins == null || pins.size() < 2) return pins == null ? List.of() : pins;
        return FiberPathfinder.dressVisual(level, pins, shooter, tension);
    }

    private static List<Vec3> routeAround(Level level, Vec3 start, Vec3 end, List<Wrap> wraps,
                                          @Nullable Entity shooter) {
        // Near-equal ends, or ends with a clear line of sight, need no detour.
        if (start.m_82557_(end) < 0.01) return List.of(start, end);
        if (clear(level, start, end, shooter)) return List.of(start, end);

        List<Vec3> path = new ArrayList<>();
        path.add(start);
        Vec3 cur = start;
        BlockPos lastBlocked = null;

        for (int iter = 0; iter < MAX_DETOURS; iter++) {
            BlockHitResult hit = clip(level, cur, end, shooter);
            if (hit.m_6662_() != HitResult.Type.BLOCK) {
                path.add(end);
                return path;
            }

            BlockPos blocked = hit.m_82425_();
            // When the same block stops the ray twice in a row after a detour, the corner search
            // is retried on a wider box to escape. If no escape point is found, the end is
            // appended directly.
            if (blocked.equals(lastBlocked) && path.size() > 2) {
                Vec3 escape = scrambleCorner(level, blocked, cur, end, shooter);
                if (escape == null || escape.m_82557_(cur) < 0.01) {
                    path.add(end);
                    return path;
                }
                path.add(escape);
                cur = escape;
                lastBlocked = null;
                continue;
            }
            lastBlocked = blocked;

            // Merges up to six connected blocks into one box, so corners are picked around the
            // whole obstacle rather than a single block.
            AABB obstacle = growObstacle(level, blocked, 6);
            Vec3 corner = bestCorner(level, obstacle, cur, end, shooter);
            // With no reachable corner, the path falls back to the hug point, or to a slide along
            // the face if the cur-to-hug line is blocked.
            if (corner == null) {
                corner = hugPoint(hit);
                if (!clear(level, cur, corner, shooter)) corner = slideAlongFace(hit, end);
            }

            // A corner within 0.02 m of cur means no progress, so the end is appended directly.
            if (corner.m_82557_(cur) < 0.0004) {
                path.add(end);
                return path;
            }
            path.add(corner);
            cur = corner;
            if (isThinPost(level, blocked)) maybeBeginWrap(wraps, blocked, end);
        }
        path.add(end);
        return path;
    }

    /**
     * Makes a single detour around an obstacle of up to four blocks, with a hug point when no
     * corner is reachable.
     */
    private static List<Vec3> fallbackSimple(Level level, Vec3 start, Vec3 end, @Nullable Entity shooter) {
        BlockHitResult hit = clip(level, start, end, shooter);
        if (hit.m_6662_() != HitResult.Type.BLOCK) return List.of(start, end);
        AABB box = growObstacle(level, hit.m_82425_(), 4);
        Vec3 corner = bestCorner(level, box, start, end, shooter);
        if (corner == null) return List.of(start, hugPoint(hit), end);
        return List.of(start, corner, end);
    }

    /** 只扩连通方块（与种子曼哈顿距离 ≤ 4），最后整体外扩 HUG。 */
    private static AABB growObstacle(Level level, BlockPos seed, int maxCells) {
        // The seed is folded in even if it is free; neighbours are added only when they are not
        // free.
        AABB box = blockBounds(level, seed);
        List<BlockPos> open = new ArrayList<>();
        open.add(seed);
        HashSet<BlockPos> seen = new HashSet<>();
        seen.add(seed);
        int visited = 0;
        while (!open.isEmpty() && visited < maxCells) {
            // Taking from the back of the list makes the flood depth-first. maxCells counts the
            // blocks merged, not the blocks queued.
            BlockPos p = open.remove(open.size() - 1);
            visited++;
            box = box.m_82367_(blockBounds(level, p));
            for (Direction d : Direction.values()) {
                BlockPos n = p.m_121945_(d);
                if (seen.contains(n) || isFree(level, n)) continue;
                if (n.m_123333_(seed) > 4) continue;
                seen.add(n);
                open.add(n);
            }
        }
        return box.m_82400_(HUG);
    }

    private static AABB blockBounds(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        VoxelShape shape = state.m_60812_(level, pos);
        // Blocks with no collision shape count as a full cube.
        if (shape.m_83281_()) return new AABB(pos);
        return shape.m_83215_().m_82338_(pos);
    }

    /** 在障碍外扩壳的 8 角（不够好时再试侧棱与上下面点）中，挑从 cur 视线可达且经此到终点总长最短的点。 */
    @Nullable
    private static Vec3 bestCorner(Level level, AABB box, Vec3 cur, Vec3 end, @Nullable Entity shooter) {
        double[] xs = {box.f_82288_, box.f_82291_};
        double[] ys = {box.f_82289_, box.f_82292_};
        double[] zs = {box.f_82290_, box.f_82293_};
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        for (double x : xs) {
            for (double y : ys) {
                for (double z : zs) {
                    // 底面角抬到两端中点高度（限制在盒内）再算视线。
                    double yy = y;
                    // The bottom corners are raised to the midpoint height of cur and end, clamped
                    // to minY+0.15..maxY, so the line does not aim along the ground.
                    if (y <= box.f_82289_ + 0.001) yy = Mth.m_14008_(0.5 * (cur.f_82480_ + end.f_82480_), box.f_82289_ + 0.15, box.f_82292_);
                    Vec3 c = new Vec3(x, yy, z);
                    Vec3 mid = box.m_82399_();
                    Vec3 out = c.m_82546_(mid);
                    // Nudges the candidate 0.02 m further out from the box centre so the sight ray
                    // does not graze the box.
                    if (out.m_82556_() > 1e-8) c = c.m_82549_(out.m_82541_().m_82490_(0.02));
                    if (!clear(level, cur, c, shooter)) continue;
                    // The score is path length through the corner, plus 8 if the corner cannot see
                    // the end, plus 4 if the corner lies behind cur relative to the end.
                    double score = cur.m_82554_(c) + c.m_82554_(end);
                    if (!clear(level, c, end, shooter)) score += 8.0;
                    if (c.m_82546_(cur).m_82526_(end.m_82546_(cur)) < 0) score += 4.0;
                    if (score < bestScore) {
                        bestScore = score;
                        best = c;
                    }
                }
            }
        }
        // If no corner is reachable or the best detour is over twice the direct length, six more
        // points are tried: four vertical edges at cur's height, plus points just above and below
        // the box under cur. Example: a direct length of 5 m rejects an 11 m best score.
        if (best == null || bestScore > cur.m_82554_(end) * 2.0) {
            Vec3[] edges = {
                    new Vec3(box.f_82288_, Mth.m_14008_(cur.f_82480_, box.f_82289_, box.f_82292_), box.f_82290_),
                    new Vec3(box.f_82288_, Mth.m_14008_(cur.f_82480_, box.f_82289_, box.f_82292_), box.f_82293_),
                    new Vec3(box.f_82291_, Mth.m_14008_(cur.f_82480_, box.f_82289_, box.f_82292_), box.f_82290_),
                    new Vec3(box.f_82291_, Mth.m_14008_(cur.f_82480_, box.f_82289_, box.f_82292_), box.f_82293_),
                    new Vec3(Mth.m_14008_(cur.f_82479_, box.f_82288_, box.f_82291_), box.f_82292_ + HUG,
                            Mth.m_14008_(cur.f_82481_, box.f_82290_, box.f_82293_)),
                    new Vec3(Mth.m_14008_(cur.f_82479_, box.f_82288_, box.f_82291_), box.f_82289_ - HUG,
                            Mth.m_14008_(cur.f_82481_, box.f_82290_, box.f_82293_))
            };
            for (Vec3 c : edges) {
                if (!clear(level, cur, c, shooter)) continue;
                double score = cur.m_82554_(c) + c.m_82554_(end);
                if (!clear(level, c, end, shooter)) score += 8.0;
                if (score < bestScore) {
                    bestScore = score;
                    best = c;
                }
            }
        }
        return best;
    }

    @Nullable
    private static Vec3 scrambleCorner(Level level, BlockPos blocked, Vec3 cur, Vec3 end, @Nullable Entity shooter) {
        // Adds an extra 0.25 m around a four-block obstacle, so the corners sit further from the
        // block the ray keeps hitting.
        AABB box = growObstacle(level, blocked, 4).m_82400_(0.25);
        return bestCorner(level, box, cur, end, shooter);
    }

    private static Vec3 hugPoint(BlockHitResult hit) {
        Direction face = hit.m_82434_();
        return hit.m_82450_().m_82520_(face.m_122429_() * HUG, face.m_122430_() * HUG,
                face.m_122431_() * HUG);
    }

    private static Vec3 slideAlongFace(BlockHitResult hit, Vec3 toward) {
        Direction face = hit.m_82434_();
        Vec3 n = new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_());
        Vec3 loc = hit.m_82450_().m_82549_(n.m_82490_(HUG));
        // Projects the target onto the plane through loc that is parallel to the hit face, then
        // moves 0.55 m from loc toward that projection.
        Vec3 flat = toward.m_82546_(n.m_82490_(toward.m_82546_(loc).m_82526_(n)));
        Vec3 dir = flat.m_82546_(loc);
        // If the target lies straight out from the face, there is no sideways direction; the slide
        // then goes along x on top and bottom faces and along y on side faces.
        if (dir.m_82556_() < 1e-6) {
            Direction.Axis axis = face.m_122434_();
            if (axis == Direction.Axis.Y) dir = new Vec3(1, 0, 0);
            else dir = new Vec3(0, 1, 0);
        }
        return loc.m_82549_(dir.m_82541_().m_82490_(0.55));
    }

    private static List<Vec3> stringPull(Level level, List<Vec3> pins, @Nullable Entity shooter) {
        // Two pins have no middle pin to remove.
        if (pins.size() < 3) return pins;
        boolean changed = true;
        int guard = 0;
        // Repeats until a pass removes nothing, for at most 48 passes. Each middle pin is dropped
        // when its neighbours can see each other, and the end pins are never removed.
        while (changed && guard++ < 48) {
            changed = false;
            for (int i = 1; i < pins.size() - 1; ) {
                Vec3 a = pins.get(i - 1);
                Vec3 c = pins.get(i + 1);
                if (clear(level, a, c, shooter)) {
                    pins.remove(i);
                    changed = true;
                } else {
                    // The index advances only when nothing was removed, because a removal shifts
                    // the next pin into slot i.
                    i++;
                }
            }
        }
        return pins;
    }

    private static boolean isThinPost(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        VoxelShape shape = state.m_60812_(level, pos);
        if (shape.m_83281_()) return false;
        AABB b = shape.m_83215_();
        // Uses the bounding box of the collision shape. Example: 0.25×1.5×0.25 gives volume 0.094
        // and qualifies, while a full 1×1×1 box fails on volume.
        double vol = b.m_82362_() * b.m_82376_() * b.m_82385_();
        if (vol > 0.55) return false;
        return b.m_82362_() < 0.7 && b.m_82385_() < 0.7;
    }

    private static void maybeBeginWrap(List<Wrap> wraps, BlockPos pos, Vec3 tip) {
        // Each block gets at most one wrap.
        for (Wrap w : wraps) if (w.pos.equals(pos)) return;
        Wrap w = new Wrap(pos.m_7949_());
        // Starting lastAngle at the current yaw makes the first update see zero change.
        w.lastAngle = yawAround(pos, tip);
        wraps.add(w);
    }

    private static List<Wrap> updatePostWinds(Level level, List<Wrap> wraps, Vec3 anchor, Vec3 tip,
                                                CompoundTag tag, @Nullable Entity shooter) {
        // This value is not used in the loop below.
        Vec3 lastTip = tip;
        if (tag.m_128441_("FiberLastTipX")) {
            lastTip = new Vec3(tag.m_128459_("FiberLastTipX"), tag.m_128459_("FiberLastTipY"),
                    tag.m_128459_("FiberLastTipZ"));
        }
        Iterator<Wrap> it = wraps.iterator();
        while (it.hasNext()) {
            Wrap w = it.next();
            if (isFree(level, w.pos) || !isThinPost(level, w.pos)) {
                it.remove();
                continue;
            }
            Vec3 center = Vec3.m_82512_(w.pos);
            // Beyond 6 blocks from the tip and 8 from the anchor, the wind decays by 15% per call,
            // and the wrap is dropped once its wind falls below 0.25 rad.
            if (tip.m_82557_(center) > 36.0 && anchor.m_82557_(center) > 64.0) {
                w.wind *= 0.85f;
                if (Math.abs(w.wind) < 0.25f) it.remove();
                continue;
            }
            float ang = yawAround(w.pos, tip);
            // 角度差转弧度
            float delta = Mth.m_14177_(ang - w.lastAngle) * 0.017453292F;
            // Wind builds up only while the tip is within 5 blocks of the post, and is clamped to
            // ±2.5π rad (±450°).
            if (tip.m_82557_(center) < 25.0 && Math.abs(delta) > 0.01f) {
                w.wind += delta;
                w.wind = Mth.m_14036_(w.wind, -7.853982F, 7.853982F);
            }
            w.lastAngle = ang;
            // A nearly unwound post is released only once the anchor can see the tip directly.
            if (Math.abs(w.wind) < 0.25f && clear(level, anchor, tip, shooter)) it.remove();
        }
        return wraps;
    }

    private static List<Vec3> applyPostWinds(Level level, List<Vec3> pins, List<Wrap> wraps,
                                              Vec3 tip) {
        if (wraps.isEmpty() || pins.size() < 2) return pins;
        List<Vec3> out = new ArrayList<>(pins);
        for (Wrap w : wraps) {
            if (Math.abs(w.wind) < WRAP_KEEP) continue;
            Vec3 c = Vec3.m_82512_(w.pos);
            int bestSeg = -1;
            // Only a segment passing within 1.35 blocks of the post centre receives the arc; the
            // nearest such segment wins.
            double bestDist = 1.35;
            for (int i = 1; i < out.size(); i++) {
                double d = distPointToSeg(c, out.get(i - 1), out.get(i));
                if (d < bestDist) {
                    bestDist = d;
                    bestSeg = i;
                }
            }
            if (bestSeg < 0) continue;
            double r = 0.44;
            // Uses one arc point per quarter turn, with 3 to 8 steps. Example: a wind of 3.0 rad
            // gives ceil(3.82) = 4 steps, or 5 points.
            int steps = Math.max(3, Math.min(8, (int) Math.ceil(Math.abs(w.wind) / (Math.PI / 4))));
            float sign = w.wind >= 0 ? 1f : -1f;
            float base = w.lastAngle * 0.017453292F;
            // The arc height is the segment's mid height, clamped to the post block's
            // y+0.12..y+0.95.
            double y = Mth.m_14008_(0.5 * (out.get(bestSeg - 1).f_82480_ + out.get(bestSeg).f_82480_),
                    w.pos.m_123342_() + 0.12, w.pos.m_123342_() + 0.95);
            List<Vec3> arc = new ArrayList<>(steps + 1);
            for (int s = 0; s <= steps; s++) {
                // The arc sweeps |wind| radians at radius 0.44 and always ends at lastAngle, the
                // post-to-tip direction. It starts wind radians back from there, on the side given
                // by the wind's sign.
                float a = base - w.wind + sign * (Math.abs(w.wind) * (s / (float) steps));
                arc.add(new Vec3(c.f_82479_ + Math.cos(a) * r, y, c.f_82481_ + Math.sin(a) * r));
            }
            // Inserted before the segment's end point; later wraps search this grown list.
            out.addAll(bestSeg, arc);
        }
        return out;
    }

    private static double distPointToSeg(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double ab2 = ab.m_82556_();
        // A zero-length segment falls back to the distance from its start point.
        if (ab2 < 1e-8) return p.m_82554_(a);
        double t = Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / ab2, 0, 1);
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    private static float yawAround(BlockPos pos, Vec3 tip) {
        Vec3 c = Vec3.m_82512_(pos);
        // Gives the horizontal angle in degrees, from atan2 of z against x, around the block
        // centre; height is ignored.
        return (float) (Math.atan2(tip.f_82481_ - c.f_82481_, tip.f_82479_ - c.f_82479_) * 57.29577951308232);
    }

    private static List<Wrap> loadWraps(@Nullable CompoundTag tag) {
        List<Wrap> out = new ArrayList<>();
        if (tag == null || !tag.m_128425_(TAG_WRAPS, 9)) return out;
        ListTag list = tag.m_128437_(TAG_WRAPS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            // Positions are read as integer block coordinates, the same way saveWraps writes them.
            Wrap w = new Wrap(new BlockPos(c.m_128451_("x"), c.m_128451_("y"), c.m_128451_("z")));
            w.wind = c.m_128457_("wind");
            w.lastAngle = c.m_128457_("ang");
            out.add(w);
        }
        return out;
    }

    private static void saveWraps(CompoundTag tag, List<Wrap> wraps) {
        ListTag list = new ListTag();
        for (Wrap w : wraps) {
            CompoundTag c = new CompoundTag();
            c.m_128405_("x", w.pos.m_123341_());
            c.m_128405_("y", w.pos.m_123342_());
            c.m_128405_("z", w.pos.m_123343_());
            c.m_128350_("wind", w.wind);
            c.m_128350_("ang", w.lastAngle);
            list.add(c);
        }
        tag.m_128365_(TAG_WRAPS, list);
    }

    private static List<Vec3> downsample(List<Vec3> pins, int max) {
        if (pins.size() <= max) return pins;
        List<Vec3> out = new ArrayList<>(max);
        out.add(pins.get(0));
        // Keeps the first and last pins and picks max-2 middle pins evenly by integer index.
        // Example: 200 pins with max 96 pick index 1 + i·198/95, so i = 1 gives 3 and i = 94 gives
        // 196.
        int mid = max - 2;
        for (int i = 1; i <= mid; i++) {
            int idx = 1 + i * (pins.size() - 2) / (mid + 1);
            out.add(pins.get(Mth.m_14045_(idx, 1, pins.size() - 2)));
        }
        out.add(pins.get(pins.size() - 1));
        return out;
    }

    private static BlockHitResult clip(Level level, Vec3 from, Vec3 to, @Nullable Entity shooter) {
        // Tests against collision shapes and ignores fluids; the shooter is passed as the context
        // entity.
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, shooter));
    }

    static boolean clear(Level level, Vec3 from, Vec3 to, @Nullable Entity shooter) {
        // Counts as clear only when the ray hits nothing; any block hit, even at the endpoint,
        // blocks it.
        return clip(level, from, to, shooter).m_6662_() == HitResult.Type.MISS;
    }

    private static boolean isFree(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Air or a block with an empty collision shape counts as free.
        if (state.m_60795_()) return true;
        return state.m_60812_(level, pos).m_83281_();
    }

    /**
     * Tracks how far the tip has circled one post block: wind is a signed total in radians, and
     * lastAngle is the tip's last yaw in degrees.
     */
    private static final class Wrap {
        final BlockPos pos;
        float wind;
        float lastAngle;

        Wrap(BlockPos pos) {
            this.pos = pos;
        }
    }
}
