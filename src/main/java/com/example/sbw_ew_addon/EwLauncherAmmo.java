package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.data.gun.AmmoConsumer;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Ammo auto-select for the EW launchers: when the launcher holds no loaded round and the selected ammo type has
 * none in the shooter's inventory, switch to the first ammo type that has some. Counts the inventory itself, never
 * through GunData's hasBackupAmmo / shouldStartReloading / reloadAmmo (the mixins hook those).
 */
public final class EwLauncherAmmo {
    private EwLauncherAmmo() {}

    private static boolean isEwLauncher(GunData data) {
        Item item = data == null ? null : data.stack().m_41720_();
        return item instanceof EwIglaItem || item instanceof EwJavelinItem;
    }

    public static void autoSelectAvailable(GunData data, Entity entity) {
        if (!(entity instanceof Player player) || !isEwLauncher(data)) return;
        List<AmmoConsumer> consumers = data.get(GunProp.AMMO_CONSUMER);
        if (consumers == null || consumers.size() < 2 || data.ammo.get() > 0
                || count(player, data.selectedAmmoConsumer()) > 0) return;
        for (int i = 0; i < consumers.size(); i++) {
            if (count(player, consumers.get(i)) > 0) {
                data.changeAmmoConsumer(i, entity);
                return;
            }
        }
    }

    public static boolean anyBackupAmmo(GunData data, Entity entity) {
        if (!(entity instanceof Player player) || !isEwLauncher(data)) return false;
        List<AmmoConsumer> consumers = data.get(GunProp.AMMO_CONSUMER);
        if (consumers == null) return false;
        for (AmmoConsumer c : consumers) {
            if (count(player, c) > 0) return true;
        }
        return false;
    }

    private static int count(Player player, AmmoConsumer consumer) {
        ItemStack ammo = consumer == null ? ItemStack.f_41583_ : consumer.stack();
        if (ammo.m_41619_()) return 0;
        int n = 0;
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_150930_(ammo.m_41720_())) n += s.m_41613_();
        }
        ItemStack off = player.m_21206_();
        if (off.m_150930_(ammo.m_41720_())) n += off.m_41613_();
        return n;
    }
}
