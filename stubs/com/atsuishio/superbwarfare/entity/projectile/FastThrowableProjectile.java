// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile (straight flight, hit, explosion).
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.tools.CustomExplosion;
import com.atsuishio.superbwarfare.tools.DamageHandler;
import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class FastThrowableProjectile extends Projectile {
    public float damage, explosionDamage, explosionRadius;
    public int life = 200;

    public FastThrowableProjectile(EntityType<? extends FastThrowableProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = m_9236_();
        Vec3 pos = m_20182_(), v = m_20184_(), next = pos.m_82549_(v);
        if (!level.m_5776_() && !m_213877_()) {
            HitResult hit = level.m_45547_(new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.m_6662_() != HitResult.Type.MISS) next = hit.m_82450_();
            for (Entity e : level.m_6443_(Entity.class, m_20191_().m_82369_(v).m_82400_(1.0), this::canHit)) {
                Optional<Vec3> c = e.m_20191_().m_82400_(0.3).m_82371_(pos, next);
                if (c.isPresent()) {
                    hit = new EntityHitResult(e, c.get());
                    next = c.get();
                }
            }
            if (hit.m_6662_() != HitResult.Type.MISS && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) {
                if (hit instanceof EntityHitResult eh && damage > 0)
                    DamageHandler.doDamage(eh.m_82443_(), ModDamageTypes.causeCustomExplosionDamage(level.m_9598_(), this, m_19749_()), damage);
                causeExplode(hit.m_82450_());
                return;
            }
        }
        m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        if (f_19797_ > life && !level.m_5776_()) causeExplode(m_20182_());
    }

    protected boolean canHit(Entity e) {
        return e != this && e != m_19749_() && e.m_6084_() && e.m_6087_();
    }

    public void causeExplode(Vec3 vec3) {
        new CustomExplosion.Builder(this).attacker(m_19749_()).position(vec3).damage(explosionDamage).radius(explosionRadius).explode();
        m_146870_();
    }
}
