// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.entity.projectile.MissileProjectile (guided missile: turns toward its target each tick).
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class MissileProjectile extends FastThrowableProjectile {
    public Vec3 targetPos;
    public boolean distracted;
    public int guideType;
    public float turnSpeed = 10;
    private String targetUUID = "none";

    public MissileProjectile(EntityType<? extends MissileProjectile> type, Level level) {
        super(type, level);
    }

    public String getTargetUUID() {
        return targetUUID;
    }

    public void setTargetUUID(String uuid) {
        this.targetUUID = uuid;
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    public void setTargetVec(Vec3 vec) {
        this.targetPos = vec;
    }

    public void launch(ShootParameters p) {
        m_5602_(p.shooter);
        m_6034_(p.shootPosition.f_82479_, p.shootPosition.f_82480_, p.shootPosition.f_82481_);
        Vec3 d = p.shootDirection;
        m_6686_(d.f_82479_, d.f_82480_, d.f_82481_, p.data.get(GunProp.VELOCITY).floatValue(), 1.0F);
        if (p.targetEntityUUID != null) setTargetUUID(p.targetEntityUUID.toString());
        if (p.targetPos != null) {
            setTargetVec(p.targetPos);
            setGuideType(1);
        }
    }

    private void face(Vec3 v) {
        m_146922_((float) Math.toDegrees(-Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(-Math.atan2(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_))));
    }

    @Override
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_((f_19796_.m_188501_() - 0.5) * 0.0172275 * inaccuracy,
                (f_19796_.m_188501_() - 0.5) * 0.0172275 * inaccuracy, (f_19796_.m_188501_() - 0.5) * 0.0172275 * inaccuracy).m_82490_(velocity);
        m_20256_(v);
        face(v);
    }

    private static float wrap(float deg) {
        return ((deg % 360 + 540) % 360) - 180;
    }

    public void turn(Vec3 vec3, float turnSpeed) {
        float y = m_146908_(), x = m_146909_();
        face(vec3);
        float dy = wrap(m_146908_() - y), dx = wrap(m_146909_() - x);
        m_146922_(y + Math.max(-turnSpeed, Math.min(turnSpeed, dy)));
        m_146926_(x + Math.max(-turnSpeed, Math.min(turnSpeed, dx)));
    }

    @Override
    public void m_8119_() {
        if (!m_9236_().m_5776_()) {
            Entity target = EntityFindUtil.findEntity(m_9236_(), targetUUID);
            Vec3 aim = target != null && target.m_6084_() ? target.m_20191_().m_82399_() : targetPos;
            if (aim != null) {
                double speed = m_20184_().m_82553_();
                turn(aim.m_82546_(m_20182_()), turnSpeed);
                m_20256_(m_20154_().m_82490_(speed));
            }
        }
        super.m_8119_();
    }
}
