/*
 * Estimates how much a straight radio path between two points is weakened, as two separate figures
 * that callers combine. The first is a terrain cost in metres, found by sampling block states
 * along the segment. The second is a jammer penalty clamped to 0..1, found from how far each
 * jammer in JammerBlockEntity.getActiveJammers sits from the segment. terrainPathCostMeters prices
 * each newly entered block through blockAttenuationMeters, adds growing penalties for runs of
 * solid blocks, and then adds half of undergroundEnclosureTax for each endpoint.
 * calculateSignalStrength folds both figures into one 0..1 value against a 3400 budget. The class
 * keeps no state of its own.
 */
package com.example.sbw_ew_addon;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/**
 * Lightweight radio path model: samples blocks along the path, terrain attenuation from
 * {@link net.minecraft.world.level.block.state.BlockState} (hardness + special blocks),
 * plus contributions from every {@link JammerBlockEntity#getActiveJammers active EW jammer}.
 * <p>
 * Long runs of solid blocks add extra cost, and an underground tax at both endpoints raises the cost
 * for radios in dark or deep places.
 */
public final class RadioSignalPropagator {

    /**
     * Holds only static helpers, so no instances are made.
     */
    private RadioSignalPropagator() {
    }

    /**
     * Extra jammer-inflicted penalty along the segment (0..1), from the critical, moderate and jam radius
     * bands of each powered jammer.
     */
    public static double jammerPathPenalty(Level level, Vec3 start, Vec3 end) {
        double jammerPenalty = 0.0;
        Set<BlockPos> activeJammers = JammerBlockEntity.getActiveJammers(level);
        // The jammer set is shared, so the loop holds the set's monitor; code that updates the set
        // under the same lock cannot change it while it is being iterated.
        synchronized (activeJammers) {
            for (BlockPos jammerPos : activeJammers) {
                // Jammer positions failing the m_46749_ check are skipped before the block entity
                // is fetched.
                if (!level.m_46749_(jammerPos))
                    continue;
                BlockEntity be = level.m_7702_(jammerPos);
                if (!(be instanceof JammerBlockEntity jammer))
                    continue;
                // A jammer counts only when both its block state's POWERED property and hasPower()
                // are true.
                if (!jammer.m_58900_().m_61143_(JammerBlock.POWERED) || !jammer.hasPower())
                    continue;

                // The jammer is measured from the centre of its block.
                Vec3 jPos = new Vec3(jammerPos.m_123341_() + 0.5, jammerPos.m_123342_() + 0.5, jammerPos.m_123343_() + 0.5);
                double distToPath = distToSegment(jPos, start, end);
                double crit = jammer.getCriticalRadius();
                double mod = jammer.getModerateRadius();
                double jam = jammer.getJamRadius();

                // Bands are tested innermost first, so each jammer adds only one amount. Penalties
                // from several jammers add up and are clamped at the return, e.g. two jammers in
                // the moderate band give 0.55 + 0.55 = 1.1, returned as 1.0.
                if (distToPath <= crit) {
                    jammerPenalty += 1.0;
                } else if (distToPath <= mod) {
                    jammerPenalty += 0.55;
                } else if (distToPath <= jam) {
                    jammerPenalty += 0.25;
                }
            }
        }
        return Math.min(1.0, jammerPenalty);
    }

    /**
     * Terrain attenuation cost along the segment.
     * Includes underground enclosure tax at both endpoints.
     */
    public static double terrainPathCostMeters(Level level, Vec3 start, Vec3 end) {
        double dx = end.f_82479_ - start.f_82479_;
        double dy = end.f_82480_ - start.f_82480_;
        double dz = end.f_82481_ - start.f_82481_;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Paths shorter than half a block return before the endpoint taxes are added, so they cost
        // nothing at all.
        if (len < 0.5) {
            return 0.0;
        }

        // Example: a 100-block path gives ceil(35) = 35 steps of about 2.86 blocks, a 10-block
        // path is raised to 4 steps of 2.5, and a 300-block path is capped at 72 steps of about
        // 4.17.
        int steps = clampSteps(len);
        double step = len / steps;
        double inv = 1.0 / len;
        double vx = dx * inv;
        double vy = dy * inv;
        double vz = dz * inv;

        double cost = 0.0;
        // Consecutive solid (or unloaded) blocks along the path.
        int solidStreak = 0;

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int lastX = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;
        int lastZ = Integer.MIN_VALUE;

        // Samples run from i = 1 to steps - 1, so neither endpoint block is priced. With 4 steps
        // over 10 blocks, the samples fall at 2.5, 5 and 7.5 blocks along the path.
        for (int i = 1; i < steps; i++) {
            double t = i * step;
            int bx = floor(start.f_82479_ + vx * t);
            int by = floor(start.f_82480_ + vy * t);
            int bz = floor(start.f_82481_ + vz * t);

            // Consecutive samples in the same block are priced once. This happens on short paths,
            // e.g. a 2-block path has a step of 0.5.
            if (bx == lastX && by == lastY && bz == lastZ) {
                continue;
            }
            lastX = bx;
            lastY = by;
            lastZ = bz;
            // One mutable cursor is reset for every sample and used only within that iteration.
            cursor.m_122178_(bx, by, bz);

            // Positions failing m_46749_ cost 25 and extend the solid streak, so they also feed
            // the long-run penalties below.
            if (!level.m_46749_(cursor)) {
                /* Unloaded chunks count as expensive solid terrain rather than free air. */
                cost += 25.0;
                solidStreak++;
                continue;
            }
            BlockState state = level.m_8055_(cursor);
            // Blocks passing m_60795_ add nothing and end any solid run.
            if (state.m_60795_()) {
                solidStreak = 0;
                continue;
            }
            FluidState fluid = state.m_60819_();
            // A block with a non-empty fluid costs 0.8 only when it fails m_280555_. Fluid in a
            // block that passes m_280555_ falls through to solid pricing.
            if (!fluid.m_76178_() && !state.m_280555_()) {
                cost += 0.8;
                solidStreak = 0;
                continue;
            }
            if (!state.m_280555_()) {
                /* Non-solid blocks cost little. */
                cost += 0.15;
                solidStreak = 0;
                continue;
            }
            // The streak counts consecutive blocks that pass m_280555_ or fail m_46749_. From the
            // 8th block on, each block adds (streak - 7) * 2.5: 2.5 at the 8th block, 5 at the
            // 9th, up to 32.5 at the 20th. That totals 227.5 over blocks 8 to 20, before the 40
            // added below.
            int faceStreakSnapshot = ++solidStreak;
            double blockCost = blockAttenuationMeters(level, cursor, state);
            cost += blockCost;
            if (faceStreakSnapshot >= 8) {
                /* Growing penalty for long runs of solid blocks (deep rock). */
                cost += (faceStreakSnapshot - 7) * 2.5;
            }
            if (faceStreakSnapshot >= 20) {
                cost += 40.0;
                // Sampling stops here, but both endpoint taxes are still added after the loop.
                break;
            }
        }

        // Each endpoint contributes half its tax, e.g. a tax of 10 adds 5.
        cost += undergroundEnclosureTax(level, start) * 0.5;
        cost += undergroundEnclosureTax(level, end) * 0.5;
        return cost;
    }

    /**
     * Penalise radios buried in dark caves / below terrain. Amount scales with sky exposure and depth.
     */
    private static double undergroundEnclosureTax(Level level, Vec3 at) {
        // An endpoint position failing m_46749_ gets a flat 10, whatever its height.
        BlockPos p = BlockPos.m_274446_(at);
        if (!level.m_46749_(p)) {
            return 10.0;
        }
        int sky = level.m_45517_(LightLayer.SKY, p);
        double tax = 0.0;
        // Sky light is banded: 0 adds 10, 1 to 3 adds 5, 4 to 7 adds 2, and 8 or more adds
        // nothing.
        if (sky <= 0) {
            tax += 10.0;
        } else if (sky < 4) {
            tax += 5.0;
        } else if (sky < 8) {
            tax += 2.0;
        }
        // The depth terms stack: y below 0 adds 6, and y below -32 adds a further 10. Example: sky
        // light 2 at y = -40 gives 5 + 6 + 10 = 21.
        if (at.f_82480_ < 0.0) {
            tax += 6.0;
        }
        if (at.f_82480_ < -32.0) {
            tax += 10.0;
        }
        return Math.min(28.0, tax);
    }

    /**
     * Maps a collision-solid block to an approximate attenuation cost. A few blocks and tags have fixed
     * costs; everything else scales with block hardness.
     */
    private static double blockAttenuationMeters(Level level, BlockPos pos, BlockState state) {
        // Fixed costs for the listed blocks and tags are tested first, so those blocks never reach
        // the hardness bands below.
        if (state.m_60713_(Blocks.f_50058_)) {
            return 0.55;
        }
        if (state.m_60713_(Blocks.f_50185_) || state.m_204336_(BlockTags.f_13049_)) {
            return 0.55;
        }
        if (state.m_60713_(Blocks.f_152498_)) {
            return 1.4;
        }
        if (state.m_60713_(Blocks.f_50126_) || state.m_60713_(Blocks.f_50354_)) {
            return 0.55;
        }
        if (state.m_60713_(Blocks.f_50568_)) {
            return 0.55;
        }
        if (state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_278394_) || state.m_204336_(BlockTags.f_13041_)
                || state.m_204336_(BlockTags.f_13089_) || state.m_204336_(BlockTags.f_13039_)
                || state.m_204336_(BlockTags.f_13055_)) {
            return 1.2;
        }
        if (state.m_60713_(Blocks.f_50183_)) {
            return 1.2;
        }
        if (state.m_204336_(BlockTags.f_13103_) || state.m_204336_(BlockTags.f_13036_)
                || state.m_204336_(BlockTags.f_13031_) || state.m_204336_(BlockTags.f_13030_)) {
            return 2.0;
        }
        float hardness = state.m_60800_(level, pos);
        // A negative hardness from m_60800_ gets a flat cost of 90.
        if (hardness < 0.0F) {
            return 90.0;
        }
        // Hardness bands give, for example: 0.5 → 3.0, 1.5 → 8.5, 3 → 20, 50 → 200. The cost jumps
        // at band edges, e.g. 0.6 → 3.2, while just above 0.6 it is about 5.8.
        if (hardness <= 0.6F) {
            return 2.0 + hardness * 2.0;
        }
        if (hardness <= 2.0F) {
            return 4.0 + hardness * 3.0;
        }
        if (hardness <= 5.0F) {
            return 8.0 + hardness * 4.0;
        }
        return 25.0 + hardness * 3.5;
    }

    /**
     * Legacy scalar in [0,1] for call sites that want one number (point-to-point), from distance plus
     * terrain cost and the jammer penalty.
     */
    @Deprecated
    public static double calculateSignalStrength(Level level, BlockPos posA, BlockPos posB) {
        // Both positions are taken at their block centres, matching how jammer positions are
        // measured.
        Vec3 a = new Vec3(posA.m_123341_() + 0.5, posA.m_123342_() + 0.5, posA.m_123343_() + 0.5);
        Vec3 b = new Vec3(posB.m_123341_() + 0.5, posB.m_123342_() + 0.5, posB.m_123343_() + 0.5);
        double jam = jammerPathPenalty(level, a, b);
        double terrain = terrainPathCostMeters(level, a, b);
        double dist = Math.sqrt(posA.m_123331_(posB));
        double spent = dist + terrain;
        // Distance plus terrain cost is spent from a 3400 budget, and a jam of 1 or more gives 0.
        // Example: dist 1000 and terrain 700 leave 0.5, and a jam of 0.25 turns that into 0.375.
        if (spent > 3400.0 || jam >= 1.0) {
            return 0.0;
        }
        double remaining = 1.0 - spent / 3400.0;
        return Math.max(0.0, remaining * (1.0 - jam));
    }

    private static int clampSteps(double len) {
        // This gives about 0.35 samples per block, kept between 4 and 72.
        int steps = (int) Math.ceil(len * 0.35);
        return Math.max(4, Math.min(72, steps));
    }

    private static int floor(double v) {
        int i = (int) v;
        // The int cast truncates toward zero, so negative fractions need one subtracted: -0.5
        // casts to 0 and is returned as -1, while 3.7 gives 3.
        return v < i ? i - 1 : i;
    }

    private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        double l2 = a.m_82557_(b);
        // A zero l2 means start and end coincide, so the result is measured to a alone.
        if (l2 == 0.0)
            return p.m_82554_(a);
        double t = ((p.f_82479_ - a.f_82479_) * (b.f_82479_ - a.f_82479_)
                + (p.f_82480_ - a.f_82480_) * (b.f_82480_ - a.f_82480_)
                + (p.f_82481_ - a.f_82481_) * (b.f_82481_ - a.f_82481_)) / l2;
        // The projection parameter is clamped so points beyond either end measure to that end.
        // Example: a = (0,0,0), b = (10,0,0), p = (15,3,0) gives t = 1.5, clamped to 1, so the
        // projection is b.
        t = Math.max(0, Math.min(1, t));
        Vec3 projection = new Vec3(
                a.f_82479_ + t * (b.f_82479_ - a.f_82479_),
                a.f_82480_ + t * (b.f_82480_ - a.f_82480_),
                a.f_82481_ + t * (b.f_82481_ - a.f_82481_));
        return p.m_82554_(projection);
    }
}
