/*
 * Extends the base drone entity with an FPV-style flight model, optional quad propellers, heat
 * flares, a kamikaze impact trigger and bookkeeping for linked advanced monitor items. Each tick,
 * m_6075_ first copies the six input flags and runs the parent tick. When an advanced monitor is
 * active it writes those flags back, boosts horizontal speed and writes HUD state into the linked
 * monitor's tag. travel() runs the parent movement, then replaces velocity under advanced control
 * while m_20096_() is false. The synced QUAD_PROPS flag raises the speed caps. Pickup, destroy and
 * the kamikaze paths unlink matching monitors through clearFiberState, disLink and
 * clearTransientHudEffects; pickup and destroy also call endFpvPark.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.data.CustomData;
import com.atsuishio.superbwarfare.data.drone_attachment.DroneAttachmentData;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.init.ModTags;
import com.atsuishio.superbwarfare.item.misc.MonitorItem;
import com.atsuishio.superbwarfare.tools.DamageHandler;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;
import com.atsuishio.superbwarfare.tools.ParticleTool;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

public class AdvancedDroneEntity extends DroneEntity {
    /** 是否已裝上四旋翼螺旋槳 */
    public static final EntityDataAccessor<Boolean> QUAD_PROPS =
            SynchedEntityData.m_135353_(AdvancedDroneEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Synced float read by getVisualPower, engineRunning, shouldClientEngineBuzz and
     * getEngineSoundVolume; setSoftLandSpin stores it clamped at zero or above, and linking a
     * monitor resets it to 0.
     */
    public static final EntityDataAccessor<Float> SOFT_LAND_SPIN =
            SynchedEntityData.m_135353_(AdvancedDroneEntity.class, EntityDataSerializers.f_135029_);

    private static final double SPEED_FACTOR = 1.012;
    private static final double QUAD_SPEED_FACTOR = 1.035;
    /**
     * Soft caps used in m_6075_: speed above the cap keeps 85 percent of its excess instead of
     * being clipped, so with quad props a speed of 1.52 becomes 1.42 + 0.10 * 0.85 = 1.505.
     */
    private static final double MAX_HORIZ_SPEED = 0.95;
    private static final double MAX_HORIZ_SPEED_QUAD = 1.42;
    /** 熱誘餘光冷卻時間（刻，20 tick = 1 秒） */
    private static final int FLARE_COOLDOWN_TICKS = 600;
    /** 自爆無人機衝撞觸發速度門檻 */
    private static final double KAMIKAZE_IMPACT_SPEED = 0.12;
    /** 垂直速度上限 */
    private static final double MAX_VERT_SPEED = 0.42;
    /**
     * With quad props travel() clamps thrusted vertical speed to ±0.52 and hover speed to 40
     * percent of that, ±0.208; without them the limits are ±0.42 and ±0.168.
     */
    private static final double MAX_VERT_SPEED_QUAD = 0.52;
    /** Y 軸長按加速刻數上限（防無限累積） */
    private static final int MAX_HOLD_TICK_Y = 7;

    /** 熱誘食餌冷卻計時（成品無人機上不存 NBT） */
    private int flareCooldown = 0;
    /** 防自爆重入 */
    private boolean kamikazeDetonating = false;
    /** 上下反轉時重置 holdTickY 用 */
    private int lastVertSign = 0;
    /** 客戶端：剩餘刻數內 engineRunning 回 false，使引擎音重新播放 */
    private int clientEngineSoundRestartTicks = 0;
    /** 引擎音 buzz 起來後累積，約 4 秒自動重啟一次 */
    private int clientEngineSoundKeepaliveTicks = 0;
    /** 四旋翼裝的是大型螺旋槳（拆除時歸還同款） */
    private boolean largeQuadProps = false;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public AdvancedDroneEntity(EntityType<? extends DroneEntity> type, Level world) {
        // The raw EntityType cast passes the wildcard-typed argument to the parent constructor
        // without a generic mismatch; the annotation silences the resulting warnings.
        super((EntityType) type, world);
    }

    /** 任何距離都渲染 */
    @Override
    public boolean m_6783_(double distance) {
        return true;
    }

    @Override
    protected void m_8097_() {
        // The parent registration runs first, then the two extra synced values get their defaults,
        // no quad props and zero spin; both must be defined here before hasQuadProps or
        // getSoftLandSpin read them.
        super.m_8097_();
        this.f_19804_.m_135372_(QUAD_PROPS, false);
        this.f_19804_.m_135372_(SOFT_LAND_SPIN, 0F);
    }

    public boolean hasQuadProps() {
        return this.f_19804_.m_135370_(QUAD_PROPS);
    }

    public float getSoftLandSpin() {
        return this.f_19804_.m_135370_(SOFT_LAND_SPIN);
    }

    public void setSoftLandSpin(float spin) {
        // Negative input is stored as 0, so the 0.01 and 0.02 thresholds elsewhere treat it as
        // stopped.
        this.f_19804_.m_135381_(SOFT_LAND_SPIN, Math.max(0F, spin));
    }

    /** 螺旋槳顯示用的轉速（落地且未按上升時為 0） */
    public float getVisualPower() {
        // Soft-land spin wins whenever it exceeds 0.01, even while m_20096_() holds; otherwise
        // power is shown, and values under 0.025, negatives included, snap to 0. Example: power
        // 0.02 in the air gives 0, power 0.3 gives 0.3.
        float soft = getSoftLandSpin();
        if (soft > 0.01F) {
            return soft;
        }
        float power = getPower();
        if (this.m_20096_() && !upInputDown()) {
            return 0F;
        }
        return power < 0.025F ? 0F : power;
    }

    /** 螺旋槳轉速同源（power / softLand），避免音訊與畫面分離 */
    public boolean engineRunning() {
        // Apart from the restart window, the result equals shouldClientEngineBuzz; absolute power
        // is tested, so negative power larger than 0.019 in size still counts as running.
        if (this.m_9236_().m_5776_() && clientEngineSoundRestartTicks > 0) {
            return false;
        }
        if (getSoftLandSpin() > 0.02F) {
            return true;
        }
        return Math.abs(getPower()) > 0.019F && (!this.m_20096_() || upInputDown());
    }

    /**
     * Same test as engineRunning without the restart window, so m_6075_ and onAddedToWorld can ask
     * whether the engine should sound without the countdown affecting the answer.
     */
    private boolean shouldClientEngineBuzz() {
        if (getSoftLandSpin() > 0.02F) {
            return true;
        }
        return Math.abs(getPower()) > 0.019F && (!this.m_20096_() || upInputDown());
    }

    /** 客戶端：短暫停止引擎音後重新播放 */
    public void requestClientEngineSoundRestart() {
        if (this.m_9236_().m_5776_()) {
            // Math.max keeps a longer pending restart instead of shortening it; with the decrement
            // in m_6075_, a fresh request holds engineRunning false for 5 ticks. The keepalive
            // count restarts from 0, so the next automatic restart is a full 80 ticks away.
            // Nothing happens when m_5776_() is false.
            clientEngineSoundRestartTicks = Math.max(clientEngineSoundRestartTicks, 5);
            clientEngineSoundKeepaliveTicks = 0;
        }
    }

    /** 客戶端加入世界時，若引擎應在運轉則重啟引擎音 */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Only when m_5776_() holds and the engine should sound, so a drone that appears while
        // flying or soft-landing gets its engine sound restarted.
        if (this.m_9236_().m_5776_() && shouldClientEngineBuzz()) {
            requestClientEngineSoundRestart();
        }
    }

    /**
     * FPV 手感（不用 SBW runInertial）：
     * - W/S 水平持續推進、放開幾乎滑行
     * - A/D 小牽引側滑（可與 W 斜飛）
     * - Space/Shift 長按加速（按越久越快）
     */
    @Override
    public void travel() {
        // Advanced air mode needs a controller holding an active advanced monitor, m_20096_()
        // false and no EmpKill flag in persistent data; otherwise only the parent movement and the
        // grounded clamp below apply.
        Player controller = EntityFindUtil.findPlayer(this.m_9236_(), this.f_19804_.m_135370_(CONTROLLER));
        boolean advancedAir = isAdvancedMonitorControl(controller) && !this.m_20096_() && !getPersistentData().m_128471_("EmpKill");

        if (advancedAir) {
            // sign is +1 for up, -1 for down (up wins if both are held) and 0 for neither.
            int sign = upInputDown() ? 1 : (downInputDown() ? -1 : 0);
            if (sign != lastVertSign) {
                // holdTickY, the parent's hold counter, is zeroed here only on a direct flip
                // between +1 and -1; a change that passes through 0 leaves it untouched.
                if (sign != 0 && lastVertSign != 0) {
                    // 上下反轉重置加速度
                    holdTickY = 0;
                }
                lastVertSign = sign;
            }
            // Capped at 7 before super.travel() so the parent also sees the capped value; at 0.05
            // per tick in the climb formula below, the hold bonus tops out at 0.35.
            if (holdTickY > MAX_HOLD_TICK_Y) {
                holdTickY = MAX_HOLD_TICK_Y;
            }
        } else {
            // Leaving advanced air mode forgets the last direction, so the next press is never
            // taken as a flip.
            lastVertSign = 0;
        }

        // The parent movement runs first; everything after this adjusts the velocity it produced.
        super.travel();

        // With m_20096_() true, up not held and no spin left, power is zeroed and upward velocity
        // removed; this applies to normal and advanced control alike and returns before the
        // advanced-air code.
        if (this.m_20096_() && !upInputDown() && getSoftLandSpin() <= 0.01F) {
            setPower(0F);
            Vec3 motion = this.m_20184_();
            if (motion.f_82480_ > 0D) {
                this.m_20334_(motion.f_82479_, 0D, motion.f_82481_);
            }
            return;
        }

        if (!advancedAir) {
            return;
        }

        Vec3 motion = this.m_20184_();

        // Capped again after super.travel() so the climb formula never uses more than 7 ticks.
        int holdY = Math.min(this.holdTickY, MAX_HOLD_TICK_Y);

        Vector3f forwardDir = getForwardDirection();
        Vec3 fwd = new Vec3(forwardDir.x, forwardDir.y, forwardDir.z);
        // Only the horizontal part of velocity is compared with the forward direction.
        Vec3 horizVel = new Vec3(motion.f_82479_, 0D, motion.f_82481_);
        double horizSpeed = horizVel.m_82553_();

        boolean thrustingFwd = forwardInputDown();
        boolean thrustingBack = backInputDown();
        boolean thrustingSide = leftInputDown() || rightInputDown();
        boolean thrustingVert = upInputDown() || downInputDown();

        double fwdDot = 0D;
        // Below 1.0E-4 the normalization is skipped and fwdDot stays 0, so a nearly still drone
        // never counts as reverse thrust.
        if (horizSpeed > 1.0E-4) {
            fwdDot = horizVel.m_82541_().m_82526_(fwd);
        }
        // Reverse thrust means pushing against current motion past a 0.25 cosine margin, e.g.
        // holding forward while fwdDot is -0.9 from drifting backward.
        boolean reverseThrust = (thrustingFwd && fwdDot < -0.25D) || (thrustingBack && fwdDot > 0.25D);

        // With no fore/aft input the synced DELTA_X_ROT rate loses 12 percent a tick and snaps to
        // 0 under 0.04; from 0.5 it reaches 0 after 20 ticks.
        if (!thrustingFwd && !thrustingBack) {
            // 未按前後時讓俯仰角速度逐漸衰減，不每 tick 直接歸零
            float pitchRate = this.f_19804_.m_135370_(DELTA_X_ROT) * 0.88F;
            if (Math.abs(pitchRate) < 0.04F) {
                pitchRate = 0F;
            }
            this.f_19804_.m_135381_(DELTA_X_ROT, pitchRate);
        } else if (reverseThrust) {
            // While pushing against motion, the pitch rate is instead damped by 8 percent a tick.
            float pitchRate = this.f_19804_.m_135370_(DELTA_X_ROT);
            this.f_19804_.m_135381_(DELTA_X_ROT, pitchRate * 0.92F);
        }

        // When forward or back is held, the horizontal velocity from super.travel() is kept as it
        // is here; m_6075_ adds the forward boost.
        double hx = motion.f_82479_;
        double hz = motion.f_82481_;
        double vy = motion.f_82480_;

        // --- 水平：無輸入時滑行衰減，只按側移時削減前後分量 ---
        if (!thrustingFwd && !thrustingBack && !thrustingSide) {
            // With no horizontal input, speed coasts down 3.5 percent a tick and is zeroed once
            // its square falls under 4.0E-5, a speed of about 0.0063.
            double coast = reverseThrust ? 0.88D : 0.965D;
            hx *= coast;
            hz *= coast;
            if (hx * hx + hz * hz < 4.0E-5D) {
                hx = 0D;
                hz = 0D;
            }
        } else if (!thrustingFwd && !thrustingBack && thrustingSide) {
            // With only sideways input, 8 percent of the fore/aft component is removed each tick
            // and the whole vector is then damped by 1.5 percent; 0.5 of forward motion becomes
            // (0.5 - 0.04) * 0.985 = 0.4531.
            double along = horizVel.m_82526_(fwd);
            Vec3 bleed = fwd.m_82490_(along * 0.08D);
            hx -= bleed.f_82479_;
            hz -= bleed.f_82481_;
            hx *= 0.985D;
            hz *= 0.985D;
        }

        // --- 垂直：長按加速 ---
        double maxVy = hasQuadProps() ? MAX_VERT_SPEED_QUAD : MAX_VERT_SPEED;
        // Gravity defaults to 0.06, and any failure reading computed().getGravity() is swallowed
        // so the hover math still has a value.
        double gravity = 0.06D;
        try {
            gravity = computed().getGravity();
        } catch (Throwable ignored) {
        }
        if (thrustingVert) {
            if (upInputDown()) {
                // Climb speed is 0.05 per held tick plus 35 percent of power, e.g. holdY 7 and
                // power 0.2 give 0.35 + 0.07 = 0.42, the non-quad cap; descent is -0.05 per tick
                // plus 15 percent of power, so positive power slows the fall.
                vy = (0.05D * holdY) + getPower() * 0.35D;
            } else {
                vy = (-0.05D * holdY) + getPower() * 0.15D;
            }
            vy = Mth.m_14008_(vy, -maxVy, maxVy);
        } else {
            // 放開時迴歸中立懸停
            float hover = (float) (gravity / 0.6D);
            // Hover power is the value whose lift (power * 0.6) equals gravity, 0.06 / 0.6 = 0.1;
            // power moves 30 percent of the way toward it each tick, e.g. 0.3, 0.24, 0.198.
            float p = getPower();
            setPower(p + (hover - p) * 0.3F);
            double lift = getPower() * 0.6D;
            // The gap between velocity and lift shrinks to 55 percent a tick and drops to 0 under
            // 0.02; at power 0.1, a vy of 0.2 becomes 0.06 + 0.14 * 0.55 = 0.137, inside the
            // ±0.168 hover clamp.
            double residual = vy - lift;
            residual *= 0.55D;
            if (Math.abs(residual) < 0.02D) {
                residual = 0D;
            }
            vy = lift + residual;
            vy = Mth.m_14008_(vy, -maxVy * 0.4D, maxVy * 0.4D);
        }

        // This is the only write of the adjusted velocity; every branch above works on local
        // copies.
        this.m_20334_(hx, vy, hz);
    }

    /** 血量上升時顯示「修復」條 */
    private float lastSyncedHealth = -1F;

    /**
     * Set to 28 on a health rise and counted down in m_6075_, which copies it into the monitor tag
     * as DroneRepairingTicks.
     */
    private int repairHudTicks;

    /** 0=完好 1=輕損（≤40%） 2=重損（≤15%） */
    public int getDamageHudState() {
        // Max health is floored at 1 so the ratio never divides by zero; 6 of 20 is 0.3, state 1,
        // and 3 of 20 is exactly 0.15, state 2, because both checks are inclusive.
        float max = Math.max(1f, this.getMaxHealth());
        float hp = this.getHealth();
        float ratio = hp / max;
        if (ratio <= 0.15F) {
            return 2;
        }
        if (ratio <= 0.4F) {
            return 1;
        }
        return 0;
    }

    public int getRepairHudTicks() {
        return repairHudTicks;
    }

    public boolean isRepairHudActive() {
        return repairHudTicks > 0;
    }

    /** 控制者是否持有啟用中的進階 Monitor */
    private boolean isAdvancedMonitorControl(Player controller) {
        if (controller == null) {
            return false;
        }
        // Control counts as advanced only while findActiveAdvancedMonitor returns a non-empty
        // stack; the null check comes first because that lookup takes the player.
        return !AdvancedDroneChunkLoader.findActiveAdvancedMonitor(controller).m_41619_();
    }

    @Override
    public void m_6075_() {
        // The controller is looked up once per tick and reused for the HUD writes, the monitor
        // position updates and the kamikaze disconnect.
        Player controller = EntityFindUtil.findPlayer(this.m_9236_(), this.f_19804_.m_135370_(CONTROLLER));
        // 輸入狀態在 super.m_6075_() 前記下，進階控制時於之後還原
        boolean advancedControl = isAdvancedMonitorControl(controller);

        // Under advanced control these copies are written back after the parent tick, so inputs
        // leave it unchanged; without advanced control the parent's values stand.
        boolean left = leftInputDown();
        boolean right = rightInputDown();
        boolean forward = forwardInputDown();
        boolean back = backInputDown();
        boolean up = upInputDown();
        boolean down = downInputDown();

        // Decremented before the parent tick, so engineRunning already sees the reduced count
        // during it.
        if (this.m_9236_().m_5776_() && clientEngineSoundRestartTicks > 0) {
            clientEngineSoundRestartTicks--;
        }

        super.m_6075_();

        // While the engine should sound and no restart is pending, every 80th tick requests a
        // restart, which blanks engineRunning for 5 ticks; when it should not sound the count
        // resets, so the next start waits a full 80 ticks.
        if (this.m_9236_().m_5776_() && clientEngineSoundRestartTicks <= 0 && shouldClientEngineBuzz()) {
            if (++clientEngineSoundKeepaliveTicks >= 80) {
                clientEngineSoundKeepaliveTicks = 0;
                requestClientEngineSoundRestart();
            }
        } else if (this.m_9236_().m_5776_() && !shouldClientEngineBuzz()) {
            clientEngineSoundKeepaliveTicks = 0;
        }

        if (advancedControl) {
            this.setLeftInputDown(left);
            this.setRightInputDown(right);
            this.setForwardInputDown(forward);
            this.setBackInputDown(back);
            this.setUpInputDown(up);
            this.setDownInputDown(down);
        }

        // 進階控制時前後推進加速，水平速度超過上限則軟性封頂
        if (advancedControl && (forward || back)) {
            // Forward or back input multiplies horizontal speed by 1.018 a tick with quad props or
            // 1.008 without, then applies the soft cap; 1.0 without props becomes 1.008, then 0.95
            // + 0.058 * 0.85 = 0.9993. Vertical velocity is kept.
            double factor = hasQuadProps() ? 1.018 : 1.008;
            double maxHoriz = hasQuadProps() ? MAX_HORIZ_SPEED_QUAD : MAX_HORIZ_SPEED;
            Vec3 motion = this.m_20184_();
            double hx = motion.f_82479_ * factor;
            double hz = motion.f_82481_ * factor;
            double horiz = Math.sqrt(hx * hx + hz * hz);
            if (horiz > maxHoriz && horiz > 1.0E-6) {
                double scale = (maxHoriz + (horiz - maxHoriz) * 0.85D) / horiz;
                hx *= scale;
                hz *= scale;
            }
            this.m_20256_(new Vec3(hx, motion.f_82480_, hz));
        }

        // The field is private and only tryReleaseHeatFlares sets it, and only when m_5776_() is
        // false, so elsewhere this countdown stays at 0.
        if (flareCooldown > 0) {
            flareCooldown--;
        }

        // 修復提示：血量上升時短暫顯示 Monitor 下方「修復」條
        float hpNow = this.getHealth();
        // The -1 start value makes the first tick only record health; later a rise above 0.05
        // restarts the 28-tick window, which is decremented in the same tick, so the HUD first
        // sees 27.
        if (lastSyncedHealth < 0F) {
            lastSyncedHealth = hpNow;
        } else if (hpNow > lastSyncedHealth + 0.05F) {
            repairHudTicks = 28;
        }
        lastSyncedHealth = hpNow;
        if (repairHudTicks > 0) {
            repairHudTicks--;
        }

        // 伺服器把 Monitor HUD 狀態寫入 NBT
        if (!this.m_9236_().m_5776_() && controller != null) {
            ItemStack monitor = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(controller);
            if (!monitor.m_41619_() && monitor.m_41784_().m_128461_("LinkedDrone").equals(this.m_20149_())) {
                CompoundTag tag = monitor.m_41784_();
                // HUD 效果屬於其他無人機時，清掉殘留的 EMP 狀態
                if (tag.m_128471_("EmpForced") && tag.m_128441_("HudEffectDrone")
                        && !this.m_20149_().equals(tag.m_128461_("HudEffectDrone"))) {
                    tag.m_128473_("EmpForced");
                    tag.m_128473_("EmpStrikePhase");
                    tag.m_128473_("EmpStrikeTicks");
                }
                // An EMP-forced monitor reports damage state 2 and a 0.04 health ratio whatever
                // the real health; otherwise the real ratio is written.
                boolean empForced = tag.m_128471_("EmpForced");
                int dmg = empForced ? 2 : getDamageHudState();
                tag.m_128405_("DroneDamageState", dmg);
                if (empForced) {
                    tag.m_128350_("DroneHealthRatio", 0.04F);
                } else {
                    tag.m_128350_("DroneHealthRatio", hpNow / Math.max(1f, this.getMaxHealth()));
                }
                tag.m_128405_("FlareCooldown", flareCooldown);
                // A running repair window overwrites DroneRepairingTicks and clears
                // DamageLagTicks; once it ends or EMP is forced, the stored count drops by one a
                // tick and the key is removed at 0.
                if (!empForced && repairHudTicks > 0) {
                    tag.m_128405_("DroneRepairingTicks", repairHudTicks);
                    tag.m_128473_("DamageLagTicks");
                } else if (tag.m_128441_("DroneRepairingTicks")) {
                    int rt = tag.m_128451_("DroneRepairingTicks") - 1;
                    if (rt <= 0) {
                        tag.m_128473_("DroneRepairingTicks");
                    } else {
                        tag.m_128405_("DroneRepairingTicks", rt);
                    }
                }
                // Damage lag: under EMP, strike phases up to 1 keep DamageLagTicks at 6 or more;
                // at damage state 2 with no repair, a random draw under 0.04 starts a lag of 8
                // plus m_188503_(10); otherwise an existing lag counts down and is removed at 0.
                if (empForced) {
                    if (tag.m_128451_("EmpStrikePhase") <= 1) {
                        tag.m_128405_("DamageLagTicks", Math.max(6, tag.m_128451_("DamageLagTicks")));
                    }
                } else if (repairHudTicks <= 0 && dmg >= 2 && this.m_9236_().f_46441_.m_188501_() < 0.04F) {
                    tag.m_128405_("DamageLagTicks", 8 + this.m_9236_().f_46441_.m_188503_(10));
                } else if (tag.m_128441_("DamageLagTicks")) {
                    int lag = tag.m_128451_("DamageLagTicks") - 1;
                    if (lag <= 0) {
                        tag.m_128473_("DamageLagTicks");
                    } else {
                        tag.m_128405_("DamageLagTicks", lag);
                    }
                }
                // Threat tags are cleared while the monitor's Using flag is off and refreshed for
                // a ServerPlayer pilot while it is on.
                if (!tag.m_128471_("Using")) {
                    FpvThreatWarnings.clearThreatTags(tag);
                } else if (controller instanceof ServerPlayer sp) {
                    FpvThreatWarnings.updateForPilot(this, sp, monitor);
                }
            }
        }

        // Each advanced monitor in the controller's f_35974_ list and offhand that links to this
        // drone gets the current position, whether active or not, without any m_5776_() check.
        if (controller != null) {
            controller.m_150109_().f_35974_.stream()
                    .filter(pStack -> pStack.m_41720_() instanceof AdvancedMonitorItem)
                    .forEach(pStack -> {
                        if (pStack.m_41784_().m_128461_("LinkedDrone").equals(this.m_20149_())) {
                            MonitorItem.getDronePos(pStack, this.m_20182_());
                        }
                    });
            ItemStack offhand = controller.m_21206_();
            if (offhand.m_41720_() instanceof AdvancedMonitorItem
                    && offhand.m_41784_().m_128461_("LinkedDrone").equals(this.m_20149_())) {
                MonitorItem.getDronePos(offhand, this.m_20182_());
            }
        }

        // 自爆發射時先斷開控制者手上的進階 Monitor
        if (this.fire && this.getAmmo() > 0 && this.f_19804_.m_135370_(IS_KAMIKAZE) && controller != null) {
            // When fire is set with ammo and IS_KAMIKAZE is on, held monitors linked to this drone
            // are cleared and unlinked; unlike destroy, no endFpvPark call is made here.
            ItemStack main = controller.m_21205_();
            ItemStack off = controller.m_21206_();
            if (main.m_41720_() instanceof AdvancedMonitorItem && main.m_41784_().m_128461_("LinkedDrone").equals(this.m_20149_())) {
                AdvancedMonitorItem.clearFiberState(main, this.m_9236_());
                MonitorItem.disLink(main, controller);
                AdvancedMonitorItem.clearTransientHudEffects(main);
            }
            if (off.m_41720_() instanceof AdvancedMonitorItem && off.m_41784_().m_128461_("LinkedDrone").equals(this.m_20149_())) {
                AdvancedMonitorItem.clearFiberState(off, this.m_9236_());
                MonitorItem.disLink(off, controller);
                AdvancedMonitorItem.clearTransientHudEffects(off);
            }
        }

        // Each server-side tick hands this drone to AdvancedDroneChunkLoader.keepLoaded.
        if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel serverLevel) {
            AdvancedDroneChunkLoader.keepLoaded(serverLevel, this);
        }
    }

    /**
     * 伺服器：左／右後下方各拋多顆熱誘餘光（餵飛彈／敵方熱感）。
     * @return 若成功發射回 true
     */
    public boolean tryReleaseHeatFlares() {
        if (this.m_9236_().m_5776_()) {
            return false;
        }
        // A second call within 600 ticks fails; the cooldown is set before any flare spawns, so it
        // starts even if a spawn returns early.
        if (flareCooldown > 0) {
            return false;
        }
        flareCooldown = FLARE_COOLDOWN_TICKS;
        Vector3f rightF = getRightDirection();
        Vector3f fwdF = getForwardDirection();
        Vec3 right = new Vec3(rightF.x, rightF.y, rightF.z).m_82541_();
        Vec3 fwd = new Vec3(fwdF.x, fwdF.y, fwdF.z).m_82541_();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);

        // Five pairs fan out as t runs 0, 0.25, 0.5, 0.75, 1: the side share goes 0.28 to 1.23,
        // back -0.20 to -1.35, up 0.12 to 0.82; at t 0.5 that is 0.755, -0.775 and 0.47 before
        // normalizing.
        for (int i = 0; i < 5; i++) {
            double t = i / 4.0D;
            double side = 0.28D + t * 0.95D;
            double back = -0.20D - t * 1.15D;
            double upPush = 0.12D + t * 0.70D;

            Vec3 leftDir = right.m_82490_(-side)
                    .m_82549_(up.m_82490_(upPush))
                    .m_82549_(fwd.m_82490_(back))
                    .m_82541_();
            Vec3 rightDir = right.m_82490_(side)
                    .m_82549_(up.m_82490_(upPush))
                    .m_82549_(fwd.m_82490_(back))
                    .m_82541_();

            // Spawn offsets use 35 percent of the side, 25 percent of the back and 15 percent of
            // the up share, unnormalized, so later pairs start farther out; launch speed rises
            // from 0.50 to 1.05.
            Vec3 leftOff = right.m_82490_(-side * 0.35D)
                    .m_82549_(fwd.m_82490_(back * 0.25D))
                    .m_82549_(up.m_82490_(upPush * 0.15D));
            Vec3 rightOff = right.m_82490_(side * 0.35D)
                    .m_82549_(fwd.m_82490_(back * 0.25D))
                    .m_82549_(up.m_82490_(upPush * 0.15D));

            float speed = 0.50F + (float) t * 0.55F;
            spawnHeatFlare(leftDir, speed, leftOff);
            spawnHeatFlare(rightDir, speed, rightOff);
        }

        playFlareLaunchSounds();
        return true;
    }

    /** 誘餘光：先真空彈噴射聲，再熱焰「噗」 */
    private void playFlareLaunchSounds() {
        SoundEvent first = com.atsuishio.superbwarfare.init.ModSounds.DECOY_RELEASE_FIRST.get();
        SoundEvent pop = com.atsuishio.superbwarfare.init.ModSounds.DECOY_RELEASE.get();

        // Both sounds play at the drone; a ServerPlayer controller also gets the first sound at
        // eye height.
        this.m_9236_().m_6269_(null, this, first, SoundSource.BLOCKS, 2.2F, 1.05F);
        this.m_9236_().m_6269_(null, this, pop, SoundSource.BLOCKS, 1.4F,
                0.95F + this.f_19796_.m_188501_() * 0.10F);

        Player controller = EntityFindUtil.findPlayer(this.m_9236_(), this.m_20088_().m_135370_(CONTROLLER));
        if (controller instanceof ServerPlayer sp) {
            this.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_() + sp.m_20192_(), sp.m_20189_(),
                    first, SoundSource.PLAYERS, 1.6F, 1.05F);
        }
    }

    public int getFlareCooldown() {
        return flareCooldown;
    }

    private void spawnHeatFlare(Vec3 dir, float speed, Vec3 posOffset) {
        HeatFlareEntity flare = SbwEwAddon.HEAT_FLARE.get().m_20615_(this.m_9236_());
        if (flare == null) {
            return;
        }
        // launchFrom sets the flare's start from the drone; the offset is added to that position
        // only when its squared length exceeds 1.0E-8, and a null from m_20615_ skips the flare.
        flare.launchFrom(this, dir, speed, 3.5F);
        // 左右分股：在母機後下方拉開間距，不同時「貼皮」衝出。
        if (posOffset != null && posOffset.m_82556_() > 1.0E-8D) {
            flare.m_6034_(flare.m_20185_() + posOffset.f_82479_, flare.m_20186_() + posOffset.f_82480_, flare.m_20189_() + posOffset.f_82481_);
        }
        // The flare is added to the level last, after its launch and position are set.
        this.m_9236_().m_7967_(flare);
    }

    /** 引擎音量：依軟著陸轉速或 power；以進階 Monitor 控制時音量較小 */
    public float getEngineSoundVolume() {
        // Spin sets volume at 1.8 times the spin, at least 0.15. Otherwise power between 0.019 and
        // 0.08 while m_20096_() is false counts as 0.10; that plays at max(0.12, 0.065) = 0.12
        // under an active advanced monitor, 0.16 with another controller and 0.14 with none.
        float soft = getSoftLandSpin();
        if (soft > 0.02F) {
            return Math.max(0.15F, soft * 1.8F);
        }
        float power = Math.abs(getPower());
        if (!this.m_20096_() && power > 0.019F && power < 0.08F) {
            power = 0.10F;
        }
        Player player = EntityFindUtil.findPlayer(this.m_9236_(), this.m_20088_().m_135370_(CONTROLLER));
        if (player == null) {
            return power * 1.4F;
        }
        ItemStack stack = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(player);
        if (!stack.m_41619_()) {
            return Math.max(0.12F, power * 0.65F);
        }
        return Math.max(0.14F, power * 1.6F);
    }

    /** 螺旋槳安裝／拆除、蹲下拆回成品 Advanced 無人機、進階 Monitor 綁定／解綁。 */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Checks run in a fixed order: propeller install, prop removal with m_6047_() and a
        // crowbar, pickup with m_6047_() and an empty hand or crowbar, then monitor link or
        // unlink; other items go to the parent. As removal comes first, a crowbar on a quad drone
        // only removes the props.
        ItemStack stack = player.m_21120_(hand);

        // Either propeller type installs quad props; largeQuadProps records which one so removal
        // and pickup return the same kind, and a drone that already has props only shows a
        // warning.
        if (stack.m_150930_(ModItems.PROPELLER.get()) || stack.m_150930_(ModItems.LARGE_PROPELLER.get())) {
            if (this.hasQuadProps()) {
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.drone.already_quad")
                        .m_130940_(ChatFormatting.YELLOW), true);
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }
            if (!this.m_9236_().m_5776_()) {
                this.f_19804_.m_135381_(QUAD_PROPS, true);
                this.largeQuadProps = stack.m_150930_(ModItems.LARGE_PROPELLER.get());
                // One propeller is consumed unless the player's m_150110_().f_35937_ is set; the
                // same check decides whether props are handed back below.
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.drone.quad_installed")
                        .m_130940_(ChatFormatting.GREEN), true);
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModSounds.LINK.get(), SoundSource.PLAYERS, 0.7F, 1.25F);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        if (player.m_6047_() && stack.m_204117_(ModTags.Items.TOOLS_CROWBAR) && this.hasQuadProps()) {
            if (!this.m_9236_().m_5776_()) {
                this.f_19804_.m_135381_(QUAD_PROPS, false);
                if (!player.m_150110_().f_35937_) {
                    ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(this.largeQuadProps ? ModItems.LARGE_PROPELLER.get() : ModItems.PROPELLER.get()));
                }
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.drone.quad_removed")
                        .m_130940_(ChatFormatting.YELLOW), true);
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModSounds.UNLINK.get(), SoundSource.PLAYERS, 0.6F, 1.1F);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        // Pickup returns the advanced drone item, the props when installed and f_35937_ is off,
        // and one copy of currentItem per ammo; it then unlinks inventory and offhand monitors
        // pointing here, ending FPV park for server players.
        if (player.m_6047_() && (stack.m_41619_() || stack.m_204117_(ModTags.Items.TOOLS_CROWBAR))) {
            if (!this.m_9236_().m_5776_()) {
                ItemHandlerHelper.giveItemToPlayer(player,
                        new ItemStack(SbwEwAddon.ADVANCED_DRONE_ITEM.get()));
                if (this.hasQuadProps() && !player.m_150110_().f_35937_) {
                    ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(this.largeQuadProps ? ModItems.LARGE_PROPELLER.get() : ModItems.PROPELLER.get()));
                }
                for (int i = 0; i < this.getAmmo(); i++) {
                    ItemHandlerHelper.giveItemToPlayer(player, this.currentItem.m_41777_());
                }
                String droneUuidStr = this.m_20149_();
                player.m_150109_().f_35974_.stream()
                        .filter(s -> s.m_41720_() instanceof AdvancedMonitorItem)
                        .forEach(s -> {
                            if (s.m_41784_().m_128461_("LinkedDrone").equals(droneUuidStr)) {
                                AdvancedMonitorItem.clearFiberState(s, this.m_9236_());
                                if (player instanceof ServerPlayer sp) {
                                    AdvancedDroneChunkLoader.endFpvPark(sp, s.m_41784_());
                                }
                                MonitorItem.disLink(s, player);
                                AdvancedMonitorItem.clearTransientHudEffects(s);
                            }
                        });
                ItemStack offhand = player.m_21206_();
                if (offhand.m_41720_() instanceof AdvancedMonitorItem
                        && offhand.m_41784_().m_128461_("LinkedDrone").equals(droneUuidStr)) {
                    AdvancedMonitorItem.clearFiberState(offhand, this.m_9236_());
                    if (player instanceof ServerPlayer sp) {
                        AdvancedDroneChunkLoader.endFpvPark(sp, offhand.m_41784_());
                    }
                    MonitorItem.disLink(offhand, player);
                    AdvancedMonitorItem.clearTransientHudEffects(offhand);
                }
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    try {
                        // An empty cable state is sent for this UUID; a failure is swallowed so
                        // removal still happens.
                        FiberCableSyncPacket.broadcast(serverLevel, this.m_20148_(), false, 0F, List.of());
                    } catch (Exception ignored) {
                    }
                }
                // Removal comes last, after every linked monitor has been cleared.
                this.m_146870_();
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        // Items that are not advanced monitors fall through to the parent handler.
        if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) {
            return super.m_6096_(player, hand);
        }

        CompoundTag tag = stack.m_41784_();
        // Without m_6047_() the monitor links, but only if canClaimDroneLink allows it and, in
        // fiber mode, FiberOpticCable.isConnected holds.
        if (!player.m_6047_()) {
            if (!SbwEwAddon.canClaimDroneLink(player, this)) {
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.drone.already_connected")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }
            if (FiberOpticCable.isFiberMode(stack) && !FiberOpticCable.isConnected(stack)) {
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.fiber.need_spool")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }
            // A monitor already linked to another drone is refused; an empty LinkedDrone or the
            // string none counts as unlinked.
            if (tag.m_128471_("Linked")
                    && !tag.m_128461_("LinkedDrone").equals(this.m_20149_())
                    && !tag.m_128461_("LinkedDrone").isEmpty()
                    && !tag.m_128461_("LinkedDrone").equals("none")) {
                player.m_5661_(Component.m_237115_("tips.superbwarfare.monitor.already_linked")
                        .m_130940_(ChatFormatting.RED), true);
            } else if (!this.m_9236_().m_5776_()) {
                // When m_5776_() is false, linking first resets monitor state (fiber, Using, a
                // 2-tick LinkCooldown, miss and park flags, HUD effects), then sets HudEffectDrone
                // to this UUID, which m_6075_ checks to drop EMP state left by another drone.
                AdvancedMonitorItem.clearFiberState(stack, this.m_9236_());
                MonitorItem.link(stack, this.m_20149_());
                MonitorItem.getDronePos(stack, this.m_20182_());

                tag.m_128379_("Using", false);
                tag.m_128405_("LinkCooldown", 2);
                tag.m_128473_("DroneMissTicks");
                tag.m_128473_("FpvParkActive");
                AdvancedMonitorItem.clearTransientHudEffects(tag);
                tag.m_128359_("HudEffectDrone", this.m_20149_());

                // On the drone side LINKED is set, CONTROLLER names this player, and any soft
                // landing is cancelled with spin zeroed.
                this.f_19804_.m_135381_(LINKED, true);
                this.f_19804_.m_135381_(CONTROLLER, player.m_20149_());

                this.getPersistentData().m_128473_("SoftLanding");
                this.setSoftLandSpin(0F);

                player.m_5661_((FiberOpticCable.isFiberLinkActive(stack)
                                ? Component.m_237115_("tips.sbw_ew_addon.fiber.linked")
                                : Component.m_237115_("tips.superbwarfare.monitor.linked"))
                        .m_130940_(ChatFormatting.GREEN), true);

                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.m_9236_().m_5594_(null, serverPlayer.m_20097_(),
                            ModSounds.LINK.get(), SoundSource.PLAYERS, 0.5F, 1.0F);
                }
            } else {
                // 客戶端：只重置使用狀態與連線冷卻
                tag.m_128379_("Using", false);
                tag.m_128405_("LinkCooldown", 2);
            }
        } else if (this.f_19804_.m_135370_(LINKED)) {
            if (tag.m_128471_("Linked") && tag.m_128461_("LinkedDrone").equals(this.m_20149_())) {
                if (!this.m_9236_().m_5776_()) {
                    AdvancedMonitorItem.clearFiberState(stack, this.m_9236_());
                    MonitorItem.disLink(stack, player);
                    tag.m_128379_("Using", false);
                    AdvancedMonitorItem.clearTransientHudEffects(tag);

                    // CONTROLLER is set back to the string none together with LINKED false.
                    this.f_19804_.m_135381_(CONTROLLER, "none");
                    this.f_19804_.m_135381_(LINKED, false);

                    player.m_5661_(Component.m_237115_("tips.superbwarfare.monitor.unlinked")
                            .m_130940_(ChatFormatting.RED), true);
                    if (player instanceof ServerPlayer serverPlayer) {
                        serverPlayer.m_9236_().m_5594_(null, serverPlayer.m_20097_(),
                                ModSounds.UNLINK.get(), SoundSource.PLAYERS, 0.5F, 1.0F);
                    }
                }
            } else {
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.drone.already_connected")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Both prop flags are saved; on load, a tag without QuadProps keeps the synced default
        // from m_8097_, while a missing LargeQuadProps reads as false.
        tag.m_128379_("QuadProps", this.hasQuadProps());
        tag.m_128379_("LargeQuadProps", this.largeQuadProps);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("QuadProps")) {
            this.f_19804_.m_135381_(QUAD_PROPS, tag.m_128471_("QuadProps"));
        }
        this.largeQuadProps = tag.m_128471_("LargeQuadProps");
    }

    /** 對應的物品為 Advanced 無人機 */
    @Override
    public ItemStack m_142340_() {
        return new ItemStack(SbwEwAddon.ADVANCED_DRONE_ITEM.get());
    }

    /** 斷開所有連到本機的進階 Monitor；非自爆狀態時產生小型爆炸 */
    @Override
    public void destroy() {
        // Cleanup when the level is a ServerLevel starts with an empty cable broadcast, errors
        // ignored, and a DroneInterceptorItem notice carrying this UUID.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            try {
                FiberCableSyncPacket.broadcast(serverLevel, this.m_20148_(), false, 0f, List.of());
            } catch (Exception ignored) {
            }
            DroneInterceptorItem.notifyDroneDestroyed(serverLevel, this.m_20149_());
        }
        // The controller's held monitors are unlinked with endFpvPark; afterwards every player in
        // the level is scanned, so monitors held by others or stored in inventories are cleared
        // too.
        Player controller = EntityFindUtil.findPlayer(this.m_9236_(), this.m_20088_().m_135370_(CONTROLLER));
        if (controller != null) {
            ItemStack main = controller.m_21205_();
            ItemStack off = controller.m_21206_();
            if (main.m_41720_() instanceof AdvancedMonitorItem && main.m_41784_().m_128461_("LinkedDrone").equals(this.m_20149_())) {
                AdvancedMonitorItem.clearFiberState(main, this.m_9236_());
                if (controller instanceof ServerPlayer sp) {
                    AdvancedDroneChunkLoader.endFpvPark(sp, main.m_41784_());
                }
                MonitorItem.disLink(main, controller);
                AdvancedMonitorItem.clearTransientHudEffects(main);
            }
            if (off.m_41720_() instanceof AdvancedMonitorItem && off.m_41784_().m_128461_("LinkedDrone").equals(this.m_20149_())) {
                AdvancedMonitorItem.clearFiberState(off, this.m_9236_());
                if (controller instanceof ServerPlayer sp) {
                    AdvancedDroneChunkLoader.endFpvPark(sp, off.m_41784_());
                }
                MonitorItem.disLink(off, controller);
                AdvancedMonitorItem.clearTransientHudEffects(off);
            }
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            String droneUuidStr = this.m_20149_();
            for (ServerPlayer player : serverLevel.m_6907_()) {
                // 所有玩家背包與副手中連到本機的 Monitor 一律清除
                for (ItemStack stack : player.m_150109_().f_35974_) {
                    if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) {
                        continue;
                    }
                    CompoundTag tag = stack.m_41784_();
                    if (!tag.m_128471_("Linked") || !droneUuidStr.equals(tag.m_128461_("LinkedDrone"))) {
                        continue;
                    }
                    AdvancedMonitorItem.clearFiberState(stack, serverLevel);
                    // endFpvPark runs only when the tag shows Using, FpvParkActive or a PilotBodyX
                    // key.
                    if (tag.m_128471_("Using") || tag.m_128471_("FpvParkActive") || tag.m_128441_("PilotBodyX")) {
                        AdvancedDroneChunkLoader.endFpvPark(player, tag);
                    }
                    MonitorItem.disLink(stack, player);
                    AdvancedMonitorItem.clearTransientHudEffects(tag);
                }
                ItemStack offhand = player.m_21206_();
                if (offhand.m_41720_() instanceof AdvancedMonitorItem) {
                    CompoundTag tag = offhand.m_41784_();
                    if (tag.m_128471_("Linked") && droneUuidStr.equals(tag.m_128461_("LinkedDrone"))) {
                        AdvancedMonitorItem.clearFiberState(offhand, serverLevel);
                        if (tag.m_128471_("Using") || tag.m_128471_("FpvParkActive") || tag.m_128441_("PilotBodyX")) {
                            AdvancedDroneChunkLoader.endFpvPark(player, tag);
                        }
                        MonitorItem.disLink(offhand, player);
                        AdvancedMonitorItem.clearTransientHudEffects(tag);
                    }
                }
            }
            // The small blast (damage 20, radius 2.8, blocks kept) happens only when
            // isKamikazeArmed() is false.
            if (!this.isKamikazeArmed()) {
                this.createCustomExplosion().damage(20)
                        .radius(2.8f)
                        .keepBlock()
                        .withParticleType(ParticleTool.ParticleType.SMALL)
                        .explode();
            }
        }
        // The parent destroy runs last, after all monitors are unlinked.
        super.destroy();
    }

    public boolean isKamikazeArmed() {
        // Being armed needs ammo and a non-empty DISPLAY_ENTITY, then either the synced
        // IS_KAMIKAZE flag or attachment data for currentItem's registry id with isKamikaze;
        // Boolean.TRUE.equals keeps a null flag from throwing.
        if (this.getAmmo() <= 0 || this.f_19804_.m_135370_(DISPLAY_ENTITY).isEmpty()) {
            return false;
        }
        if (Boolean.TRUE.equals(this.f_19804_.m_135370_(IS_KAMIKAZE))) {
            return true;
        }
        DroneAttachmentData data = CustomData.DRONE_ATTACHMENT.get(attachmentItemId(this.currentItem));
        return data != null && data.isKamikaze;
    }

    private static String attachmentItemId(ItemStack stack) {
        // Null or empty stacks and items without a registry key give an empty id.
        if (stack == null || stack.m_41619_()) {
            return "";
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.toString();
    }

    private void triggerKamikazeImpact() {
        // kamikazeDetonating is private and only ever set to true, so repeated collisions detonate
        // once; the checks also skip the m_5776_() side, an unarmed drone and one whose m_6084_()
        // is false. destroy() then runs the full cleanup.
        if (this.m_9236_().m_5776_() || this.kamikazeDetonating || !this.isKamikazeArmed() || !this.m_6084_()) {
            return;
        }
        this.kamikazeDetonating = true;
        Player controller = EntityFindUtil.findPlayer(this.m_9236_(), this.f_19804_.m_135370_(CONTROLLER));
        if (controller != null) {
            ItemStack main = controller.m_21205_();
            ItemStack off = controller.m_21206_();
            if (main.m_41720_() instanceof AdvancedMonitorItem && main.m_41784_().m_128461_("LinkedDrone").equals(this.m_20149_())) {
                AdvancedMonitorItem.clearFiberState(main, this.m_9236_());
                MonitorItem.disLink(main, controller);
                AdvancedMonitorItem.clearTransientHudEffects(main);
            }
            if (off.m_41720_() instanceof AdvancedMonitorItem && off.m_41784_().m_128461_("LinkedDrone").equals(this.m_20149_())) {
                AdvancedMonitorItem.clearFiberState(off, this.m_9236_());
                MonitorItem.disLink(off, controller);
                AdvancedMonitorItem.clearTransientHudEffects(off);
            }
        }
        this.destroy();
    }

    @Override
    public void m_6478_(@NotNull MoverType movementType, @NotNull Vec3 movement) {
        // After moving, an armed drone detonates on a block collision (f_19862_ or f_19863_) when
        // the larger of last tick's speed and absolute vertical speed reaches 0.12 while
        // m_20096_() holds, or 0.06 otherwise; an impact of 0.08 fires in the air but not on the
        // ground.
        super.m_6478_(movementType, movement);
        if (this.m_9236_().m_5776_() || !this.isKamikazeArmed()) {
            return;
        }
        boolean blockHit = this.f_19862_ || this.f_19863_;
        if (!blockHit) {
            return;
        }
        double impact = Math.max(this.lastTickSpeed, Math.abs(this.lastTickVerticalSpeed));
        if (this.m_20096_() && impact < KAMIKAZE_IMPACT_SPEED) {
            return;
        }
        if (impact < KAMIKAZE_IMPACT_SPEED * 0.5D) {
            return;
        }
        this.triggerKamikazeImpact();
    }

    @Override
    public void hitEntityCrash(Player player, Entity target) {
        // Chunk anchors, players for whom isCastratedFpvGhost is true and the controlling player
        // are ignored, with no crash effect at all.
        if (AdvancedDroneChunkLoader.isChunkAnchor(target)) {
            return;
        }
        if (target instanceof Player hitPlayer && AdvancedDroneChunkLoader.isCastratedFpvGhost(hitPlayer)) {
            return;
        }
        String controller = this.f_19804_.m_135370_(CONTROLLER);
        if (target instanceof Player hitPlayer && controller != null && controller.equals(hitPlayer.m_20149_())) {
            return;
        }
        // An armed drone faster than 0.05 deals the attachment's hitDamage as custom explosion
        // damage, with a new DISPLAY_ENTITY instance as the direct source and the player as the
        // cause, zeroes the target's f_19802_ and detonates; the parent crash handling is skipped.
        if (this.isKamikazeArmed() && this.lastTickSpeed > 0.05) {
            DroneAttachmentData data = CustomData.DRONE_ATTACHMENT.get(attachmentItemId(this.currentItem));
            if (data != null && data.isKamikaze && data.hitDamage > 0) {
                String attachedEntity = this.f_19804_.m_135370_(DISPLAY_ENTITY);
                EntityType.m_20632_(attachedEntity).ifPresent(entityType -> {
                    Entity bomb = entityType.m_20615_(this.m_9236_());
                    if (bomb != null) {
                        DamageHandler.doDamage(target, ModDamageTypes.causeCustomExplosionDamage(
                                this.m_9236_().m_9598_(), bomb, player), data.hitDamage);
                        target.f_19802_ = 0;
                    }
                });
            }
            this.triggerKamikazeImpact();
            return;
        }
        // Unarmed drones, or armed ones at 0.05 or slower, use the parent crash behaviour.
        super.hitEntityCrash(player, target);
    }
}
