// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.entity.projectile.JavelinMissileEntity (Javelin missile).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class JavelinMissileEntity extends MissileProjectile {
    public JavelinMissileEntity(EntityType<? extends JavelinMissileEntity> type, Level level) {
        super(type, level);
        damage = 500;
        explosionDamage = 120;
        explosionRadius = 9;
        turnSpeed = 6;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
    }
}
