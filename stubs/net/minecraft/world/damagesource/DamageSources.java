// Stand-in for Minecraft 1.20.1: net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    private final Holder<DamageType> generic = type("generic", 0F), lightning = type("lightningBolt", 0.1F);
    private final Holder<DamageType> projectile = type("mob", 0.1F);

    /**
     * These are direct holders here, while the game looks each type up in its damage type
     * registry.
     */
    private static Holder<DamageType> type(String id, float exhaustion) { return Holder.m_205709_(new DamageType(id, exhaustion)); }
    public DamageSource m_269264_() { return new DamageSource(generic); }
    public DamageSource m_269548_() { return new DamageSource(lightning); }
    public DamageSource m_269299_(Entity proj, @Nullable LivingEntity owner) { return new DamageSource(projectile, proj, owner); }
}
