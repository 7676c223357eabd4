/*
 * Tags destructive-rocket projectiles on the server and applies their block and vehicle effects.
 * When a FastThrowableProjectile joins a server level and its player owner holds a GunItem whose
 * selected ammo is the destructive rocket, it gets a persistent NBT flag and the FX tracker is
 * notified. Other code can test isMarked, then call carveCrater and damageNearbyVehicles at the
 * impact point. Both of those return at once unless the source's level is a ServerLevel.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.atsuishio.superbwarfare.tools.DamageHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 破坏型反坦火箭：通过 Persistent NBT 标记由本弹种发射的 {@link FastThrowableProjectile}。
 * <ul>
 *   <li>{@link #markIfOurs(GunData, Entity)}：仅当本枪<strong>当前选中</strong>的弹药为破坏弹时才打标。</li>
 *   <li>{@link #carveCrater}：服务端以命中点为中心凿坑。</li>
 *   <li>{@link #damageNearbyVehicles}：服务端对范围内载具造成随距离衰减的爆炸伤害。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DestructiveRocket {

    /** Persistent NBT key：标记这是破坏弹 */
    public static final String TAG = "SbwEwDestructive";

    /** 默认发射速度，取不到枪数据时使用 */
    public static final float VELOCITY = 2.0f;

    public static final float DAMAGE = 900.0f;
    public static final float EXPLOSION_DAMAGE = 520.0f;
    public static final float EXPLOSION_RADIUS = 14.0f;
    /** 对载具的爆炸伤害上限与半径 */
    public static final float VEHICLE_BLAST_DAMAGE = 1100.0f;
    public static final float VEHICLE_BLAST_RADIUS = 16.0f;

    /** 重力（方块/tick²） */
    public static final float GRAVITY = 0.05f;

    /**
     * Crater radius in blocks: 5 scans an 11x11x11 cube and keeps offsets whose squared length is
     * 25 or less.
     */
    public static final int CRATER_RADIUS = 5;
    /** 黑曜石类方块在内圈的破坏概率，外圈更低 */
    public static final float OBSIDIAN_BREAK_CHANCE = 0.28f;

    private DestructiveRocket() {}

    /**
     * 投射物进入世界时，若发射者主手枪当前选用破坏弹则打标。
     */
    @SubscribeEvent
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        // 仅在服务端打标
        if (event.getLevel().m_5776_()) return;
        Entity ent = event.getEntity();
        if (!(ent instanceof FastThrowableProjectile)) return;
        // A projectile already carrying the tag is skipped, so a second join neither re-marks nor
        // re-syncs it.
        if (isMarked(ent)) return;
        if (!(ent instanceof Projectile projectile)) return;
        Entity owner = projectile.m_19749_();
        // Only projectiles whose owner is a Player holding a GunItem in the m_21205_ stack are
        // considered.
        if (!(owner instanceof Player player)) return;
        ItemStack held = player.m_21205_();
        if (!(held.m_41720_() instanceof GunItem)) return;
        try {
            // If gun data cannot be read, the projectile stays unmarked.
            GunData gunData = GunData.from(held);
            markIfOurs(gunData, ent);
        } catch (Throwable ignored) {
            // 未取到数据就让原版子弹原样出。
        }
    }

    /**
     * gunId 是否为本模组的 IGLA / JAVELIN 发射器。
     */
    public static boolean isSupportedLauncher(String gunId) {
        // Exact string match, so a null or differently spelled id returns false.
        return "sbw_ew_addon:ew_igla".equals(gunId) || "sbw_ew_addon:ew_javelin".equals(gunId);
    }

    /**
     * 本枪当前选中的弹药是否为 {@link SbwEwAddon#DESTRUCTIVE_ROCKET}。
     * <p>
     * 枪数据不可用时返回 false。
     * </p>
     */
    public static boolean isOurAmmo(GunData data) {
        if (data == null) return false;
        try {
            // Looks only at the currently selected ammo consumer's stack, which must pass the
            // m_41619_ check and match the registered item; any exception gives false.
            ItemStack selected = data.selectedAmmoConsumer().stack();
            return !selected.m_41619_()
                    && selected.m_150930_(com.example.sbw_ew_addon.SbwEwAddon.DESTRUCTIVE_ROCKET.get());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 仅当本枪当前选用破坏弹时对投射物打标。 */
    public static void markIfOurs(GunData data, Entity projectile) {
        if (projectile == null) return;
        if (isOurAmmo(data)) {
            mark(projectile);
        }
    }

    /** 为投射物写入破坏弹标记。 */
    public static void mark(Entity projectile) {
        if (projectile == null) return;
        // Writes the flag before notifying the tracker, so the sync sees the tag already set.
        projectile.getPersistentData().m_128379_(TAG, true);
        // 通知特效追踪器尽快同步标记
        DestructiveRocketFxTracker.syncSoon(projectile);
    }

    public static boolean isMarked(Entity projectile) {
        // Entities without the key read as false, as does null.
        return projectile != null && projectile.getPersistentData().m_128471_(TAG);
    }

    // ---------------- 速度 / 爆炸逻辑 ----------------

    /** 读取当前枪数据的 {@link GunProp#VELOCITY}，失败时返回 {@link #VELOCITY}。 */
    public static float shootSpeed(GunData data) {
        if (data == null) return VELOCITY;
        try {
            return data.get(GunProp.VELOCITY).floatValue();
        } catch (Throwable ignored) {
            return VELOCITY;
        }
    }

    /** 服务端以 center 为中心凿出球形弹坑；黑曜石类按概率破坏，极硬方块只在最内圈破坏。 */
    public static void carveCrater(Entity source, Vec3 center) {
        // Client levels and sources without a ServerLevel do nothing.
        if (source == null || source.m_9236_().m_5776_() || !(source.m_9236_() instanceof ServerLevel level)) return;
        RandomSource random = level.m_213780_();
        BlockPos origin = BlockPos.m_274446_(center);
        int r = CRATER_RADIUS;
        int r2 = r * r;
        // Scans the bounding cube and skips offsets outside the sphere. For example, (5,5,5) has
        // squared length 75 and is skipped, while (3,4,0) has 25 and is kept.
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    int dist2 = dx * dx + dy * dy + dz * dz;
                    if (dist2 > r2) continue;
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    // Positions failing the m_46749_ check are skipped.
                    if (!level.m_46749_(pos)) continue;
                    BlockState state = level.m_8055_(pos);
                    // 空气与不可破坏方块跳过
                    if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) continue;
                    if (state.m_60713_(Blocks.f_50080_) || state.m_60713_(Blocks.f_50723_)) {
                        // For the two blocks tested here, the inner chance applies up to squared
                        // length 9, otherwise 0.126. So (2,2,1), at 9, rolls 0.28 and (3,1,0), at
                        // 10, rolls 0.126.
                        float chance = dist2 <= 9 ? OBSIDIAN_BREAK_CHANCE : 0.126F;
                        if (random.m_188501_() < chance) {
                            level.m_46953_(pos, true, source);
                        }
                        continue;
                    }
                    // 这些方块不参与凿坑
                    if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50258_)
                            || state.m_60713_(Blocks.f_50257_) || state.m_60713_(Blocks.f_50272_)
                            || state.m_60713_(Blocks.f_50375_)) continue;
                    float hardness = state.m_60800_(level, pos);
                    // Blocks harder than 50 survive unless their squared offset is 4 or less. For
                    // example, (1,1,1) at 3 is broken while (2,1,0) at 5 survives. Softer blocks
                    // in the sphere are always broken.
                    if (!(hardness > 50.0F) || dist2 <= 4) {
                        level.m_46953_(pos, true, source);
                    }
                }
            }
        }
        // A single level event is sent once at the origin after the whole scan, not per broken
        // block.
        level.m_46796_(2001, origin, Block.m_49956_(Blocks.f_50069_.m_49966_()));
    }

    /** 服务端对范围内载具造成随距离平方衰减的爆炸伤害，过小的伤害忽略。 */
    public static void damageNearbyVehicles(Entity source, Vec3 center) {
        if (source == null || source.m_9236_().m_5776_() || !(source.m_9236_() instanceof ServerLevel level)) return;
        float radius = VEHICLE_BLAST_RADIUS;
        // The search box extends radius + 2 = 18 from centre; the exact cut uses distance to each
        // vehicle's box centre.
        AABB box = new AABB(center, center).m_82400_(radius + 2.0);
        Entity owner = source instanceof Projectile projectile ? projectile.m_19749_() : null;
        // Damage is attributed to the projectile and its owner; the owner is null when the source
        // is not a Projectile.
        DamageSource damageSource = ModDamageTypes.causeCustomExplosionDamage(level.m_9598_(), source, owner);
        for (VehicleEntity vehicle : level.m_6443_(VehicleEntity.class, box, Entity::m_6084_)) {
            if (vehicle == source || vehicle == owner) continue;
            Vec3 hit = vehicle.m_20191_().m_82399_();
            double dist = hit.m_82554_(center);
            if (dist > radius) continue;
            // Falloff is quadratic. At 8 blocks, t = 0.5 gives 275 damage; at 12 blocks, 68.75.
            // Beyond about 13.6 blocks the amount drops under 25 and the vehicle is skipped.
            float t = 1.0F - (float) (dist / radius);
            float amount = VEHICLE_BLAST_DAMAGE * t * t;
            if (amount < 25.0F) continue;
            // The clamp keeps the amount between 25 and the 1100 cap.
            amount = Mth.m_14036_(amount, 25.0F, VEHICLE_BLAST_DAMAGE);
            DamageHandler.doDamage(vehicle, damageSource, amount);
        }
    }
}
