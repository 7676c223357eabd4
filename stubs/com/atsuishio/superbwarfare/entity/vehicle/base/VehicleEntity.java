// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity (health, inputs, power; tick: travel, gravity, move).
package com.atsuishio.superbwarfare.entity.vehicle.base;

import com.atsuishio.superbwarfare.data.vehicle.DefaultVehicleData;
import com.atsuishio.superbwarfare.tools.CustomExplosion;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import org.joml.Vector3f;

public abstract class VehicleEntity extends Entity {
    public static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> DELTA_ROT = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> MOUSE_SPEED_X = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> MOUSE_SPEED_Y = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Integer> AMMO = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Boolean> FORWARD_INPUT_DOWN = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> BACK_INPUT_DOWN = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> LEFT_INPUT_DOWN = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> RIGHT_INPUT_DOWN = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> UP_INPUT_DOWN = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> DOWN_INPUT_DOWN = SynchedEntityData.m_135353_(VehicleEntity.class, EntityDataSerializers.f_135035_);

    private final DefaultVehicleData data = new DefaultVehicleData();
    protected float roll, prevRoll;

    public VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    @Override
    protected void m_8097_() {
        for (EntityDataAccessor<Float> a : java.util.List.of(HEALTH, POWER, DELTA_ROT, MOUSE_SPEED_X, MOUSE_SPEED_Y)) f_19804_.m_135372_(a, 0F);
        f_19804_.m_135372_(AMMO, 0);
        for (EntityDataAccessor<Boolean> a : java.util.List.of(FORWARD_INPUT_DOWN, BACK_INPUT_DOWN, LEFT_INPUT_DOWN, RIGHT_INPUT_DOWN, UP_INPUT_DOWN, DOWN_INPUT_DOWN))
            f_19804_.m_135372_(a, false);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) setHealth(tag.m_128457_("Health"));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", getHealth());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public DefaultVehicleData computed() {
        return data;
    }

    public float getHealth() { return f_19804_.m_135370_(HEALTH); }
    public void setHealth(float health) { f_19804_.m_135381_(HEALTH, Math.max(0, Math.min(health, getMaxHealth()))); }
    public float getMaxHealth() { return computed().maxHealth; }
    public int getAmmo() { return f_19804_.m_135370_(AMMO); }
    public float getPower() { return f_19804_.m_135370_(POWER); }
    public void setPower(float power) { f_19804_.m_135381_(POWER, power); }

    public boolean forwardInputDown() { return f_19804_.m_135370_(FORWARD_INPUT_DOWN); }
    public boolean backInputDown() { return f_19804_.m_135370_(BACK_INPUT_DOWN); }
    public boolean leftInputDown() { return f_19804_.m_135370_(LEFT_INPUT_DOWN); }
    public boolean rightInputDown() { return f_19804_.m_135370_(RIGHT_INPUT_DOWN); }
    public boolean upInputDown() { return f_19804_.m_135370_(UP_INPUT_DOWN); }
    public boolean downInputDown() { return f_19804_.m_135370_(DOWN_INPUT_DOWN); }
    public void setForwardInputDown(boolean set) { f_19804_.m_135381_(FORWARD_INPUT_DOWN, set); }
    public void setBackInputDown(boolean set) { f_19804_.m_135381_(BACK_INPUT_DOWN, set); }
    public void setLeftInputDown(boolean set) { f_19804_.m_135381_(LEFT_INPUT_DOWN, set); }
    public void setRightInputDown(boolean set) { f_19804_.m_135381_(RIGHT_INPUT_DOWN, set); }
    public void setUpInputDown(boolean set) { f_19804_.m_135381_(UP_INPUT_DOWN, set); }
    public void setDownInputDown(boolean set) { f_19804_.m_135381_(DOWN_INPUT_DOWN, set); }

    public void processInput(short keys) {
        setLeftInputDown((keys & 1) > 0);
        setRightInputDown((keys & 2) > 0);
        setForwardInputDown((keys & 4) > 0);
        setBackInputDown((keys & 8) > 0);
        setUpInputDown((keys & 16) > 0);
        setDownInputDown((keys & 32) > 0);
    }

    public void mouseInput(double x, double y) {
        f_19804_.m_135381_(MOUSE_SPEED_X, (float) x);
        f_19804_.m_135381_(MOUSE_SPEED_Y, (float) y);
    }

    public float getMouseMoveSpeedX() { return f_19804_.m_135370_(MOUSE_SPEED_X); }
    public float getMouseMoveSpeedY() { return f_19804_.m_135370_(MOUSE_SPEED_Y); }

    public Vector3f getForwardDirection() {
        double r = Math.toRadians(m_146908_());
        return new Vector3f((float) -Math.sin(r), 0, (float) Math.cos(r));
    }

    public Vector3f getRightDirection() {
        double r = Math.toRadians(m_146908_());
        return new Vector3f((float) Math.cos(r), 0, (float) Math.sin(r));
    }

    public float getYaw(float pt) { return f_19859_ + (m_146908_() - f_19859_) * pt; }
    public float getPitch(float pt) { return f_19860_ + (m_146909_() - f_19860_) * pt; }
    public float getRoll(float pt) { return prevRoll + (roll - prevRoll) * pt; }

    public Vec2 getCameraRotation(float pt, Player player, boolean zoom, boolean isFirstPerson) {
        return new Vec2(getYaw(pt), getPitch(pt));
    }

    public Vec3 getCameraPosition(float pt, Player player, boolean zoom, boolean isFirstPerson) {
        return new Vec3(f_19854_ + (m_20185_() - f_19854_) * pt, f_19855_ + (m_20186_() - f_19855_) * pt + m_20206_(), f_19856_ + (m_20189_() - f_19856_) * pt);
    }

    public CustomExplosion.Builder createCustomExplosion() {
        return new CustomExplosion.Builder(this);
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().m_5776_() || m_213877_() || amount <= 0) return false;
        setHealth(getHealth() - amount);
        if (getHealth() <= 0) destroy();
        return true;
    }

    public void destroy() {
        m_146870_();
    }

    public void travel() {
    }

    @Override
    public void m_8119_() {
        prevRoll = roll;
        super.m_8119_();
        if (m_213877_()) return;
        travel();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -computed().getGravity(), 0));
        m_6478_(MoverType.SELF, m_20184_());
    }
}
