/*
 * Simulates a short-lived flare that flies under drag and gravity, slides to a stop on the ground,
 * and is discarded once its age reaches its burn life or it is in water. The burn life is held
 * both in a local field and in a synched data entry, so clients use the same value. launchFrom
 * sets the burn life, touching the ground may shorten it once on the server, and NBT saves and
 * restores it with the movement flags. A static counter tracks how many flares exist on the server
 * side, and client copies spawn visual effects every tick.
 */
package com.example.sbw_ew_addon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class HeatFlareEntity extends Entity {
    /**
     * Synched copy of the burn life in ticks, defaulting to 300; server-side changes reach clients
     * through it.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> BURN_LIFE =
            SynchedEntityData.m_135353_(HeatFlareEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Counts flares on the server side only; it is static, so it is shared by every level and is
     * not saved.
     */
    private static int activeCount = 0;
    /** Ticks left after touching the ground: a minimum plus a random extra. */
    private static final int GROUND_BURN_MIN = 30;
    /**
     * The random bound is exclusive, so a grounded flare gets between 30 and 60 more ticks.
     */
    private static final int GROUND_BURN_EXTRA = 31;

    /**
     * Starts at the same 300 as the synched default; getBurnLife falls back to the synched value
     * while this is zero or less.
     */
    private int localBurnLife = 300;
    /**
     * Set once ground friction has brought horizontal speed near zero; after that the flare no
     * longer moves.
     */
    private boolean settled;
    /**
     * Makes the ground shortening happen at most once per flight.
     */
    private boolean groundBurnApplied;

    public HeatFlareEntity(EntityType<? extends HeatFlareEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static int getActiveCount() {
        return activeCount;
    }

    public RandomSource getRandom() {
        return this.f_19796_;
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Client copies are skipped so they never inflate the server count.
        if (!this.m_9236_().m_5776_()) {
            activeCount++;
        }
    }

    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        // The zero guard keeps the counter from going negative if a removal arrives without a
        // counted addition.
        if (!this.m_9236_().m_5776_() && activeCount > 0) {
            activeCount--;
        }
    }

    protected void m_8097_() {
        this.f_19804_.m_135372_(BURN_LIFE, 300);
    }

    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // When a synched burn-life update arrives, it is copied into the local field so
        // getBurnLife returns it.
        if (BURN_LIFE.equals(key)) {
            this.localBurnLife = this.f_19804_.m_135370_(BURN_LIFE);
        }

    }

    public void initBurnLife() {
        // Gives 240 to 360 ticks, then publishes the value to the synched entry.
        this.localBurnLife = 240 + this.f_19796_.m_188503_(121);
        this.f_19804_.m_135381_(BURN_LIFE, this.localBurnLife);
    }

    public int getBurnLife() {
        return this.localBurnLife > 0 ? this.localBurnLife : this.f_19804_.m_135370_(BURN_LIFE);
    }

    private void applyGroundBurnShorten() {
        // Runs once, only while on the ground and only on the server; clients learn the result
        // through the synched entry.
        if (!this.groundBurnApplied && this.m_20096_() && !this.m_9236_().m_5776_()) {
            this.groundBurnApplied = true;
            int remaining = GROUND_BURN_MIN + this.f_19796_.m_188503_(GROUND_BURN_EXTRA);
            // Burn life is compared with the tick age, so the new limit is age plus remaining: at
            // age 100 with 45 remaining it becomes 145, applied only if that is below the current
            // life, such as 300.
            int shortened = this.f_19797_ + remaining;
            if (shortened < this.getBurnLife()) {
                this.localBurnLife = shortened;
                this.f_19804_.m_135381_(BURN_LIFE, this.localBurnLife);
            }

        }
    }

    public void m_8119_() {
        super.m_8119_();
        if (!this.settled) {
            if (!this.m_20096_()) {
                Vec3 motion = this.m_20184_();
                // In the air each axis keeps 98% of its speed and gravity takes 0.04 after drag,
                // so a vertical speed of 0 becomes -0.04, then -0.0792.
                this.m_20334_(motion.f_82479_ * 0.98, motion.f_82480_ * 0.98 - 0.04, motion.f_82481_ * 0.98);
                this.m_6478_(MoverType.SELF, this.m_20184_());
            } else {
                this.applyGroundBurnShorten();
                Vec3 motion = this.m_20184_();
                // Ground friction keeps 60% of horizontal speed per tick; vertical speed is
                // dropped.
                double hx = motion.f_82479_ * 0.6;
                double hz = motion.f_82481_ * 0.6;
                // Squared speed below 1e-4 means below 0.01 per tick: 0.012 times 0.6 is 0.0072,
                // whose square of 5.2e-5 settles the flare.
                if (hx * hx + hz * hz < 1.0E-4) {
                    this.m_20256_(Vec3.f_82478_);
                    this.settled = true;
                } else {
                    this.m_20334_(hx, 0.0, hz);
                    this.m_6478_(MoverType.SELF, this.m_20184_());
                }
            }
        } else {
            // Keeps the one-time shortening reachable after movement stops, for example when
            // Settled was loaded from NBT while GroundBurn was not.
            this.applyGroundBurnShorten();
        }

        if (this.m_9236_().m_5776_()) {
            HeatFlareClientFx.spawn(this);
        }

        // Runs on both sides, so each copy removes itself once the age reaches the burn life.
        if (this.m_20069_() || this.f_19797_ >= this.getBurnLife()) {
            this.m_146870_();
        }

    }

    /**
     * Resets the burn life and flags so a reused entity starts fresh; the flare is placed at the
     * source plus one tick of its motion and 0.25 higher.
     */
    public void launchFrom(Entity source, Vec3 shootVec, float velocity, float inaccuracy) {
        this.initBurnLife();
        this.settled = false;
        this.groundBurnApplied = false;
        this.m_6034_(source.m_20185_() + source.m_20184_().f_82479_,
                source.m_20186_() + 0.25 + source.m_20184_().f_82480_,
                source.m_20189_() + source.m_20184_().f_82481_);
        // The normalized aim gets a random offset on each axis, centred on zero with a spread of
        // 0.0172275 times inaccuracy, and is then scaled by velocity.
        Vec3 dir = shootVec.m_82541_().m_82520_(this.f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy),
                this.f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy),
                this.f_19796_.m_216328_(0.0, 0.0172275 * inaccuracy)).m_82490_(velocity);
        // The flare also inherits 35% of the source's own motion.
        this.m_20256_(source.m_20184_().m_82490_(0.35).m_82549_(dir));
        double horiz = dir.m_165924_();
        // Yaw comes from atan2 of x over z, and pitch from atan2 of y over the horizontal length,
        // both converted to degrees.
        this.m_146922_((float)(Mth.m_14136_(dir.f_82479_, dir.f_82481_) * (180.0 / Math.PI)));
        this.m_146926_((float)(Mth.m_14136_(dir.f_82480_, horiz) * (180.0 / Math.PI)));
        // Previous rotation matches the current one so the first frame does not interpolate from
        // zero.
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    public boolean m_6783_(double distance) {
        // 9216 is 96 squared, so the flare renders within 96 blocks when the argument is a squared
        // distance.
        return distance < 9216.0;
    }

    public boolean m_6097_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    protected void m_7378_(CompoundTag tag) {
        // A missing BurnLife keeps the 300 default; missing boolean keys read as false.
        if (tag.m_128441_("BurnLife")) {
            this.localBurnLife = tag.m_128451_("BurnLife");
            this.f_19804_.m_135381_(BURN_LIFE, this.localBurnLife);
        }

        this.groundBurnApplied = tag.m_128471_("GroundBurn");
        this.settled = tag.m_128471_("Settled");
    }

    protected void m_7380_(CompoundTag tag) {
        // Saves getBurnLife so the synched fallback also persists.
        tag.m_128405_("BurnLife", this.getBurnLife());
        tag.m_128379_("GroundBurn", this.groundBurnApplied);
        tag.m_128379_("Settled", this.settled);
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
