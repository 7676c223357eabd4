// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public int f_20916_, f_20919_;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    private boolean using;
    private float health;
    protected float f_20898_;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() { return new AttributeSupplier.Builder(); }
    public abstract ItemStack m_6844_(EquipmentSlot slot);
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);
    public abstract HumanoidArm m_5737_();

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Math.max(0F, Math.min(h, m_21233_())); }
    /**
     * Always 20 in this stub, unlike Minecraft, which reads the max health attribute, so modifiers
     * to it have no effect here.
     */
    public float m_21233_() { return 20F; }
    public boolean m_21224_() { return health <= 0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0F; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_(); }
    @Override public boolean m_5830_() { return super.m_5830_(); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (f_19802_ > 10) {
            if (amount <= f_20898_) return false;
            health -= amount - f_20898_;
        } else {
            health -= amount;
            f_19802_ = 20;
            f_20916_ = 10;
        }
        f_20898_ = amount;
        health = Math.max(0F, health);
        f_19864_ = true;
        if (health <= 0F) m_6667_(source);
        return true;
    }
    /**
     * Only posts the event and ignores whether it is cancelled; Minecraft's die also drops loot
     * and marks the entity dead.
     */
    public void m_6667_(DamageSource source) { MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(this, source)); }

    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    public boolean m_7301_(MobEffectInstance e) { return true; }
    public boolean m_147207_(MobEffectInstance e, @Nullable Entity source) {
        if (!m_7301_(e)) return false;
        // A new instance replaces any current one of the same effect, unlike Minecraft, which
        // merges them and keeps the longer or stronger one.
        effects.put(e.m_19544_(), e);
        return true;
    }
    public boolean m_21219_() { boolean had = !effects.isEmpty(); effects.clear(); return had; }

    public boolean m_6117_() { return using; }
    public ItemStack m_21211_() { return f_20935_; }
    public int m_21212_() { return f_20936_; }
    public InteractionHand m_7655_() { return usingHand; }
    public void m_6672_(InteractionHand hand) {
        ItemStack s = m_21120_(hand);
        if (!s.m_41619_() && !using) {
            f_20935_ = s;
            f_20936_ = s.m_41779_();
            usingHand = hand;
            using = true;
        }
    }
    protected void m_21329_() {
        if (!using) return;
        if (m_21120_(usingHand) == f_20935_) m_142106_(f_20935_); else m_5810_();
    }
    protected void m_142106_(ItemStack s) {
        if (m_21212_() > 0) s.m_41731_(m_9236_(), this, m_21212_());
        if (--f_20936_ == 0 && !m_9236_().f_46443_ && !s.m_41781_()) m_8095_();
    }
    protected void m_8095_() {
        if (!using) return;
        if (m_21120_(usingHand) != f_20935_) { m_5810_(); return; }
        ItemStack r = f_20935_.m_41671_(m_9236_(), this);
        if (r != f_20935_) m_21008_(usingHand, r);
        m_21253_();
    }
    public void m_5810_() {
        if (!f_20935_.m_41619_()) f_20935_.m_41674_(m_9236_(), this, m_21212_());
        m_21253_();
    }
    public void m_21253_() {
        using = false;
        f_20935_ = ItemStack.f_41583_;
        f_20936_ = 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_21329_();
        m_8107_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) f_20916_--;
        if (m_21224_() && !(this instanceof Player) && ++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }
    public void m_8107_() {
        if (this instanceof Player) return;
        Vec3 v = m_20184_();
        if (!m_20068_()) v = v.m_82520_(0, -0.08, 0);
        m_6478_(MoverType.SELF, v);
        float f = m_20096_() ? 0.546F : 0.91F;
        v = m_20184_();
        m_20334_(v.f_82479_ * f, v.f_82480_ * 0.98, v.f_82481_ * f);
    }
}
