/*
 * Hooks the Javelin launcher's shoot call the same way the Igla hook does. Parameters are captured
 * at HEAD into a thread-local, read inside the addFreshEntity redirect, and cleared at RETURN. The
 * spawned entity is tagged for maneuvering AA or destructive ammo. Destructive missiles get a
 * block target for DestructiveBlockGuidance, while drone targets and maneuvering AA ammo are
 * relaunched at speed 3.0F.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.data.gun.ShootParameters;
import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.item.gun.launcher.JavelinItem;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import com.example.sbw_ew_addon.DestructiveBlockGuidance;
import com.example.sbw_ew_addon.DestructiveRocket;
import com.example.sbw_ew_addon.DestructiveRocketFxTracker;
import com.example.sbw_ew_addon.ManeuveringAaMissile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = JavelinItem.class, remap = false)
public abstract class JavelinItemMixin {

    /**
     * Holds one slot per thread. It is non-null only between the HEAD and RETURN injections of a
     * shoot call on that thread.
     */
    private static final ThreadLocal<ShootParameters> sbwEw$PARAMS = new ThreadLocal<>();

    @Inject(method = "shoot", at = @At("HEAD"))
    private void sbwEw$captureParams(ShootParameters parameters, CallbackInfo ci) {
        sbwEw$PARAMS.set(parameters);
    }

    @Inject(method = "shoot", at = @At("RETURN"))
    private void sbwEw$clearParams(ShootParameters parameters, CallbackInfo ci) {
        // Clearing on return stops a later shoot call from reading stale parameters.
        sbwEw$PARAMS.remove();
    }

    @Redirect(
            method = "shoot",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z",
                    remap = true
            )
    )
    private boolean sbwEw$onSpawn(Level level, Entity entity) {
        ShootParameters p = sbwEw$PARAMS.get();
        // Missing parameters or ammo data leave the spawn untouched. Tagging precedes the world
        // add so that isMarked below, and the missile tick hooks, see the marks.
        if (p != null && p.data != null) {
            ManeuveringAaMissile.markIfOurs(p.data, entity);
            DestructiveRocket.markIfOurs(p.data, entity);

            Entity target = sbwEw$resolveTarget(p);
            if (DestructiveRocket.isOurAmmo(p.data)) {
                if (entity instanceof MissileProjectile missile) {
                    Vec3 blockTarget = p.targetPos;
                    // Without a targetPos from shoot, the block target becomes 48 units along
                    // m_20154_ from m_146892_.
                    if (blockTarget == null && p.shooter != null) {
                        blockTarget = p.shooter.m_146892_().m_82549_(p.shooter.m_20154_().m_82490_(48.0));
                    }
                    if (blockTarget != null) {
                        DestructiveBlockGuidance.applySpawnTarget(missile, blockTarget, p.shooter, p.data);
                    } else if (p.shooter != null && entity instanceof Projectile proj) {
                        Vec3 look = p.shooter.m_20154_();
                        proj.m_6686_(look.f_82479_, look.f_82480_ + 0.15, look.f_82481_,
                                DestructiveRocket.shootSpeed(p.data), 1.0F);
                    }
                }
            } else if ((target instanceof DroneEntity || ManeuveringAaMissile.isOurAmmo(p.data))
                    && p.shooter != null && entity instanceof Projectile proj) {
                // This branch requires a resolved DroneEntity target or maneuvering AA ammo, plus
                // a shooter and a Projectile. It relaunches along the shooter's m_20154_ with 3.0F
                // and 1.0F.
                Vec3 look = p.shooter.m_20154_();
                proj.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 3.0F, 1.0F);
            }
        }

        // The add always happens. The FX tracker is synced only when the add succeeded and the
        // entity has the destructive mark.
        boolean added = level.m_7967_(entity);
        if (added && DestructiveRocket.isMarked(entity)) {
            DestructiveRocketFxTracker.sync(entity, true);
        }
        return added;
    }

    private static Entity sbwEw$resolveTarget(ShootParameters p) {
        // Returns null when the shooter or target UUID is absent, or when the shooter's m_9236_ is
        // not a ServerLevel. The UUID is converted to a string for EntityFindUtil.
        if (p == null || p.shooter == null || p.targetEntityUUID == null) return null;
        if (p.shooter.m_9236_() instanceof ServerLevel sl) {
            return EntityFindUtil.findEntity(sl, String.valueOf(p.targetEntityUUID));
        }
        return null;
    }
}
