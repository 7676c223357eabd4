package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Manoeuvring AA missile: Igla/Javelin missiles fired with the manoeuvring ammo are marked (persistent NBT)
 * and hard-pursue their target; unmarked ones get the same pursuit only against drones.
 */
public final class ManeuveringAaMissile {
    public static final String TAG = "SbwEwManeuvering";
    private static final double SPEED = 3.0;
    private static final double MAX_SPEED = 3.5;

    private ManeuveringAaMissile() {}

    /** Whether the gun's selected ammo is the manoeuvring AA missile. */
    public static boolean isOurAmmo(GunData data) {
        if (data == null) return false;
        try {
            ItemStack selected = data.selectedAmmoConsumer().stack();
            return !selected.m_41619_() && selected.m_150930_(SbwEwAddon.MANEUVERING_AA_MISSILE.get());
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void markIfOurs(GunData data, Entity projectile) {
        if (projectile != null && isOurAmmo(data)) projectile.getPersistentData().m_128379_(TAG, true);
    }

    public static boolean isMarked(Entity projectile) {
        return projectile != null && projectile.getPersistentData().m_128471_(TAG);
    }

    /**
     * Server, end of each missile tick: marked missiles (any target) and missiles locked on a drone turn toward
     * the target's lead point and fly at full speed; when the target is within one step the missile faces it and
     * its velocity points straight at it, at no less than flight speed, so the next move hits.
     */
    public static void tickAirIntercept(MissileProjectile missile) {
        if (missile == null || missile.m_9236_().m_5776_()) return;
        String id = missile.getTargetUUID();
        if (id == null || id.isEmpty() || "none".equals(id) || "undefined".equals(id)) return;
        Entity target = EntityFindUtil.findEntity(missile.m_9236_(), id);
        boolean marked = isMarked(missile);
        if (target == null || !target.m_6084_() || !(marked || target instanceof DroneEntity)) return;

        Vec3 aim = target.m_20191_().m_82399_();
        Vec3 to = aim.m_82546_(missile.m_20182_());
        double dist = to.m_82553_();
        if (dist <= SPEED + 1.0) {
            missile.turn(to, 180.0F);
            missile.m_20256_(to.m_82541_().m_82490_(Math.max(dist, SPEED)));
            return;
        }
        Vec3 lead = aim.m_82549_(target.m_20184_().m_82490_(Math.min(20.0, dist / SPEED)));
        missile.turn(lead.m_82546_(missile.m_20182_()).m_82541_(), marked ? 18.0F : 10.0F);
        Vec3 v = missile.m_20154_().m_82490_(marked ? SPEED + 0.2 : SPEED);
        missile.m_20256_(v.m_82553_() > MAX_SPEED ? v.m_82541_().m_82490_(MAX_SPEED) : v);
    }
}
