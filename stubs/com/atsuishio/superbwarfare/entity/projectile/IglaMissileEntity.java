// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.entity.projectile.IglaMissileEntity (Igla 9K38 missile).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IglaMissileEntity extends MissileProjectile {
    public IglaMissileEntity(EntityType<? extends IglaMissileEntity> type, Level level) {
        super(type, level);
        damage = 250;
        explosionDamage = 100;
        explosionRadius = 6;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
    }
}
