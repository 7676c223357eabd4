// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.BlockGetter.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    @Nullable BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    default BlockHitResult m_45547_(ClipContext c) {
        Vec3 a = c.m_45702_(), b = c.m_45693_();
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        int x = (int) Math.floor(a.f_82479_), y = (int) Math.floor(a.f_82480_), z = (int) Math.floor(a.f_82481_);
        int ex = (int) Math.floor(b.f_82479_), ey = (int) Math.floor(b.f_82480_), ez = (int) Math.floor(b.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - frac(a.f_82479_) : frac(a.f_82479_));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - frac(a.f_82480_) : frac(a.f_82480_));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - frac(a.f_82481_) : frac(a.f_82481_));
        // Minecraft walks the whole segment; here the walk stops after 4096 blocks and reports a
        // miss.
        for (int n = 0; n < 4096; n++) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState st = m_8055_(p);
            BlockHitResult h = clipShape(c.m_45694_(st, this, p), a, b, p);
            BlockHitResult hf = clipShape(c.m_45698_(st.m_60819_(), this, p), a, b, p);
            if (hf != null && (h == null || a.m_82557_(hf.m_82450_()) < a.m_82557_(h.m_82450_()))) h = hf;
            if (h != null) return h;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) { if (tx > 1) break; x += sx; tx += tdx; }
            else if (ty <= tz) { if (ty > 1) break; y += sy; ty += tdy; }
            else { if (tz > 1) break; z += sz; tz += tdz; }
        }
        Direction d = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.m_82426_(b, d, BlockPos.m_274446_(b));
    }

    private static double frac(double v) { return v - Math.floor(v); }

    private static BlockHitResult clipShape(VoxelShape shape, Vec3 a, Vec3 b, BlockPos p) {
        if (shape.m_83281_()) return null;
        double[] o = {a.f_82479_, a.f_82480_, a.f_82481_}, d = {b.f_82479_ - o[0], b.f_82480_ - o[1], b.f_82481_ - o[2]};
        double best = Double.MAX_VALUE;
        Direction face = null;
        // Only the shape's overall bounding box is tested, so an L-shaped shape is hit as its
        // enclosing box; Minecraft tests each of the shape's own boxes.
        for (AABB r : java.util.List.of(shape.m_83215_())) {
            double[] lo = {r.f_82288_ + p.m_123341_(), r.f_82289_ + p.m_123342_(), r.f_82290_ + p.m_123343_()};
            double[] hi = {r.f_82291_ + p.m_123341_(), r.f_82292_ + p.m_123342_(), r.f_82293_ + p.m_123343_()};
            double t0 = 0, t1 = 1;
            int axis = -1;
            boolean ok = true;
            for (int i = 0; i < 3 && ok; i++) {
                if (d[i] == 0) { ok = o[i] >= lo[i] && o[i] <= hi[i]; continue; }
                double u = (lo[i] - o[i]) / d[i], v = (hi[i] - o[i]) / d[i];
                if (u > v) { double s = u; u = v; v = s; }
                if (u > t0) { t0 = u; axis = i; }
                t1 = Math.min(t1, v);
                ok = t0 <= t1;
            }
            if (!ok || t0 >= best) continue;
            best = t0;
            face = axis < 0 ? null : axis == 0 ? (d[0] > 0 ? Direction.WEST : Direction.EAST)
                    : axis == 1 ? (d[1] > 0 ? Direction.DOWN : Direction.UP) : (d[2] > 0 ? Direction.NORTH : Direction.SOUTH);
            if (axis < 0) face = Direction.UP;
        }
        if (best == Double.MAX_VALUE) return null;
        Vec3 hit = new Vec3(o[0] + d[0] * best, o[1] + d[1] * best, o[2] + d[2] * best);
        return new BlockHitResult(hit, face, p, best == 0);
    }
}
