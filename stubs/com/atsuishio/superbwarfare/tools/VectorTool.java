// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.tools.VectorTool (vector maths).
package com.atsuishio.superbwarfare.tools;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class VectorTool {
    public static double calculateAngle(Vec3 a, Vec3 b) {
        double l = a.m_82553_() * b.m_82553_();
        return l == 0 ? 0 : Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, a.m_82526_(b) / l))));
    }

    public static Vec3 lerpGetEntityBoundingBoxCenter(Entity e, float pt) {
        return new Vec3(e.f_19854_ + (e.m_20185_() - e.f_19854_) * pt,
                e.f_19855_ + (e.m_20186_() - e.f_19855_) * pt + e.m_20206_() / 2,
                e.f_19856_ + (e.m_20189_() - e.f_19856_) * pt);
    }
}
