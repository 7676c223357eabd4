// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.item.gun.launcher.IglaItem (launches an Igla missile).
package com.atsuishio.superbwarfare.item.gun.launcher;

import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.entity.projectile.IglaMissileEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class IglaItem extends GunItem {
    public IglaItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public void shoot(ShootParameters parameters) {
        Level level = parameters.level;
        IglaMissileEntity missile = new IglaMissileEntity(ModEntities.IGLA_9K38_MISSILE.get(), level);
        missile.launch(parameters);
        level.m_7967_(missile);
    }
}
