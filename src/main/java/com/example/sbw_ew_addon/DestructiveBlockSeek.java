/*
 * Runs a client-side, per-call block lock for the destructive rocket. The caller invokes handle
 * once per tick, and it counts those calls. The lock starts at a ray hit point and counts up while
 * the player keeps aiming near that point. Once the count passes the seek time, the lock is set,
 * and releasing fire sends a shoot packet at the locked point. Private fields carry this state
 * between calls. It also writes the shared ClientEventHandler fields seekingTime, lockOn,
 * lockingPos and seekingPos. The public static fields are read by DestructiveLockHud through
 * shouldDrawHud. Every unmet precondition goes through clearAll.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.event.ClientEventHandler;
import com.atsuishio.superbwarfare.network.message.send.ShootMessage;
import com.atsuishio.superbwarfare.tools.MinecraftUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 破坏型反坦：仅对准方块时逐 tick 累计计时，达标后锁定，松开开火键时向锁点发射。
 * 视线离开锁点超过宽限后计时清零。
 * 每 tick 刷新 {@link ClientEventHandler#seekingPos} 与 {@code lockingPos}。
 */
@OnlyIn(Dist.CLIENT)
public final class DestructiveBlockSeek {

    /** 破坏型：在枪的搜索角上额外放宽（度） */
    private static final float SWAY_ANGLE_BONUS = 4.0f;
    /** 未命中方块但仍看向锁点时的容错 tick 数，超过后清零累计 */
    private static final int MISS_GRACE_TICKS = 6;
    /** 相邻格（含邻角）判定的切比雪夫距离，切换到相邻格时不清零累计 */
    private static final int NEIGHBOR_STICK_CHEB = 1;

    /** HUD 进度 0~1 */
    public static float progress;
    /** 是否已锁定 */
    public static boolean locked;
    /** HUD 用：正在搜索/已锁定的目标方块 */
    public static BlockPos focusBlock;
    /** HUD 用：锁点（射线命中点） */
    public static Vec3 focusHit;
    /** HUD 用：距玩家距离（米） */
    public static double focusDistance;
    /** 是否处于开镜搜索中，HUD 据此绘制 */
    public static boolean seekingActive;

    /**
     * Block where the current accumulation started; it is not moved while accumulation continues,
     * even when the ray lands on another block.
     */
    private static BlockPos accumulateBlock;
    /**
     * Count of handle calls toward the lock: startAccumulate sets it to 1, both resets set it to
     * 0, and tickAccumulate adds one.
     */
    private static int accumulateTicks;
    /**
     * Hit point captured by startAccumulate and kept fixed until a reset; it is both the cone test
     * target and the point fireAt aims at.
     */
    private static Vec3 lockedPos;
    /** 连续无命中 tick，超过宽限才清零 */
    private static int missTicks;

    private DestructiveBlockSeek() {}

    /**
     * True only when player and stack are non-null and the stack passes its m_41619_ check. The
     * item must be EwIglaItem or EwJavelinItem, and DestructiveRocket.isOurAmmo must accept its
     * gun data. Any exception while reading gun data counts as inactive.
     */
    public static boolean isActive(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) {
            return false;
        }
        if (!(stack.m_41720_() instanceof EwIglaItem) && !(stack.m_41720_() instanceof EwJavelinItem)) {
            return false;
        }
        try {
            return DestructiveRocket.isOurAmmo(GunData.from(stack));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 处理破坏型的逐 tick 搜索逻辑。
     *
     * @return true 表示已接管本 tick 逻辑，原版不应再执行。
     */
    public static boolean handle(Player player, ItemStack stack, ClientEventHandler handler) {
        // Inactive: only this class's fields are reset, and false lets the caller run its own seek
        // logic, so shared ClientEventHandler fields are left for it.
        if (!isActive(player, stack)) {
            resetOwnState();
            return false;
        }

        GunData data;
        try {
            // Unreadable gun data still returns true after clearing, so the caller's default seek
            // stays suppressed this tick.
            data = GunData.from(stack);
        } catch (Throwable ignored) {
            clearAll(handler, player);
            return true;
        }

        final int needTicks = data.get(GunProp.SEEK_TIME);
        final double maxRange = data.get(GunProp.SEEK_RANGE);
        float baseAngle = data.get(GunProp.SEEK_ANGLE).floatValue();
        // The base cone is widened by 4 degrees, e.g. a gun seek angle of 6 gives 10.
        float seekAngle = baseAngle + SWAY_ANGLE_BONUS;
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91066_ != null) {
                // Scales the cone by a client option value over 80: a value of 80 keeps 10
                // degrees, 40 gives 5. If this throws, the unscaled angle is kept.
                seekAngle *= mc.f_91066_.m_231837_().m_231551_() / 80.0f;
            }
        } catch (Throwable ignored) {
        }

        // 破坏型仅对方块：清空与实体相关的临时目标
        ClientEventHandler.nearestEntity = null;
        ClientEventHandler.seekingEntity = null;
        ClientEventHandler.lockingEntity = null;
        ClientEventHandler.guideType = 1;

        // 1) 必须完全开镜
        boolean fullZoom = ClientEventHandler.zoomTime > 0.7;

        // 2) 按住开火键
        boolean holdingFire = ClientEventHandler.holdingFireKey;

        // Dropping below the 0.7 zoom threshold cancels everything, including an existing lock, so
        // un-scoping never fires.
        if (!fullZoom) {
            clearAll(handler, player);
            return true;
        }
        // Running out of ammo cancels the same way.
        if (!data.hasEnoughAmmoToShoot(player)) {
            clearAll(handler, player);
            return true;
        }

        seekingActive = true;

        // Released fire shoots only when lockOn was reached; releasing early simply discards
        // progress. clearAll then runs in both cases, so one press fires at most once and the next
        // press starts from zero.
        if (!holdingFire) {
            // 松开：已锁定则向锁点发射，随后清空状态
            if (ClientEventHandler.lockOn && lockedPos != null) {
                fireAt(lockedPos);
            }
            clearAll(handler, player);
            return true;
        }

        BlockHitResult hit = rayBlock(player, maxRange);
        // A hit counts only when the ray reports a BLOCK hit and the state at that position fails
        // the m_60795_ test.
        boolean hitBlock = hit.m_6662_() == HitResult.Type.BLOCK
                && !player.m_9236_().m_8055_(hit.m_82425_()).m_60795_();
        if (!hitBlock) {
            // Grace rule: while the ray finds nothing but the locked point stays inside the cone
            // and range, accumulation goes on for up to 6 consecutive misses. Misses 1 to 6 keep
            // counting; the 7th falls through to the reset below.
            if (lockedPos != null && stillLookingAtLock(player, lockedPos, seekAngle, maxRange)) {
                missTicks++;
                if (missTicks <= MISS_GRACE_TICKS) {
                    tickAccumulate(needTicks);
                    refreshHudFromLock(player);
                    playLockSounds(handler, data, needTicks);
                    return true;
                }
            }
            // 超过宽限或未在看锁点：清零累计
            resetAccumulate();
            // resetAccumulate leaves seekingActive untouched; it is set again here so the HUD
            // stays up while aiming at nothing.
            seekingActive = true;
            return true;
        }

        BlockPos blockPos = hit.m_82425_().m_7949_();
        Vec3 center = hit.m_82450_();

        // 无论是否算同格，都刷新搜索点
        ClientEventHandler.seekingPos = center;

        // Squared distances avoid a square root: with a range of 100 the limit is 10000.
        if (center.m_82557_(player.m_146892_()) > maxRange * maxRange) {
            resetAccumulate();
            seekingActive = true;
            return true;
        }

        // Both continuing branches need only the locked point inside the cone and range. The
        // current block may equal, neighbour or lie far from accumulateBlock. Failing that test
        // restarts accumulation at the current hit with a fresh lock point.
        if (accumulateBlock != null && lockedPos != null) {
            if (stillLookingAtLock(player, lockedPos, seekAngle, maxRange)
                    && (accumulateBlock.equals(blockPos) || isNeighbor(accumulateBlock, blockPos))) {
                missTicks = 0;
                tickAccumulate(needTicks);
            } else if (stillLookingAtLock(player, lockedPos, seekAngle, maxRange)) {
                // 命中非相邻格但锁点仍在搜索角内，继续累计
                missTicks = 0;
                tickAccumulate(needTicks);
            } else {
                startAccumulate(blockPos, center);
            }
        } else {
            startAccumulate(blockPos, center);
        }

        // The HUD and sounds follow the fixed lock point, not the block under the crosshair this
        // tick.
        refreshHudFromLock(player);
        playLockSounds(handler, data, needTicks);
        return true;
    }

    /** 单 tick 累计：同步 seekingTime/lockingPos，超过 needTicks + 2 后锁定 */
    private static void tickAccumulate(int needTicks) {
        // Example with a seek time of 20: progress reaches 1.0 on call 20, but lockOn first turns
        // true on call 23. Max(1, ...) avoids dividing by zero when the seek time is 0; in that
        // case lockOn comes on call 3. lockOn is only ever set true here, so it stays on until a
        // reset.
        accumulateTicks++;
        ClientEventHandler.seekingTime = accumulateTicks;
        ClientEventHandler.lockingPos = lockedPos;
        progress = Math.min(1.0f, (float) accumulateTicks / Math.max(1, needTicks));
        if (accumulateTicks > needTicks + 2) {
            ClientEventHandler.lockOn = true;
        }
        locked = ClientEventHandler.lockOn;
    }

    /** 将 HUD 关注点同步为锁点 */
    private static void refreshHudFromLock(Player player) {
        // Before any accumulation exists, the HUD focus fields keep their previous values.
        if (lockedPos == null) {
            return;
        }
        focusHit = lockedPos;
        if (accumulateBlock != null) {
            focusBlock = accumulateBlock;
        }
        // Distance is measured from the point m_146892_ returns, the same origin
        // stillLookingAtLock uses.
        focusDistance = player.m_146892_().m_82554_(lockedPos);
    }

    /**
     * Checks the angle between the look vector and the direction to the lock, e.g. a lock 8
     * degrees off-axis passes a 10-degree cone. A lock closer than 1e-6 counts as seen, so a zero
     * vector is never normalized. The dot product is clamped so rounding cannot push acos outside
     * its domain.
     */
    private static boolean stillLookingAtLock(Player player, Vec3 lock, float seekAngle, double maxRange) {
        Vec3 eye = player.m_146892_();
        if (lock.m_82557_(eye) > maxRange * maxRange) {
            return false;
        }
        Vec3 to = lock.m_82546_(eye);
        double dist = to.m_82556_();
        if (dist < 1.0e-6) {
            return true;
        }
        Vec3 look = player.m_20154_();
        double cos = look.m_82526_(to.m_82541_());
        cos = Mth.m_14008_(cos, -1.0, 1.0);
        double angle = Math.acos(cos) * (180.0 / Math.PI);
        return angle <= seekAngle;
    }

    /** 切比雪夫距离不超过 NEIGHBOR_STICK_CHEB 视为相邻格 */
    private static boolean isNeighbor(BlockPos a, BlockPos b) {
        // Example: (0,0,0) and (1,1,-1) give 1, a neighbour; (2,0,0) gives 2, not one.
        int cheb = Math.max(
                Math.max(Math.abs(a.m_123341_() - b.m_123341_()), Math.abs(a.m_123342_() - b.m_123342_())),
                Math.abs(a.m_123343_() - b.m_123343_()));
        return cheb <= NEIGHBOR_STICK_CHEB;
    }

    private static void playLockSounds(ClientEventHandler handler, GunData data, int needTicks) {
        // The locking sound plays once per accumulation, on the call where seekingTime becomes 2.
        if (ClientEventHandler.seekingTime == 2) {
            try {
                handler.playLockingSound(data, net.minecraft.client.Minecraft.m_91087_().f_91074_);
            } catch (Throwable ignored) {
            }
        }
        // The locked sound plays on every call after seekingTime exceeds the seek time, not just
        // once. Sound errors are swallowed.
        if (ClientEventHandler.seekingTime > needTicks) {
            try {
                handler.playLockedSound(data, net.minecraft.client.Minecraft.m_91087_().f_91074_);
            } catch (Throwable ignored) {
            }
        }
    }

    private static void fireAt(Vec3 target) {
        // The shoot packet carries the current spread and zoom, a null third argument, and the
        // lock point converted by m_252839_.
        MinecraftUtil.sendPacketToServer(new ShootMessage(
                ClientEventHandler.gunSpread,
                ClientEventHandler.zoom,
                null,
                target.m_252839_()));
    }

    private static BlockHitResult rayBlock(Player player, double maxRange) {
        // The ray runs from the player's eye point at partial tick 1.0 out to maxRange. It is
        // clipped against collider shapes only, so fluids do not stop it.
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 dir = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(dir.m_82490_(maxRange));
        return player.m_9236_().m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
    }

    // ---------- 状态 ----------

    private static void startAccumulate(BlockPos blockPos, Vec3 center) {
        // A new accumulation starts at count 1, not 0. The hit point becomes both the private lock
        // and the shared lockingPos, and any previous lockOn is cleared.
        accumulateBlock = blockPos;
        accumulateTicks = 1;
        missTicks = 0;
        ClientEventHandler.seekingTime = 1;
        ClientEventHandler.lockingPos = center;
        lockedPos = center;
        ClientEventHandler.lockOn = false;
        locked = false;
        progress = 0.0f;
        focusBlock = blockPos;
        focusHit = center;
    }

    /**
     * Clears accumulation and the shared lock fields but keeps the HUD focus fields and
     * seekingActive, so the HUD can still show its last focus.
     */
    private static void resetAccumulate() {
        accumulateBlock = null;
        accumulateTicks = 0;
        lockedPos = null;
        missTicks = 0;
        ClientEventHandler.seekingTime = 0;
        ClientEventHandler.lockOn = false;
        ClientEventHandler.lockingPos = null;
        locked = false;
        progress = 0.0f;
    }

    /**
     * Touches only this class's fields, never ClientEventHandler's.
     */
    private static void resetOwnState() {
        accumulateBlock = null;
        accumulateTicks = 0;
        lockedPos = null;
        missTicks = 0;
        seekingActive = false;
        progress = 0.0f;
        locked = false;
        focusBlock = null;
        focusHit = null;
        focusDistance = 0.0;
    }

    /**
     * Prefers the handler's own seekFailure. When handler or player is null, or seekFailure
     * throws, the shared seek fields are cleared directly instead. This class's state is reset
     * afterwards in every case.
     */
    private static void clearAll(ClientEventHandler handler, Player player) {
        try {
            if (handler != null && player != null) {
                handler.seekFailure(player);
            } else {
                ClientEventHandler.seekingTime = 0;
                ClientEventHandler.lockOn = false;
                ClientEventHandler.lockingPos = null;
                ClientEventHandler.lockingEntity = null;
                ClientEventHandler.seekingEntity = null;
            }
        } catch (Throwable ignored) {
            ClientEventHandler.seekingTime = 0;
            ClientEventHandler.lockOn = false;
            ClientEventHandler.lockingPos = null;
            ClientEventHandler.lockingEntity = null;
            ClientEventHandler.seekingEntity = null;
        }
        resetOwnState();
    }

    // ---------- HUD 钩子 ----------

    /** 手持破坏弹发射器、完全开镜且处于搜索中时才绘制 HUD */
    public static boolean shouldDrawHud() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // Nothing is drawn without f_91074_ or while f_91080_ is set.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            return false;
        }
        ItemStack held = mc.f_91074_.m_21205_();
        if (!isActive(mc.f_91074_, held)) {
            return false;
        }
        // Uses the same 0.7 zoom threshold as handle, so the HUD and the seek logic agree on full
        // zoom.
        return seekingActive && ClientEventHandler.zoomTime > 0.7;
    }
}
