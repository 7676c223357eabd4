// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.tools.TraceTool (what a drone looks at).
package com.atsuishio.superbwarfare.tools;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class TraceTool {
    public static Entity droneFindLookingEntity(Entity entity, Vec3 pos, double entityReach, float ticks) {
        Vec3 view = entity.m_20252_(ticks);
        Vec3 to = pos.m_82549_(view.m_82490_(entityReach));
        AABB box = entity.m_20191_().m_82369_(view.m_82490_(entityReach)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(entity, pos, to, box, e -> !e.m_5833_() && e != entity, entityReach * entityReach);
        return hit == null ? null : hit.m_82443_();
    }
}
