// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.item.gun.GunItem (base of guns; shoot hook).
package com.atsuishio.superbwarfare.item.gun;

import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import net.minecraft.world.item.Item;

public class GunItem extends Item {
    public GunItem(Item.Properties properties) {
        super(properties);
    }

    public void shoot(ShootParameters parameters) {
    }
}
