/*
 * Guides marked DestructiveRocket missiles on the server. applySpawnTarget stores the target on
 * the missile and launches it from the shooter's eye position toward that point. Each tick, tick
 * then turns the missile up to 12 degrees toward the stored targetPos and resets its speed along
 * its facing, until it is within 1.5 blocks of the target.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Server-side flight guidance for {@link DestructiveRocket} missiles toward their target position. */
public final class DestructiveBlockGuidance {
    /**
     * Squared arrival radius, which is 1.5 blocks. Inside it, tick stops turning the missile and
     * stops resetting its speed.
     */
    private static final double ARRIVE_DIST_SQR = 2.25D;

    /** Degrees per tick toward {@link #resolveTarget} (SBW MissileProjectile#turn). */
    private static final float TURN_DEG = 12.0F;

    private DestructiveBlockGuidance() {
    }

    public static void tick(MissileProjectile missile) {
        // Returns early for a null missile, when the level's m_5776_ check is true, or for
        // missiles DestructiveRocket has not marked.
        if (missile == null || missile.m_9236_().m_5776_()) return;
        if (!DestructiveRocket.isMarked(missile)) return;

        Vec3 target = resolveTarget(missile);
        if (target == null) return;

        Vec3 pos = missile.m_20182_();
        Vec3 to = target.m_82546_(pos);
        if (to.m_82556_() < ARRIVE_DIST_SQR) return;

        missile.turn(to.m_82541_(), TURN_DEG);

        // Math.max of these two constants always gives 2.4 blocks per tick.
        double speed = Math.max(2.2, 2.4);
        missile.m_20256_(missile.m_20154_().m_82490_(speed));
    }

    private static Vec3 resolveTarget(MissileProjectile missile) {
        // A null targetPos, or one with squared length at or below 1.0E-4, counts as having no
        // target, and tick then leaves the missile alone.
        if (missile.targetPos != null && missile.targetPos.m_82556_() > 1.0E-4D) {
            return missile.targetPos;
        }
        return null;
    }

    /**
     * A null missile or target leaves the missile untouched. Without a shooter, or with the target
     * at the shooter's eye, the target is stored but no launch velocity is given.
     */
    public static void applySpawnTarget(MissileProjectile missile, Vec3 target, Entity shooter, GunData data) {
        if (missile == null || target == null) return;
        missile.setTargetUUID("none");
        missile.setGuideType(1);
        missile.setTargetVec(target);
        missile.targetPos = target;
        if (shooter != null) {
            Vec3 from = shooter.m_146892_();
            Vec3 dir = target.m_82546_(from);
            if (dir.m_82556_() > 1.0E-4D) {
                dir = dir.m_82541_();
                float speed = DestructiveRocket.shootSpeed(data);
                // The launch speed comes from DestructiveRocket.shootSpeed for this gun's data.
                missile.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.5F);
            }
        }
    }
}
