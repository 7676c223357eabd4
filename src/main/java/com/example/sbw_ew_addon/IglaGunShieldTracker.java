/*
 * Pairs each player with at most one shield entity, server-side, while they hold an EwIglaItem in
 * the main hand, and handles two Forge events. tickPlayer creates, reuses or removes the shield;
 * the pairing lives in a concurrent map keyed by player UUID and is mirrored in the player's
 * persistent data so the shield can be found again if the map entry is lost. Projectile hits on a
 * shield are cancelled when the estimated damage is absorbable, and frontal attacks on a holder
 * are cancelled the same way without involving the shield entity.
 */
package com.example.sbw_ew_addon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "sbw_ew_addon",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class IglaGunShieldTracker {
    private static final String NBT_SHIELD = "SbwEwIglaShield";
    /**
     * Player UUID to shield UUID; entries are removed only by removeShield.
     */
    private static final Map<UUID, UUID> OWNER_TO_SHIELD = new ConcurrentHashMap<>();

    private IglaGunShieldTracker() {
    }

    public static boolean isHoldingEwIgla(Player player) {
        if (player == null) {
            return false;
        }
        ItemStack main = player.m_21205_();
        // Only the main hand counts.
        return !main.m_41619_() && main.m_41720_() instanceof EwIglaItem;
    }

    public static void tickPlayer(Player player) {
        if (player.m_9236_().m_5776_() || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!isHoldingEwIgla(player)) {
            removeShield(player, level);
            return;
        }
        ensureShield(player, level);
    }

    private static void ensureShield(Player player, ServerLevel level) {
        UUID ownerId = player.m_20148_();
        // Lookup order is map, then persistent data, then a new entity; stale or dead IDs fall
        // through to the next step.
        UUID shieldId = OWNER_TO_SHIELD.get(ownerId);
        IglaGunShieldEntity shield = null;
        if (shieldId != null) {
            Entity e = level.m_8791_(shieldId);
            if (e instanceof IglaGunShieldEntity existing && existing.m_6084_()) {
                shield = existing;
            }
        }
        if (shield == null) {
            if (player.getPersistentData().m_128403_(NBT_SHIELD)) {
                Entity e = level.m_8791_(player.getPersistentData().m_128342_(NBT_SHIELD));
                if (e instanceof IglaGunShieldEntity existing && existing.m_6084_()) {
                    shield = existing;
                    // Refills the map from the persisted ID.
                    OWNER_TO_SHIELD.put(ownerId, existing.m_20148_());
                }
            }
        }
        if (shield == null) {
            IglaGunShieldEntity created = SbwEwAddon.IGLA_GUN_SHIELD.get().m_20615_(level);
            // If creation fails, nothing is stored and the next tick tries again.
            if (created == null) {
                return;
            }
            created.setOwner(player);
            created.snapToOwner(player);
            level.m_7967_(created);
            OWNER_TO_SHIELD.put(ownerId, created.m_20148_());
            // Persists the ID so a later lookup can recover it even if the map entry is gone.
            player.getPersistentData().m_128362_(NBT_SHIELD, created.m_20148_());
        } else {
            shield.snapToOwner(player);
        }
    }

    private static void removeShield(Player player, ServerLevel level) {
        UUID ownerId = player.m_20148_();
        // Falls back to the persisted ID when the map has none; the persisted tag is cleared in
        // both cases.
        UUID shieldId = OWNER_TO_SHIELD.remove(ownerId);
        if (shieldId == null && player.getPersistentData().m_128403_(NBT_SHIELD)) {
            shieldId = player.getPersistentData().m_128342_(NBT_SHIELD);
        }
        player.getPersistentData().m_128473_(NBT_SHIELD);
        if (shieldId != null) {
            Entity e = level.m_8791_(shieldId);
            // An entity not found in this level is skipped here.
            if (e != null) {
                e.m_146870_();
            }
        }
    }

    public static boolean isFrontal(Player player, Entity attacker) {
        if (player == null || attacker == null) {
            return false;
        }
        // Aims from the player's eyes to the attacker's mid-height; a dot product above 0.25 means
        // within about 75.5 degrees of the look direction, and an attacker straight ahead gives 1.
        Vec3 toAttacker = attacker.m_20182_().m_82520_(0.0, attacker.m_20206_() * 0.5, 0.0)
                .m_82546_(player.m_146892_()).m_82541_();
        Vec3 look = player.m_20154_();
        return look.m_82526_(toAttacker) > 0.25;
    }

    public static boolean isFrontalSource(Player player, DamageSource source) {
        // Uses the causing entity, else the direct one; with neither, as with environmental
        // damage, nothing counts as frontal.
        Entity attacker = source.m_7639_();
        if (attacker == null) {
            attacker = source.m_7640_();
        }
        if (attacker == null) {
            return false;
        }
        return isFrontal(player, attacker);
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            return;
        }
        if (!(hit.m_82443_() instanceof IglaGunShieldEntity shield)) {
            return;
        }
        // Damage is estimated at 8, or 20 for projectiles faster than 4 per tick or wider than
        // 0.6; 20 exceeds MAX_ABSORB, so those always pass through.
        float estimated = 8.0F;
        Entity proj = event.getProjectile();
        if (proj != null) {
            double speed = proj.m_20184_().m_82553_();
            if (speed > 4.0 || proj.m_20205_() > 0.6F) {
                estimated = 20.0F;
            }
        }
        DamageSource src = playerDamageProxy(shield, proj);
        if (!IglaGunShieldEntity.canAbsorb(src, estimated)) {
            return;
        }
        // Cancelling stops the projectile's normal impact; on the server the projectile is then
        // removed and the shield's hurt handler is called with the estimate, which plays the
        // absorb sound.
        event.setCanceled(true);
        if (proj != null && !proj.m_9236_().m_5776_()) {
            proj.m_146870_();
            shield.m_6469_(proj.m_269291_().m_269264_(), estimated);
        }
    }

    private static DamageSource playerDamageProxy(IglaGunShieldEntity shield, Entity proj) {
        if (proj instanceof Projectile projectile) {
            // The shooter is credited as attacker only when it is a living entity.
            return shield.m_269291_().m_269299_(projectile, projectile.m_19749_() instanceof LivingEntity living ? living : null);
        }
        return shield.m_269291_().m_269264_();
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onLivingAttack(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Needs the item in the main hand, a frontal source and absorbable damage; then the whole
        // attack is cancelled and a sound plays at the player's chest height.
        if (!isHoldingEwIgla(player) || player.m_9236_().m_5776_()) {
            return;
        }
        if (!isFrontalSource(player, event.getSource())) {
            return;
        }
        if (!IglaGunShieldEntity.canAbsorb(event.getSource(), event.getAmount())) {
            return;
        }
        event.setCanceled(true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                SoundEvents.f_12346_, SoundSource.PLAYERS, 0.85F, 0.9F);
    }
}
