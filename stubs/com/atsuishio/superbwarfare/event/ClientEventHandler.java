// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.event.ClientEventHandler (client aim state; launcher lock-on seeking each tick).
package com.atsuishio.superbwarfare.event;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.atsuishio.superbwarfare.tools.SeekTool;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientEventHandler {
    public static final ClientEventHandler INSTANCE = new ClientEventHandler();
    public static double zoomTime, gunSpread;
    public static boolean holdingFireKey, zoom, lockOn;
    public static Entity nearestEntity, seekingEntity, lockingEntity;
    public static Vec3 seekingPos, lockingPos;
    public static int seekingTime, guideType;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (event.phase == TickEvent.Phase.END && player != null && player.m_21205_().m_41720_() instanceof GunItem)
            lockWeaponSeeking(player, player.m_21205_());
    }

    public void lockWeaponSeeking(Player player, ItemStack stack) {
        GunData data = GunData.from(stack);
        if (zoomTime <= 0.7 || !holdingFireKey || !data.hasEnoughAmmoToShoot(player)) {
            seekFailure(player);
            return;
        }
        Entity e = SeekTool.seekLivingEntity(player, data.get(GunProp.SEEK_RANGE), data.get(GunProp.SEEK_ANGLE));
        nearestEntity = e;
        if (e == null || e != seekingEntity) {
            seekingEntity = e;
            seekingTime = e == null ? 0 : 1;
            lockOn = false;
            lockingEntity = null;
            return;
        }
        seekingPos = e.m_20182_();
        if (++seekingTime == 2) playLockingSound(data, player);
        if (seekingTime > data.get(GunProp.SEEK_TIME) && !lockOn) {
            lockOn = true;
            lockingEntity = e;
            lockingPos = e.m_20182_();
            playLockedSound(data, player);
        }
    }

    public void seekFailure(Player player) {
        seekingTime = 0;
        lockOn = false;
        lockingPos = null;
        lockingEntity = null;
        seekingEntity = null;
    }

    /**
     * Both sound hooks have empty bodies here, so seeking and lock-on make no sound, whereas the
     * mod's client handler plays its seek and lock sounds at these points.
     */
    public void playLockingSound(GunData data, Player player) {
    }

    public void playLockedSound(GunData data, Player player) {
    }
}
