// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.item.gun.launcher.JavelinItem (launches a Javelin missile).
package com.atsuishio.superbwarfare.item.gun.launcher;

import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.entity.projectile.JavelinMissileEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class JavelinItem extends GunItem {
    public JavelinItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public void shoot(ShootParameters parameters) {
        Level level = parameters.level;
        JavelinMissileEntity missile = new JavelinMissileEntity(ModEntities.JAVELIN_MISSILE.get(), level);
        missile.launch(parameters);
        level.m_7967_(missile);
    }
}
