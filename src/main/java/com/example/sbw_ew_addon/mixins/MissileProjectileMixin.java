/*
 * At the start of each server-side tick, lets a missile's target be switched to a nearby heat
 * flare. Destructive rockets are skipped, and the search runs only while flares are active and
 * only on throttled ticks. Radii depend on whether the missile is a maneuvering AA missile and
 * whether it is already distracted. findBestNearbyFlare filters candidates against
 * resolveAimPoint, and the nearest qualifying flare becomes the new target UUID.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import com.example.sbw_ew_addon.DestructiveRocket;
import com.example.sbw_ew_addon.HeatFlareEntity;
import com.example.sbw_ew_addon.ManeuveringAaMissile;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MissileProjectile.class, remap = false)
public abstract class MissileProjectileMixin {

    /**
     * For ordinary missiles, a flare counts within 48 of the missile or within 40 of the aim
     * point. Once distracted, the missile keeps searching within 64.
     */
    private static final double FLARE_NEAR_MISSILE = 48.0;
    private static final double FLARE_NEAR_TARGET = 40.0;
    private static final double FLARE_HOLD_RANGE = 64.0;
    /**
     * Maneuvering AA missiles use wider radii.
     */
    private static final double MANEUVER_FLARE_NEAR_MISSILE = 80.0;
    private static final double MANEUVER_FLARE_NEAR_TARGET = 64.0;
    private static final double MANEUVER_FLARE_HOLD = 96.0;

    @Inject(method = {"tick", "m_8119_"}, at = @At("HEAD"))
    private void sbwEw$distractToNearestNearbyFlare(CallbackInfo ci) {
        MissileProjectile self = (MissileProjectile) (Object) this;
        if (self.m_9236_().m_5776_()) return;
        if (DestructiveRocket.isMarked(self)) return;
        // The global count check skips the world query entirely when no flare is active.
        if (HeatFlareEntity.getActiveCount() <= 0) return;

        boolean maneuver = ManeuveringAaMissile.isMarked(self);
        // Mask 1 runs on even f_19797_ and mask 3 on every fourth tick. For example, 6&1=0 runs
        // but 6&3=2 skips.
        int mask = (self.distracted || maneuver) ? 1 : 3;
        if ((self.f_19797_ & mask) != 0) {
            return;
        }

        double hold = maneuver ? MANEUVER_FLARE_HOLD : FLARE_HOLD_RANGE;
        double nearM = maneuver ? MANEUVER_FLARE_NEAR_MISSILE : FLARE_NEAR_MISSILE;
        double nearT = maneuver ? MANEUVER_FLARE_NEAR_TARGET : FLARE_NEAR_TARGET;
        // Search half-size for an undistracted ordinary missile is max(48,40)=48, and for an
        // undistracted maneuver missile it is 80. Distracted missiles use 64 or 96.
        double searchR = self.distracted ? hold : Math.max(nearM, nearT);
        HeatFlareEntity best = findBestNearbyFlare(self, searchR, nearM, nearT, hold);
        if (best == null) {
            return;
        }

        self.setTargetUUID(best.m_20148_().toString());
        self.distracted = true;
    }

    private static HeatFlareEntity findBestNearbyFlare(MissileProjectile missile, double searchRange,
            double nearMissile, double nearTarget, double holdRange) {
        // Only flares inside a cube grown by searchRange around m_20191_ are considered. A flare
        // near the aim point but outside this cube is never found.
        AABB box = missile.m_20191_();
        List<HeatFlareEntity> flares = missile.m_9236_().m_6443_(HeatFlareEntity.class,
                new AABB(
                        box.f_82288_ - searchRange,
                        box.f_82289_ - searchRange,
                        box.f_82290_ - searchRange,
                        box.f_82291_ + searchRange,
                        box.f_82292_ + searchRange,
                        box.f_82293_ + searchRange),
                Entity::m_6084_);
        if (flares.isEmpty()) return null;

        Vec3 aim = resolveAimPoint(missile);
        // Distraction widens the missile-side radius to holdRange. For example, an ordinary
        // missile's 48 becomes 64, which is compared squared as 4096.
        double nearMissileSq = missile.distracted ? holdRange : nearMissile;
        nearMissileSq *= nearMissileSq;
        double nearTargetSq = nearTarget * nearTarget;

        HeatFlareEntity best = null;
        double bestDistToMissile = Double.MAX_VALUE;
        for (HeatFlareEntity flare : flares) {
            double distMissile = missile.m_20280_(flare);
            boolean nearMissileOk = distMissile <= nearMissileSq;
            boolean nearTargetOk = aim.m_82531_(flare.m_20185_(), flare.m_20186_(), flare.m_20189_()) <= nearTargetSq;
            if (!(nearMissileOk || nearTargetOk)) {
                continue;
            }
            // Either radius qualifies a flare. Only a strictly smaller m_20280_ replaces the best,
            // so ties keep the first flare seen.
            if (distMissile < bestDistToMissile) {
                bestDistToMissile = distMissile;
                best = flare;
            }
        }
        return best;
    }

    private static Vec3 resolveAimPoint(MissileProjectile missile) {
        try {
            String uuid = missile.getTargetUUID();
            // Null, empty, none and undefined all count as no entity target.
            if (uuid == null || uuid.isEmpty() || "none".equals(uuid) || "undefined".equals(uuid)) {
                if (missile.targetPos != null) {
                    return missile.targetPos;
                }
            } else {
                Entity target = EntityFindUtil.findEntity(missile.m_9236_(), uuid);
                // A flare target is not used as the aim point. Any exception thrown during the
                // lookup is swallowed and drops to the fallbacks below.
                if (target != null && target.m_6084_() && !(target instanceof HeatFlareEntity)) {
                    return target.m_20182_();
                }
            }
        } catch (Throwable ignored) {
            // fall through
        }

        if (missile.targetPos != null) {
            return missile.targetPos;
        }
        // The last resort is a point 8 times m_20184_ ahead of m_20182_.
        return missile.m_20182_().m_82549_(missile.m_20184_().m_82490_(8.0));
    }
}
