// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.event.GunEventHandler (reload start).
package com.atsuishio.superbwarfare.event;

import com.atsuishio.superbwarfare.data.gun.GunData;
import net.minecraft.world.entity.Entity;

public final class GunEventHandler {
    public static final GunEventHandler INSTANCE = new GunEventHandler();

    public void tryStartReload(Entity shooter, GunData data) {
        if (data.shouldStartReloading(shooter)) data.reloadAmmo(shooter, false);
    }
}
